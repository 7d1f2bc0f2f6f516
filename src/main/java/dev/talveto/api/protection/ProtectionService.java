/*
 * Contract for player-owned claims. Callers ask whether a player may build or interact at a block
 * position, find the claim covering a position, create a claim around a player, abandon one, and
 * manage per-owner trust. A Claim stores a world id and inclusive X/Z bounds with no Y limit, so
 * it covers the full height of its columns.
 */
package dev.talveto.api.protection;

import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * 领地/保护服务（玩家拥有、可信任其他玩家）。
 */
public interface ProtectionService {

    /** 是否允许该玩家在该位置建造/破坏。 */
    boolean canBuild(ServerPlayer player, ServerLevel level, BlockPos pos);

    /** 是否允许该玩家在该位置与方块交互。 */
    boolean canInteract(ServerPlayer player, ServerLevel level, BlockPos pos);

    /** 在位置查找领地（无则 empty）。 */
    Optional<Claim> claimAt(ServerLevel level, BlockPos pos);

    /** 为玩家在其周围按给定半径创建领地，返回创建的 Claim。 */
    Claim createAround(ServerPlayer player, int radius);

    /** 删除玩家在该位置所拥有的领地。 */
    boolean abandon(ServerPlayer player, BlockPos pos);

    boolean trust(UUID owner, UUID other);

    boolean untrust(UUID owner, UUID other);

    List<Claim> claimsOf(UUID owner);

    /** 领地：世界 + 矩形范围（方块坐标，含边界）。 */
    record Claim(String id, UUID owner, String world, int minX, int minZ, int maxX, int maxZ,
                 Set<UUID> trusted) {
        /**
         * The world id must match exactly, both axes are inclusive and Y is ignored. For example,
         * a claim with minX=0 and maxX=10 contains x=10 but not x=11.
         */
        public boolean contains(String worldId, int x, int z) {
            return world.equals(worldId) && x >= minX && x <= maxX && z >= minZ && z <= maxZ;
        }
    }
}
