/*
 * An immutable place in a world: the dimension id, the coordinates and the facing. Homes, warps,
 * spawn and /back store it, and it round-trips through JSON with one property per field. resolve
 * finds the loaded level with the stored id, so a place in a world that is not loaded gives null.
 */
package dev.talveto.api.location;

import com.google.gson.JsonObject;

import dev.talveto.core.mc.Players;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/** 位置：世界 ID + 坐标 + 朝向（不可变）。 */
public final class NexusLocation {

    /** 维度 ID，如 minecraft:overworld。 */
    public final String world;
    public final double x, y, z;
    public final float yaw, pitch;

    public NexusLocation(String world, double x, double y, double z, float yaw, float pitch) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.pitch = pitch;
    }

    /** 玩家当前位置与朝向。 */
    public static NexusLocation of(ServerPlayer player) {
        return of(player.level(), player.getX(), player.getY(), player.getZ(), player.getYRot(), player.getXRot());
    }

    public static NexusLocation of(ServerLevel level, double x, double y, double z, float yaw, float pitch) {
        return new NexusLocation(Players.worldId(level), x, y, z, yaw, pitch);
    }

    public static NexusLocation fromJson(JsonObject o) {
        return new NexusLocation(o.get("world").getAsString(),
                o.get("x").getAsDouble(), o.get("y").getAsDouble(), o.get("z").getAsDouble(),
                o.has("yaw") ? o.get("yaw").getAsFloat() : 0f,
                o.has("pitch") ? o.get("pitch").getAsFloat() : 0f);
    }

    public JsonObject toJson() {
        JsonObject o = new JsonObject();
        o.addProperty("world", world);
        o.addProperty("x", x);
        o.addProperty("y", y);
        o.addProperty("z", z);
        o.addProperty("yaw", yaw);
        o.addProperty("pitch", pitch);
        return o;
    }

    /** 已加载的同 ID 世界；未加载时为 null。 */
    public ServerLevel resolve(MinecraftServer server) {
        for (ServerLevel level : server.getAllLevels()) {
            if (Players.worldId(level).equals(world)) return level;
        }
        return null;
    }

    /** 所在方块坐标（向下取整）。 */
    public BlockPos blockPos() {
        return BlockPos.containing(x, y, z);
    }
}
