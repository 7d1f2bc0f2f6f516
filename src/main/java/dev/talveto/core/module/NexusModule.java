package dev.talveto.core.module;

import com.mojang.brigadier.CommandDispatcher;

import java.nio.file.Path;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * 模块接口——功能的统一抽象。
 * <p>
 * 模块通过 {@link #registerCommands} 提供自己的 Brigadier 命令树。
 */
public interface NexusModule {

    /** 模块唯一 ID。 */
    String id();

    /** 从 configDir 读取配置/语言。 */
    void load(Path configDir);

    /** 持久化配置（无持久化可留空）。 */
    void save();

    /**
     * 注册该模块的 Brigadier 命令树。
     */
    void registerCommands(CommandDispatcher<CommandSourceStack> d, CommandBuildContext ctx);

    /** 服务器开始启动。 */
    default void onStarting(MinecraftServer server) {}

    /** 服务器启动完成。 */
    default void onStarted(MinecraftServer server) {}

    /** 服务器停止中。 */
    default void onStopping(MinecraftServer server) {}

    /** 玩家加入。 */
    default void onJoin(ServerPlayer player) {}

    /** 玩家退出。 */
    default void onQuit(ServerPlayer player) {}

    /** 每个服务端 tick。 */
    default void onTick(MinecraftServer server) {}

    /** 模块内自行注册事件/监听。 */
    default void registerHooks() {}
}
