/*
 * Exposes the engine's services to other mods through a stateless singleton. bind stores one
 * static engine reference, and get hands out the lazily created instance only once that reference
 * is set. Every instance accessor reads the static engine on each call. A later bind therefore
 * changes what an already obtained instance returns. get only checks that an engine is bound,
 * while isReady also requires the engine to report a server.
 */
package dev.talveto.api;

import dev.talveto.api.chat.ChatService;
import dev.talveto.api.economy.EconomyService;
import dev.talveto.api.home.HomeService;
import dev.talveto.api.kit.KitService;
import dev.talveto.api.permission.PermissionService;
import dev.talveto.api.protection.ProtectionService;
import dev.talveto.api.schedule.SchedulerService;
import dev.talveto.api.teleport.TeleportService;
import dev.talveto.api.warp.WarpService;
import dev.talveto.core.NexusEngine;
import dev.talveto.core.text.Lang;

import java.nio.file.Path;
import java.util.Objects;

import net.minecraft.server.MinecraftServer;

/**
 * TalveTo 对外 API 门脸（单例）。其它模组经 {@link #get()} 获取各子系统能力。
 *
 * <h3>快速示例</h3>
 * <pre>{@code
 * NexusAPI nexus = NexusAPI.get();
 * double bal = nexus.economy().balance(player.getUUID());
 * nexus.permissions().addUserPermission(player.getUUID(), "mymod.feature");
 * }</pre>
 */
public final class NexusAPI {

    /**
     * Written only by bind. It is shared by every caller, because the instance has no fields of
     * its own.
     */
    private static NexusEngine engine;

    private NexusAPI() {
    }

    /** 由 {@link dev.talveto.TalveTo} 在初始化时调用，请勿在外部调用。 */
    public static void bind(NexusEngine e) {
        // Has no guard: a second call replaces the engine for every existing holder of the facade,
        // and passing null makes get throw again.
        engine = e;
    }

    /**
     * 获取 NexusAPI 单例。
     *
     * @return NexusAPI 实例
     * @throws IllegalStateException 如果 TalveTo 尚未初始化
     */
    public static NexusAPI get() {
        // Checks binding only, so get succeeds before the server starts; server() may still return
        // null at that point.
        if (engine == null) {
            throw new IllegalStateException("TalveTo 尚未初始化");
        }
        // The nested holder class is initialized on first use, so the single instance is created
        // once, on the first successful get, under the JVM's class-initialization locking.
        return Holder.INSTANCE;
    }

    /** 判断 TalveTo 是否已完全初始化（服务器已开始运行）。 */
    public static boolean isReady() {
        // Unlike get, this never throws. It returns false both before bind and while the engine
        // has no server.
        return engine != null && engine.server() != null;
    }

    /**
     * Fails with a NullPointerException that carries the message, not the IllegalStateException
     * that get throws.
     */
    public static NexusEngine requireEngine() {
        return Objects.requireNonNull(engine, "TalveTo 尚未初始化");
    }

    // --- 引擎子系统 ---

    /** @return 当前服务器实例。 */
    public MinecraftServer server() {
        return engine.server();
    }

    /** @return 数据根目录。 */
    public Path dataRoot() {
        return engine.dataRoot();
    }

    /** @return 语言系统。 */
    public Lang lang() {
        return engine.lang();
    }

    /** @return 权限服务：组、用户权限、元数据。 */
    public PermissionService permissions() {
        return engine.permissions();
    }

    /** @return 经济服务。 */
    public EconomyService economy() {
        return engine.economy();
    }

    /** @return 传送服务。 */
    public TeleportService teleport() {
        return engine.teleport();
    }

    /** @return 家服务。 */
    public HomeService homes() {
        return engine.homes();
    }

    /** @return 地标服务。 */
    public WarpService warps() {
        return engine.warps();
    }

    /** @return 礼包服务。 */
    public KitService kits() {
        return engine.kits();
    }

    /** @return 领地服务。 */
    public ProtectionService protection() {
        return engine.protection();
    }

    /** @return 聊天服务：聊天格式、禁言、过滤。 */
    public ChatService chat() {
        return engine.chat();
    }

    /** @return 调度服务。 */
    public SchedulerService scheduler() {
        return engine.scheduler();
    }

    /** 重新加载引擎。 */
    public void reload() {
        engine.reload();
    }

    /**
     * Loaded only when get first reaches it, which defers construction until the engine check has
     * passed.
     */
    private static final class Holder {
        private static final NexusAPI INSTANCE = new NexusAPI();
    }
}
