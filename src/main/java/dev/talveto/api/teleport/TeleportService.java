/*
 * Contract for moving players to NexusLocation targets. It covers immediate or warmup teleports
 * tagged with a source string, the recorded /back location, and an asynchronous random safe
 * location search.
 */
package dev.talveto.api.teleport;

import dev.talveto.api.location.NexusLocation;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.minecraft.server.level.ServerPlayer;

/**
 * 安全传送服务。
 */
public interface TeleportService {

    /**
     * 传送玩家到目标位置。返回是否成功。
     * @param source 传送来源标识（如 "warp"/"spawn"）
     */
    boolean teleport(ServerPlayer player, NexusLocation target, String source);

    /** 延迟读条后传送。 */
    void teleportWarmup(ServerPlayer player, NexusLocation target, String source);

    /** 玩家上一个记录的位置（/back）。 */
    NexusLocation lastLocation(UUID playerId);

    /** 记录当前位置供 /back 使用。 */
    void rememberBack(ServerPlayer player);

    /** 查找随机安全位置（结果通过 future 返回）。 */
    CompletableFuture<NexusLocation> randomSafe(ServerPlayer player);

    /**
     * This value is in seconds, while SchedulerService counts ticks, so a caller passing it to the
     * scheduler must convert it.
     */
    int warmupSeconds();

    int cooldownSeconds();
}
