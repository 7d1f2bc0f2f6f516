/*
 * Moderation commands: kick, ban and unban, mute and unmute, warn, freeze, vanish and broadcast,
 * each behind its own talveto.command.<name> node and registered only while the module is enabled.
 * Bans are kept by UUID with the player's name and the reason in bans.json, which save rewrites
 * whole after every change; a banned player is kicked again as soon as they join. Mutes are handed
 * to the chat module, which refuses a muted player's chat. Frozen players are held in memory with
 * the spot they were frozen at, and onTick puts any of them who moved back there. With
 * broadcast-punishments on, the kick, ban and mute lines go to every player, otherwise only to the
 * sender.
 */
package dev.talveto.modules.moderation;

import com.google.gson.JsonObject;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import dev.talveto.api.location.NexusLocation;
import dev.talveto.core.command.Cmd;
import dev.talveto.core.config.Defaults;
import dev.talveto.core.config.SimpleToml;
import dev.talveto.core.data.JsonData;
import dev.talveto.core.mc.Players;
import dev.talveto.core.module.NexusModule;
import dev.talveto.core.text.Texts;
import dev.talveto.modules.chat.ChatModule;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** 管理模块：踢出、封禁、禁言、警告、冻结、隐身、公告。 */
public final class ModerationModule implements NexusModule {

    /**
     * Mutes go through its ChatService methods, so the mute list lives in one place.
     */
    private final ChatModule chat;
    /**
     * Stays null until load runs, and save does nothing while it is null.
     */
    private Path bansFile;
    private boolean enabled = true;
    private String defaultKickReason = "被管理员请出服务器";
    private String defaultBanReason = "违反服务器规则";
    private boolean broadcastPunishments = true;
    /**
     * Keyed by the banned player's UUID, in the order the bans were made.
     */
    private final Map<UUID, Ban> bans = new LinkedHashMap<>();
    /**
     * Where each frozen player was when frozen; held only in memory.
     */
    private final Map<UUID, NexusLocation> frozen = new ConcurrentHashMap<>();

    public ModerationModule(ChatModule chat) {
        this.chat = chat;
    }

    @Override
    public String id() {
        return "moderation";
    }

    @Override
    public void load(Path root) {
        SimpleToml toml = SimpleToml.loadOrCreate(root.resolve("moderation/moderation.toml"), Defaults.MODERATION);
        enabled = toml.getBool("enabled", true);
        defaultKickReason = toml.getString("default-kick-reason", defaultKickReason);
        defaultBanReason = toml.getString("default-ban-reason", defaultBanReason);
        broadcastPunishments = toml.getBool("broadcast-punishments", true);

        bansFile = root.resolve("moderation/bans.json");
        // Cleared first, so a reload matches the file instead of merging into stale entries.
        bans.clear();
        JsonObject json = JsonData.loadObject(bansFile);
        for (var e : json.entrySet()) {
            // An entry with a non-UUID key or a missing field is skipped, and the rest still load.
            try {
                JsonObject o = e.getValue().getAsJsonObject();
                bans.put(UUID.fromString(e.getKey()), new Ban(o.get("name").getAsString(), o.get("reason").getAsString()));
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void save() {
        if (bansFile == null) return;
        JsonObject json = new JsonObject();
        bans.forEach((id, b) -> {
            JsonObject o = new JsonObject();
            o.addProperty("name", b.name());
            o.addProperty("reason", b.reason());
            json.add(id.toString(), o);
        });
        JsonData.save(bansFile, json);
    }

    @Override
    public void registerCommands(CommandDispatcher<CommandSourceStack> dispatcher, CommandBuildContext ctx) {
        if (!enabled) return;

        dispatcher.register(Cmd.lit("kick").requires(s -> Cmd.check(s, "talveto.command.kick"))
                .then(Commands.argument("player", EntityArgument.player())
                        .executes(c -> kick(c, defaultKickReason))
                        .then(Commands.argument("reason", StringArgumentType.greedyString())
                                .executes(c -> kick(c, Cmd.word(c, "reason"))))));

        dispatcher.register(Cmd.lit("ban").requires(s -> Cmd.check(s, "talveto.command.ban"))
                .then(Commands.argument("player", EntityArgument.player())
                        .executes(c -> ban(c, defaultBanReason))
                        .then(Commands.argument("reason", StringArgumentType.greedyString())
                                .executes(c -> ban(c, Cmd.word(c, "reason"))))));

        dispatcher.register(Cmd.lit("unban").requires(s -> Cmd.check(s, "talveto.command.unban"))
                .then(Commands.argument("name", StringArgumentType.word()).executes(c -> {
                    String name = Cmd.word(c, "name");
                    // Bans are looked up by the name stored with them, so an offline player can be
                    // unbanned; the name is matched without regard to case.
                    var hit = bans.entrySet().stream().filter(e -> e.getValue().name().equalsIgnoreCase(name)).findFirst();
                    if (hit.isEmpty()) return Cmd.fail(c, "player-not-found", "player", name);
                    bans.remove(hit.get().getKey());
                    save();
                    return Cmd.ok(c, "mod.unbanned", "player", hit.get().getValue().name());
                })));

        // No minutes means a permanent mute; the reason needs the minutes before it.
        dispatcher.register(Cmd.lit("mute").requires(s -> Cmd.check(s, "talveto.command.mute"))
                .then(Commands.argument("player", EntityArgument.player())
                        .executes(c -> mute(c, 0, "-"))
                        .then(Commands.argument("minutes", IntegerArgumentType.integer(1))
                                .executes(c -> mute(c, Cmd.integer(c, "minutes"), "-"))
                                .then(Commands.argument("reason", StringArgumentType.greedyString())
                                        .executes(c -> mute(c, Cmd.integer(c, "minutes"), Cmd.word(c, "reason")))))));

        dispatcher.register(Cmd.lit("unmute").requires(s -> Cmd.check(s, "talveto.command.unmute"))
                .then(Commands.argument("player", EntityArgument.player()).executes(c -> {
                    ServerPlayer p = Cmd.playerArg(c, "player");
                    chat.unmute(p.getUUID());
                    return Cmd.ok(c, "mod.unmuted", "player", Players.name(p));
                })));

        dispatcher.register(Cmd.lit("warn").requires(s -> Cmd.check(s, "talveto.command.warn"))
                .then(Commands.argument("player", EntityArgument.player())
                        .then(Commands.argument("reason", StringArgumentType.greedyString()).executes(c -> {
                            ServerPlayer p = Cmd.playerArg(c, "player");
                            // The warned player and the sender get the same line.
                            Players.send(p, Cmd.lang().line("mod.warned", "player", Players.name(p),
                                    "reason", Cmd.word(c, "reason")));
                            return Cmd.ok(c, "mod.warned", "player", Players.name(p), "reason", Cmd.word(c, "reason"));
                        }))));

        dispatcher.register(Cmd.lit("freeze").requires(s -> Cmd.check(s, "talveto.command.freeze"))
                .then(Commands.argument("player", EntityArgument.player()).executes(c -> {
                    ServerPlayer p = Cmd.playerArg(c, "player");
                    // A second /freeze on the same player lets them go.
                    if (frozen.remove(p.getUUID()) != null) return Cmd.ok(c, "mod.unfrozen", "player", Players.name(p));
                    frozen.put(p.getUUID(), NexusLocation.of(p));
                    return Cmd.ok(c, "mod.frozen", "player", Players.name(p));
                })));

        dispatcher.register(Cmd.lit("vanish").requires(s -> Cmd.check(s, "talveto.command.vanish"))
                .executes(c -> {
                    ServerPlayer p = Cmd.self(c);
                    boolean on = !p.isInvisible();
                    p.setInvisible(on);
                    return Cmd.ok(c, on ? "mod.vanish-on" : "mod.vanish-off");
                }));

        dispatcher.register(Cmd.lit("broadcast").requires(s -> Cmd.check(s, "talveto.command.broadcast"))
                .then(Commands.argument("message", StringArgumentType.greedyString()).executes(c -> {
                    c.getSource().getServer().getPlayerList().broadcastSystemMessage(
                            Cmd.lang().line("mod.broadcast", "message", Cmd.word(c, "message")), false);
                    return 1;
                })));
    }

    private int kick(CommandContext<CommandSourceStack> c, String reason) throws CommandSyntaxException {
        ServerPlayer p = Cmd.playerArg(c, "player");
        Players.kick(p, Texts.of(reason));
        return announce(c, "mod.kicked", "player", Players.name(p), "reason", reason);
    }

    private int ban(CommandContext<CommandSourceStack> c, String reason) throws CommandSyntaxException {
        ServerPlayer p = Cmd.playerArg(c, "player");
        bans.put(p.getUUID(), new Ban(Players.name(p), reason));
        save();
        Players.kick(p, Texts.of(reason));
        return announce(c, "mod.banned", "player", Players.name(p), "reason", reason);
    }

    private int mute(CommandContext<CommandSourceStack> c, int minutes, String reason) throws CommandSyntaxException {
        ServerPlayer p = Cmd.playerArg(c, "player");
        // ChatService.mute takes the end as epoch milliseconds, and 0 for a mute without end.
        chat.mute(p.getUUID(), minutes > 0 ? System.currentTimeMillis() + minutes * 60_000L : 0, reason);
        return announce(c, "mod.muted", "player", Players.name(p),
                "duration", minutes > 0 ? minutes + "m" : "∞", "reason", reason);
    }

    /**
     * Sends a punishment line to every player when broadcast-punishments is on, otherwise only to
     * the sender.
     */
    private int announce(CommandContext<CommandSourceStack> c, String key, String... kv) {
        if (!broadcastPunishments) return Cmd.ok(c, key, kv);
        c.getSource().getServer().getPlayerList().broadcastSystemMessage(Cmd.lang().line(key, kv), false);
        return 1;
    }

    @Override
    public void onJoin(ServerPlayer player) {
        Ban ban = bans.get(player.getUUID());
        if (ban != null) Players.kick(player, Texts.of(ban.reason()));
    }

    @Override
    public void onTick(MinecraftServer server) {
        frozen.forEach((id, at) -> {
            ServerPlayer p = Players.find(server, id);
            // Any step away, or a change of world, puts the player back where they were frozen.
            if (p != null && (!at.world.equals(Players.worldId(p.level())) || p.distanceToSqr(at.x, at.y, at.z) > 1.0E-4)) {
                Players.teleport(p, at);
            }
        });
    }

    /** A ban: the name the player had and the reason. */
    private record Ban(String name, String reason) {
    }
}
