/*
 * Bootstraps the mod on Fabric: one engine is created, published to the API facade, given its
 * filesystem, and then wired to Fabric events so that commands, server lifecycle, end-of-tick and
 * player join/disconnect are all forwarded to it. The engine is held in a static field that both
 * this class and NexusAPI read, so binding must happen before anything calls NexusAPI.get().
 * Addons declared under the "talveto:addon" entrypoint are notified only once the server has
 * started, after the engine's own start step.
 */
package dev.talveto;

import dev.talveto.api.NexusAPI;
import dev.talveto.api.addon.NexusAddon;
import dev.talveto.core.NexusEngine;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * TalveTo 主类（Minecraft 26.3 线，Fabric）。
 *
 * <p>全部初始化经 Fabric API 事件完成；其它模组可用 {@link dev.talveto.api.NexusAPI} 调用服务，
 * 亦可实现 {@link dev.talveto.api.addon.NexusAddon} 作为入口挂接事件监听扩展。</p>
 */
public final class TalveTo implements ModInitializer {

    public static final String MOD_ID = "talveto";
    /** 配置与数据目录，位于 mods 目录下。 */
    public static final String FOLDER = "talveto";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /**
     * Null until onInitialize runs; engine() and server() read it, so callers that run earlier get
     * null.
     */
    private static NexusEngine engine;

    @Override
    public void onInitialize() {
        LOGGER.info("TalveTo 正在初始化（Minecraft 26.3 线，Java 25）");
        engine = new NexusEngine();
        // Binding comes first, so NexusAPI.get() already works during filesystem boot and every
        // later registration step.
        NexusAPI.bind(engine);

        // 文件系统
        engine.bootFilesystem();

        // 命令注册
        CommandRegistrationCallback.EVENT.register((dispatcher, buildContext, selection) ->
                engine.registerCommands(dispatcher, buildContext));

        // 服务器生命周期
        ServerLifecycleEvents.SERVER_STARTING.register(server -> engine.onStarting(server));
        // engine.onStarted runs before the addon loop, so every addon is called after the engine
        // has handled the started server.
        ServerLifecycleEvents.SERVER_STARTED.register(server -> {
            engine.onStarted(server);
            // 挂载扩展
            for (NexusAddon addon : FabricLoader.getInstance()
                    .getEntrypoints("talveto:addon", NexusAddon.class)) {
                // Each addon is isolated: a thrown Exception is logged and the loop moves on to
                // the next one. Errors are not caught and would end the loop.
                try {
                    addon.onNexusReady(NexusAPI.get());
                    LOGGER.info("已联动扩展 {}", addon.getClass().getName());
                } catch (Exception e) {
                    LOGGER.error("扩展 {} 启动失败", addon.getClass().getName(), e);
                }
            }
        });
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> engine.onStopping(server));
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> engine.onStopped(server));

        // 计时
        ServerTickEvents.END_SERVER_TICK.register(server -> engine.onTick(server));

        // 玩家进出
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) ->
                engine.onJoin(handler.player));
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) ->
                engine.onQuit(handler.player));

        // 游戏钩子
        engine.registerGameHooks();

        LOGGER.info("TalveTo 已注册完成，配置目录：mods/{}/", FOLDER);
    }

    public static NexusEngine engine() {
        return engine;
    }

    /**
     * Gives null both before initialization and whenever the engine itself reports no server.
     */
    public static MinecraftServer server() {
        return engine == null ? null : engine.server();
    }
}
