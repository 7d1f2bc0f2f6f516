/*
 * Registers everyday player commands on the Brigadier dispatcher and tracks per-player state
 * behind them. Fly and god toggles live as UUID membership in two concurrent sets. The join hook
 * and the damage hook read those sets, and save never writes them. Last-seen times are loaded from
 * seen.json in load, updated on join and quit, written back by save and shown by /seen for a
 * player who is offline. load must run before save does anything, and gamemode, enderchest and
 * workbench must be registered before their aliases, which look them up in the dispatcher root.
 */
package dev.talveto.modules.player;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import dev.talveto.core.command.Cmd;
import dev.talveto.core.config.SimpleToml;
import dev.talveto.core.data.JsonData;
import dev.talveto.core.mc.Players;
import dev.talveto.core.module.NexusModule;
import dev.talveto.modules.chat.ChatModule;
import dev.talveto.modules.permission.PermissionModule;

import java.nio.file.Path;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;

/** 常用玩家指令：fly/god/heal/feed/gamemode/speed/nick/repair/hat/suicide/ec/workbench/seen/near/list。 */
public final class PlayerModule implements NexusModule {

    /**
     * Receives nickname changes keyed by UUID; the no-argument /nick passes null to clear.
     */
    private final ChatModule chat;
    /**
     * Gives /seen the UUID last remembered for a name, under which lastSeen keeps its time.
     */
    private final PermissionModule perms;
    /**
     * Stays null until load resolves it, which is why save returns early before that.
     */
    private Path dataFile;
    private boolean enabled = true;
    /**
     * Membership is the toggle state; being in the set means the ability is on.
     */
    private final Set<UUID> flying = ConcurrentHashMap.newKeySet();
    /**
     * Consulted by the damage hook for every damage event, so lookups must stay cheap and
     * thread-safe.
     */
    private final Set<UUID> god = ConcurrentHashMap.newKeySet();
    /**
     * Maps UUID to epoch milliseconds from System.currentTimeMillis, and round-trips through
     * seen.json as string keys and long values.
     */
    private final Map<UUID, Long> lastSeen = new ConcurrentHashMap<>();

    public PlayerModule(ChatModule chat, PermissionModule perms) {
        this.chat = chat;
        this.perms = perms;
    }

    @Override
    public String id() {
        return "player";
    }

    @Override
    public void load(Path root) {
        // The text block gives the defaults for the file; of its keys only enabled is read here.
        SimpleToml toml = SimpleToml.loadOrCreate(root.resolve("player/player.toml"), """
                enabled = true
                # 显示自定义昵称在聊天中
                nicks-in-chat = true
                max-nick-length = 16
                god-blocks-void = true
                """);
        enabled = toml.getBool("enabled", true);
        dataFile = root.resolve("player/seen.json");
        // Clearing first makes a reload replace the map rather than merge into it, so entries
        // removed from the file do not linger.
        lastSeen.clear();
        JsonObject json = JsonData.loadObject(dataFile);
        for (Map.Entry<String, JsonElement> e : json.entrySet()) {
            // Each entry is parsed on its own, so a bad key such as "abc" or a non-numeric value
            // drops only that entry and the rest still load.
            try {
                lastSeen.put(UUID.fromString(e.getKey()), e.getValue().getAsLong());
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void save() {
        // Called before load has set the path, save writes nothing.
        if (dataFile == null) {
            return;
        }
        // The object is rebuilt from the whole map each time, so the file always holds a full
        // snapshot rather than a delta.
        JsonObject json = new JsonObject();
        lastSeen.forEach((id, t) -> json.addProperty(id.toString(), t));
        JsonData.save(dataFile, json);
    }

    /**
     * ALLOW_DAMAGE cancels damage when the callback returns false, which happens only for a
     * ServerPlayer in the god set. This covers every source, including the genericKill used by
     * /suicide, so a god player survives that too.
     */
    @Override
    public void registerHooks() {
        // 无敌玩家受到的伤害一律拦截。
        ServerLivingEntityEvents.ALLOW_DAMAGE.register((entity, source, amount) ->
                !(entity instanceof ServerPlayer p && god.contains(p.getUUID())));
    }

    @Override
    public void onJoin(ServerPlayer player) {
        lastSeen.put(player.getUUID(), System.currentTimeMillis());
        // The toggles are remembered by UUID across disconnects, so they are applied to the fresh
        // player object on rejoin.
        if (flying.contains(player.getUUID())) {
            Players.setFly(player, true);
        }
        if (god.contains(player.getUUID())) {
            Players.setGod(player, true);
        }
    }

    @Override
    public void onQuit(ServerPlayer player) {
        // Saving right after recording the quit time puts the timestamp on disk without waiting
        // for a later save.
        lastSeen.put(player.getUUID(), System.currentTimeMillis());
        save();
    }

    @Override
    public void registerCommands(CommandDispatcher<CommandSourceStack> dispatcher,
                                 CommandBuildContext buildContext) {
        // Set.add returns false when the UUID is already present, so this flips the state. The
        // first call adds it and turns fly on; the second call's add fails, the UUID is removed,
        // and fly turns off.
        dispatcher.register(Commands.literal("fly")
                .requires(s -> Cmd.check(s, "talveto.command.fly"))
                .executes(c -> {
                    ServerPlayer p = Cmd.self(c);
                    boolean on = flying.add(p.getUUID());
                    if (!on) {
                        flying.remove(p.getUUID());
                    }
                    Players.setFly(p, on);
                    return Cmd.ok(c, on ? "player.fly-on" : "player.fly-off");
                }));

        // Uses the same add-or-remove toggle as /fly; while on, the damage hook blocks all damage
        // to this player.
        dispatcher.register(Commands.literal("god")
                .requires(s -> Cmd.check(s, "talveto.command.god"))
                .executes(c -> {
                    ServerPlayer p = Cmd.self(c);
                    boolean on = god.add(p.getUUID());
                    if (!on) {
                        god.remove(p.getUUID());
                    }
                    Players.setGod(p, on);
                    return Cmd.ok(c, on ? "player.god-on" : "player.god-off");
                }));

        // The targeted form reuses the heal permission and does not ask for a separate one to heal
        // others.
        dispatcher.register(Commands.literal("heal")
                .requires(s -> Cmd.check(s, "talveto.command.heal"))
                .executes(c -> {
                    Players.heal(Cmd.self(c));
                    return Cmd.ok(c, "player.healed");
                })
                .then(Commands.argument("player", EntityArgument.player())
                        .executes(c -> {
                            Players.heal(EntityArgument.getPlayer(c, "player"));
                            return Cmd.ok(c, "player.healed");
                        })));

        dispatcher.register(Commands.literal("feed")
                .requires(s -> Cmd.check(s, "talveto.command.feed"))
                .executes(c -> {
                    Players.feed(Cmd.self(c));
                    return Cmd.ok(c, "player.fed");
                }));

        // The gm alias below copies this node's requirement and redirects to it through
        // getRoot().getChild("gamemode"). This node must therefore be registered first, or the
        // lookup finds nothing.
        dispatcher.register(Commands.literal("gamemode")
                .requires(s -> Cmd.check(s, "talveto.command.gamemode"))
                .then(Commands.argument("mode", StringArgumentType.word())
                        .executes(c -> gm(c, Cmd.self(c)))));
        // 重定向不检查目标节点自身的权限，别名需要单独声明
        dispatcher.register(Commands.literal("gm")
                .requires(dispatcher.getRoot().getChild("gamemode").getRequirement())
                .redirect(dispatcher.getRoot().getChild("gamemode")));
        // The shortcuts take no argument and go straight to setGm, skipping the string parsing in
        // gm.
        dispatcher.register(Commands.literal("gmc")
                .requires(s -> Cmd.check(s, "talveto.command.gamemode"))
                .executes(c -> setGm(c, GameType.CREATIVE)));
        dispatcher.register(Commands.literal("gms")
                .requires(s -> Cmd.check(s, "talveto.command.gamemode"))
                .executes(c -> setGm(c, GameType.SURVIVAL)));
        dispatcher.register(Commands.literal("gma")
                .requires(s -> Cmd.check(s, "talveto.command.gamemode"))
                .executes(c -> setGm(c, GameType.ADVENTURE)));
        dispatcher.register(Commands.literal("gmsp")
                .requires(s -> Cmd.check(s, "talveto.command.gamemode"))
                .executes(c -> setGm(c, GameType.SPECTATOR)));

        // The 0–10 argument is scaled down by ten and floored at 0.01, and the same value is used
        // for walking and flying. For example, 2 gives 0.2 and 0 gives 0.01.
        dispatcher.register(Commands.literal("speed")
                .requires(s -> Cmd.check(s, "talveto.command.speed"))
                .then(Commands.argument("value", FloatArgumentType.floatArg(0f, 10f))
                        .executes(c -> {
                            ServerPlayer p = Cmd.self(c);
                            float v = Math.max(0.01f, FloatArgumentType.getFloat(c, "value") / 10f);
                            p.getAbilities().setWalkingSpeed(v);
                            p.getAbilities().setFlyingSpeed(v);
                            // Pushes the changed abilities to the client so the new speed takes
                            // effect there.
                            p.onUpdateAbilities();
                            // The reply echoes the raw argument, not the scaled value set on the
                            // abilities.
                            return Cmd.ok(c, "player.speed", "value",
                                    String.valueOf(FloatArgumentType.getFloat(c, "value")));
                        })));

        dispatcher.register(Commands.literal("nick")
                .requires(s -> Cmd.check(s, "talveto.command.nick"))
                .executes(c -> {
                    chat.nick(Cmd.self(c).getUUID(), null);
                    return Cmd.ok(c, "player.nick-clear");
                })
                .then(Commands.argument("name", StringArgumentType.greedyString())
                        .executes(c -> {
                            chat.nick(Cmd.self(c).getUUID(), Cmd.word(c, "name"));
                            return Cmd.ok(c, "player.nick-set", "nick", Cmd.word(c, "name"));
                        })));

        dispatcher.register(Commands.literal("repair")
                .requires(s -> Cmd.check(s, "talveto.command.repair"))
                .executes(c -> {
                    // Only the main-hand item is touched. An empty or non-damageable item is left
                    // as is, but success is still reported.
                    ItemStack stack = Cmd.self(c).getMainHandItem();
                    if (!stack.isEmpty() && stack.isDamageableItem()) {
                        stack.setDamageValue(0);
                    }
                    return Cmd.ok(c, "player.repair");
                }));

        dispatcher.register(Commands.literal("hat")
                .requires(s -> Cmd.check(s, "talveto.command.hat"))
                .executes(c -> {
                    ServerPlayer p = Cmd.self(c);
                    // Both stacks are copied before either slot is set, so the swap does not lose
                    // an item. An empty hand moves the helmet into the hand and leaves the head
                    // empty.
                    ItemStack hand = p.getMainHandItem().copy();
                    ItemStack head = p.getItemBySlot(EquipmentSlot.HEAD).copy();
                    p.setItemSlot(EquipmentSlot.HEAD, hand);
                    p.setItemSlot(EquipmentSlot.MAINHAND, head);
                    return Cmd.ok(c, "player.hat");
                }));

        dispatcher.register(Commands.literal("suicide")
                .requires(s -> Cmd.check(s, "talveto.command.suicide"))
                .executes(c -> {
                    ServerPlayer p = Cmd.self(c);
                    // Float.MAX_VALUE guarantees a lethal amount, but the god hook still cancels
                    // it for god players.
                    p.hurtServer(p.level(), p.damageSources().genericKill(), Float.MAX_VALUE);
                    return Cmd.ok(c, "player.suicide");
                }));

        dispatcher.register(Commands.literal("enderchest")
                .requires(s -> Cmd.check(s, "talveto.command.enderchest"))
                .executes(c -> {
                    ServerPlayer p = Cmd.self(c);
                    // The chest view is backed by the player's own ender chest inventory, so edits
                    // go straight into it. The command returns 1 without sending a message.
                    p.openMenu(new SimpleMenuProvider((id, inv, viewer) ->
                            ChestMenu.threeRows(id, inv, p.getEnderChestInventory()),
                            Component.translatable("container.enderchest")));
                    return 1;
                }));
        // 无参数时重定向不会生效，别名需要自带执行逻辑
        dispatcher.register(Commands.literal("ec")
                .requires(dispatcher.getRoot().getChild("enderchest").getRequirement())
                .executes(dispatcher.getRoot().getChild("enderchest").getCommand())
                .redirect(dispatcher.getRoot().getChild("enderchest")));

        dispatcher.register(Commands.literal("workbench")
                .requires(s -> Cmd.check(s, "talveto.command.workbench"))
                .executes(c -> {
                    ServerPlayer p = Cmd.self(c);
                    // Opens a crafting grid without a placed table. Like /enderchest, it sends no
                    // confirmation.
                    p.openMenu(new SimpleMenuProvider((id, inv, viewer) -> new CraftingMenu(id, inv),
                            Component.translatable("container.crafting")));
                    return 1;
                }));
        // Copies both the requirement and the executor from workbench, because a bare redirect
        // would not run a command with no arguments. workbench must already be registered.
        dispatcher.register(Commands.literal("craft")
                .requires(dispatcher.getRoot().getChild("workbench").getRequirement())
                .executes(dispatcher.getRoot().getChild("workbench").getCommand())
                .redirect(dispatcher.getRoot().getChild("workbench")));

        dispatcher.register(Commands.literal("seen")
                .requires(s -> Cmd.check(s, "talveto.command.seen"))
                .then(Commands.argument("player", StringArgumentType.word())
                        .executes(c -> {
                            String name = Cmd.word(c, "player");
                            // An online player shows as "online"; an offline one by the last-seen
                            // time kept under the UUID last remembered for that name, in the
                            // server's time zone.
                            ServerPlayer online = Players.find(c.getSource().getServer(), name);
                            if (online != null) {
                                return Cmd.ok(c, "player.seen", "player", name, "time", "online");
                            }
                            UUID id = perms.idOf(name);
                            Long time = id == null ? null : lastSeen.get(id);
                            if (time == null) {
                                return Cmd.fail(c, "player-not-found", "player", name);
                            }
                            return Cmd.ok(c, "player.seen", "player", name, "time",
                                    DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")
                                            .withZone(ZoneId.systemDefault()).format(Instant.ofEpochMilli(time)));
                        })));

        dispatcher.register(Commands.literal("near")
                .requires(s -> Cmd.check(s, "talveto.command.near"))
                .executes(c -> {
                    ServerPlayer self = Cmd.self(c);
                    StringBuilder sb = new StringBuilder();
                    // Only players in the caller's own level are scanned, and the caller is
                    // excluded by UUID.
                    for (ServerPlayer p : self.level().players()) {
                        if (!p.getUUID().equals(self.getUUID()) && p.distanceTo(self) < 64) {
                            // The separator is added only between entries, so the list never
                            // starts or ends with a comma.
                            if (!sb.isEmpty()) {
                                sb.append(", ");
                            }
                            // Distance is truncated to whole blocks, giving output such as
                            // "Alex(12m), Sam(40m)". A list with no entries is sent as "-".
                            sb.append(Players.name(p)).append("(").append((int) p.distanceTo(self)).append("m)");
                        }
                    }
                    return Cmd.ok(c, "player.near", "list", sb.isEmpty() ? "-" : sb.toString());
                }));

        dispatcher.register(Commands.literal("list")
                .requires(s -> Cmd.check(s, "talveto.command.list"))
                .executes(c -> {
                    List<ServerPlayer> list =
                            c.getSource().getServer().getPlayerList().getPlayers();
                    // Covers every online player across all levels. reduce joins the names with
                    // commas, and an empty server yields "-".
                    String names = list.stream().map(Players::name).reduce((a, b) -> a + ", " + b).orElse("-");
                    // The & codes in this literal are handed to Cmd.text as they are, and the
                    // count comes from the same list as the names.
                    return Cmd.text(c, "&e在线 (" + list.size() + "): &f" + names);
                }));
    }

    private int gm(CommandContext<CommandSourceStack> c, ServerPlayer p) {
        // Locale.ROOT keeps lowercasing the same under any server locale, so "SP" reliably matches
        // "sp".
        String m = StringArgumentType.getString(c, "mode").toLowerCase(Locale.ROOT);
        // Accepts the numeric id, the short letter or the full name for each mode. For example,
        // "2", "a" and "adventure" all select adventure.
        GameType type = switch (m) {
            case "0", "s", "survival" -> GameType.SURVIVAL;
            case "1", "c", "creative" -> GameType.CREATIVE;
            case "2", "a", "adventure" -> GameType.ADVENTURE;
            case "3", "sp", "spectator" -> GameType.SPECTATOR;
            default -> null;
        };
        if (type == null) {
            // Any other string fails with "?" as the mode, and the player's mode is left
            // unchanged.
            return Cmd.fail(c, "player.gm", "mode", "?");
        }
        Players.setGameMode(p, type);
        return Cmd.ok(c, "player.gm", "mode", type.getName());
    }

    /**
     * Cmd.self may throw CommandSyntaxException, which is declared here and reaches Brigadier
     * unchanged.
     */
    private int setGm(CommandContext<CommandSourceStack> c, GameType type) throws CommandSyntaxException {
        Players.setGameMode(Cmd.self(c), type);
        return Cmd.ok(c, "player.gm", "mode", type.getName());
    }

    /**
     * Gives read access to the god toggle without exposing the set itself.
     */
    public boolean isGod(UUID id) {
        return god.contains(id);
    }

    public boolean isFlying(UUID id) {
        return flying.contains(id);
    }
}
