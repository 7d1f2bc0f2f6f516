/*
 * Stand-in for the host's Minecraft dedicated server: two flat levels, the player list, the
 * commands, day time, weather and difficulty. start builds the commands (vanilla first, then the
 * mods' through CommandRegistrationCallback) and fires the start events; one tick runs the queued
 * tasks, then END_SERVER_TICK; stop fires STOPPING, lets every player leave, then STOPPED. The
 * player actions the console and tests use (join, quit, command, chat, move, break, use) are
 * methods here and run on the calling thread.
 */
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.message.v1.ServerMessageEvents;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.ChatType;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.PlayerChatMessage;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.BlockHitResult;

/** The server. */
public final class MinecraftServer {

    public static final double SPAWN_X = 0.5, SPAWN_Y = Level.SURFACE, SPAWN_Z = 0.5;

    /** The weather of the server's levels. */
    public enum Weather { CLEAR, RAIN, THUNDER }

    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final List<Component> consoleMessages = new CopyOnWriteArrayList<>();
    private Commands commands;
    private volatile boolean running;
    private volatile long tickCount;
    private long dayTime;
    private Weather weather = Weather.CLEAR;
    private Difficulty difficulty = Difficulty.EASY;

    public MinecraftServer() {
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD));
        levels.put(Level.NETHER, new ServerLevel(this, Level.NETHER));
    }

    // ------------------------------------------------------------ what the game offers mods

    public PlayerList getPlayerList() {
        return playerList;
    }

    public Commands getCommands() {
        return commands;
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, null);
    }

    /** Queues a task for the start of the next tick. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Prints a message on the console. */
    public void sendSystemMessage(Component message) {
        consoleMessages.add(message);
        System.out.println(message.getString());
    }

    public int getMaxPlayers() {
        return 20;
    }

    public Difficulty getDifficulty() {
        return difficulty;
    }

    public void setDifficulty(Difficulty difficulty, boolean forced) {
        this.difficulty = difficulty;
    }

    public Iterable<ServerLevel> getAllLevels() {
        return levels.values();
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public long dayTime() {
        return dayTime;
    }

    public void setDayTime(long dayTime) {
        this.dayTime = dayTime;
    }

    public Weather weather() {
        return weather;
    }

    public void setWeather(Weather weather) {
        this.weather = weather;
    }

    // ------------------------------------------------------------ the host's own steps

    public void start() {
        commands = new Commands(this);
        for (var l : CommandRegistrationCallback.EVENT.listeners()) {
            l.register(commands.getDispatcher(), new CommandBuildContext(), Commands.CommandSelection.DEDICATED);
        }
        for (var l : ServerLifecycleEvents.SERVER_STARTING.listeners()) l.on(this);
        running = true;
        System.out.println("Done! The server is running.");
        for (var l : ServerLifecycleEvents.SERVER_STARTED.listeners()) l.on(this);
    }

    /** One tick: queued tasks, then the day moves on and END_SERVER_TICK fires. */
    public void tick() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
        dayTime++;
        for (var l : ServerTickEvents.END_SERVER_TICK.listeners()) l.onEndTick(this);
        tickCount++;
    }

    public long tickCount() {
        return tickCount;
    }

    public boolean isRunning() {
        return running;
    }

    /** Asks the tick loop to end; stop then shuts the server down. */
    public void halt() {
        running = false;
    }

    public void stop() {
        running = false;
        for (var l : ServerLifecycleEvents.SERVER_STOPPING.listeners()) l.on(this);
        for (ServerPlayer p : playerList.getPlayers()) playerList.remove(p);
        for (var l : ServerLifecycleEvents.SERVER_STOPPED.listeners()) l.on(this);
        System.out.println("Server stopped.");
    }

    /** Every message the console has received, oldest first. */
    public List<Component> consoleMessages() {
        return consoleMessages;
    }

    /** A player connects, at world spawn in survival; an online player's name gives that player. */
    public ServerPlayer join(String name) {
        ServerPlayer online = playerList.getPlayerByName(name);
        if (online != null) return online;
        ServerPlayer p = new ServerPlayer(overworld(), name);
        p.setPos(SPAWN_X, SPAWN_Y, SPAWN_Z);
        playerList.placeNewPlayer(p);
        return p;
    }

    public void quit(ServerPlayer player) {
        playerList.remove(player);
    }

    /** Runs a command line as the player, or as the console when player is null. */
    public void command(ServerPlayer player, String line) {
        commands.performPrefixedCommand(player == null ? createCommandSourceStack() : player.createCommandSourceStack(), line);
    }

    /** The player chats; unless a listener refuses, the game broadcasts "<name> text". */
    public void chat(ServerPlayer player, String text) {
        PlayerChatMessage message = new PlayerChatMessage(Component.literal(text));
        ChatType.Bound params = new ChatType.Bound(Component.literal(player.getScoreboardName()));
        for (var l : ServerMessageEvents.ALLOW_CHAT_MESSAGE.listeners()) {
            if (!l.allowChatMessage(message, player, params)) return;
        }
        playerList.broadcastSystemMessage(Component.literal("<" + player.getScoreboardName() + "> " + text), false);
    }

    /** The player walks to a spot, in another level when one is named. */
    public void move(ServerPlayer player, double x, double y, double z, ResourceKey<Level> world) {
        ServerLevel to = world == null ? player.level() : levels.get(world);
        if (to == null) throw new IllegalArgumentException("no such world: " + world.identifier());
        player.teleportTo(to, x, y, z, Set.of(), player.getYRot(), player.getXRot(), false);
    }

    /** The player hits and then breaks a block; true when both were allowed and the block is gone. */
    public boolean breakBlock(ServerPlayer player, BlockPos pos) {
        ServerLevel level = player.level();
        for (var l : AttackBlockCallback.EVENT.listeners()) {
            if (l.interact(player, level, InteractionHand.MAIN_HAND, pos, Direction.UP) == InteractionResult.FAIL) return false;
        }
        for (var l : PlayerBlockBreakEvents.BEFORE.listeners()) {
            if (!l.beforeBreak(level, player, pos, level.getBlockState(pos), null)) return false;
        }
        level.setBlock(pos, Block.AIR.defaultBlockState());
        var hand = player.getMainHandItem();
        if (hand.isDamageableItem()) hand.setDamageValue(hand.getDamageValue() + 1);
        return true;
    }

    /** The player right-clicks a block; true when it was allowed. */
    public boolean useBlock(ServerPlayer player, BlockPos pos) {
        for (var l : UseBlockCallback.EVENT.listeners()) {
            if (l.interact(player, player.level(), InteractionHand.MAIN_HAND, new BlockHitResult(pos)) == InteractionResult.FAIL) {
                return false;
            }
        }
        return true;
    }
}
