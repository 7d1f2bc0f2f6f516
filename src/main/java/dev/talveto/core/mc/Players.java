/*
 * Thin static wrappers over Minecraft player, command-source and server APIs. Command and module
 * code use them for messaging, lookup, cross-world teleporting and changing player state. The
 * ability setters keep creative and spectator players able to fly and invulnerable whatever flag
 * is passed. Each one ends with onUpdateAbilities so the client sees the change.
 */
package dev.talveto.core.mc;

import dev.talveto.api.location.NexusLocation;

import java.util.Set;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;

/**
 * 玩家相关便捷操作。
 */
public final class Players {

    private Players() {}

    /** 玩家名（计分板名）。 */
    public static String name(ServerPlayer player) {
        return player.getScoreboardName();
    }

    public static UUID uuid(ServerPlayer player) {
        return player.getUUID();
    }

    /** 向玩家发送一条系统消息。 */
    public static void send(ServerPlayer player, Component message) {
        player.sendSystemMessage(message);
    }

    /** 命令源成功反馈。 */
    public static void send(CommandSourceStack source, Component message) {
        // The message goes in a supplier as sendSuccess requires, and false stops the feedback
        // from also being broadcast to operators.
        source.sendSuccess(() -> message, false);
    }

    /** 命令源失败反馈。 */
    public static void fail(CommandSourceStack source, Component message) {
        source.sendFailure(message);
    }

    /** 按名字查找在线玩家。 */
    public static ServerPlayer find(MinecraftServer server, String name) {
        // PlayerList returns null when no online player has this name, so callers must check for
        // null.
        return server.getPlayerList().getPlayerByName(name);
    }

    /** 按 UUID 查找在线玩家。 */
    public static ServerPlayer find(MinecraftServer server, UUID id) {
        // This also returns null for an offline UUID.
        return server.getPlayerList().getPlayer(id);
    }

    /** 传送到指定位置（可跨世界；目标世界不存在时返回 false）。 */
    public static boolean teleport(ServerPlayer player, NexusLocation to) {
        // The target world is resolved against the player's current server, and a null level means
        // the stored world id is not loaded.
        ServerLevel level = to.resolve(player.level().getServer());
        if (level == null) return false;
        // An empty relative-movement set makes x, y, z, yaw and pitch absolute rather than offsets
        // from the current position.
        player.teleportTo(level, to.x, to.y, to.z, Set.of(), to.yaw, to.pitch, true);
        return true;
    }

    /** 治疗、恢复饥饿、灭火并清除所有效果。 */
    public static void heal(ServerPlayer player) {
        player.setHealth(player.getMaxHealth());
        // 20 is the full food bar, and saturation is set to the same value so hunger stays filled
        // for a while.
        player.getFoodData().setFoodLevel(20);
        player.getFoodData().setSaturation(20.0f);
        player.clearFire();
        player.removeAllEffects();
    }

    /** 恢复饥饿。 */
    public static void feed(ServerPlayer player) {
        player.getFoodData().setFoodLevel(20);
        player.getFoodData().setSaturation(20.0f);
    }

    /** 设置飞行。 */
    public static void setFly(ServerPlayer player, boolean fly) {
        // mayfly stays true in creative or spectator even when fly is false, so turning fly off
        // never takes flight away from those modes.
        player.getAbilities().mayfly = fly
                || player.gameMode.getGameModeForPlayer() == GameType.CREATIVE
                || player.gameMode.getGameModeForPlayer() == GameType.SPECTATOR;
        // flying is cleared only when disabling, so a survival player in the air stops flying and
        // falls.
        if (!fly) player.getAbilities().flying = false;
        // Ability fields changed on the server are not seen by the client until this sync is sent.
        player.onUpdateAbilities();
    }

    /** God 模式：设置不受伤。 */
    public static void setGod(ServerPlayer player, boolean god) {
        // The same game-mode rule as setFly applies: creative and spectator players stay
        // invulnerable even when god is false.
        player.getAbilities().invulnerable = god
                || player.gameMode.getGameModeForPlayer() == GameType.CREATIVE
                || player.gameMode.getGameModeForPlayer() == GameType.SPECTATOR;
        player.onUpdateAbilities();
    }

    /** 是否为 OP。 */
    public static boolean isOp(ServerPlayer player) {
        // The op check reads the server's player list through the player's level, so it reflects
        // the current op list.
        return player.level().getServer().getPlayerList().isOp(player.nameAndId());
    }

    /** 设置游戏模式。 */
    public static void setGameMode(ServerPlayer player, GameType type) {
        player.setGameMode(type);
    }

    /** 踢出玩家。 */
    public static void kick(ServerPlayer player, Component reason) {
        player.connection.disconnect(reason);
    }

    /** 当前维度 ServerLevel。 */
    public static ServerLevel level(ServerPlayer player) {
        return player.level();
    }

    /** 世界 ID（namespace:path）。 */
    public static String worldId(ServerLevel level) {
        // This gives the dimension key as text, for example minecraft:overworld.
        return level.dimension().identifier().toString();
    }

    /** 以控制台身份执行命令。 */
    public static void console(MinecraftServer server, String command) {
        // The command runs with the server's own command source, so it is not limited to any
        // player's permissions.
        server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), command);
    }
}
