/*
 * Moves players between saved places: a server spawn, per-player homes, global warps, the previous
 * location (/back), player-to-player requests (/tpa, /tpahere) and random safe spots (/rtp).
 * Settings come from four TOML files, and the homes, warps, spawn and first-join set come from
 * JSON, all read in load(). Most commands go through teleportWarmup, which checks the cooldown and
 * then either teleports at once or queues a Warmup that onTick counts down. teleport() is the
 * single place that fires the before/after hooks and records the back location. Every change to
 * homes, warps or spawn is written to disk straight away through save().
 */
package dev.talveto.modules.travel;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

import dev.talveto.api.NexusAPI;
import dev.talveto.api.home.HomeService;
import dev.talveto.api.hook.NexusHooks;
import dev.talveto.api.location.NexusLocation;
import dev.talveto.api.teleport.TeleportService;
import dev.talveto.api.warp.WarpService;
import dev.talveto.core.command.Cmd;
import dev.talveto.core.config.SimpleToml;
import dev.talveto.core.data.JsonData;
import dev.talveto.core.mc.Players;
import dev.talveto.core.module.NexusModule;
import dev.talveto.modules.permission.PermissionModule;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.Fluids;

public final class TravelModule implements NexusModule, TeleportService, HomeService, WarpService {
    private final PermissionModule perms;
    /**
     * Data directory given to load(); it stays null until then, and save() does nothing while it
     * is null.
     */
    private Path root;
    // Teleport settings
    /**
     * Timing values are in seconds, converted later to ticks (warmup) or milliseconds (cooldown,
     * tpa timeout).
     */
    private int warmup, cooldown, tpaTimeout;
    private boolean cancelOnMove, backOnDeath;
    // RTP settings
    private boolean rtpEnabled;
    /**
     * Random-teleport bounds: a horizontal distance range from the player, a number of attempts,
     * and the accepted surface height range.
     */
    private int rtpMin, rtpMax, rtpTries, rtpMinY, rtpMaxY;
    // Homes
    private boolean homesEnabled = true;
    private int defaultHomeLimit = 3;
    private String defaultHome = "home";
    // Warps
    private boolean warpsEnabled = true;
    // Spawn
    private boolean spawnEnabled = true, firstJoinSpawn = true, protectSpawn = true;
    private int spawnProtect = 16;
    private NexusLocation spawn;

    /**
     * Player UUID to a map of home name to location; names are stored lower-cased, and
     * LinkedHashMap keeps the order homes were set in for listing.
     */
    private final Map<UUID, Map<String, NexusLocation>> homes = new ConcurrentHashMap<>();
    private final Map<String, NexusLocation> warps = new ConcurrentHashMap<>();
    /**
     * Last location before a teleport, per player; kept in memory only, because save() never
     * writes it.
     */
    private final Map<UUID, NexusLocation> backs = new ConcurrentHashMap<>();
    /**
     * Epoch milliseconds until which a player's next teleport request is refused.
     */
    private final Map<UUID, Long> cooldowns = new ConcurrentHashMap<>();
    /**
     * Pending requests keyed by the target player, so each target holds at most one; a newer
     * request replaces the older one.
     */
    private final Map<UUID, PendingTpa> tpas = new ConcurrentHashMap<>();
    /**
     * Queued delayed teleports keyed by the moving player; a new warmup replaces any earlier one
     * for that player.
     */
    private final Map<UUID, Warmup> warmups = new ConcurrentHashMap<>();
    /**
     * Players who have already joined once; it is saved to disk, so the first-join spawn teleport
     * happens once per player.
     */
    private final Set<UUID> seen = ConcurrentHashMap.newKeySet();

    public TravelModule(PermissionModule perms) { this.perms = perms; }

    @Override public String id() { return "travel"; }

    @Override
    public void load(Path root) {
        this.root = root;
        SimpleToml tp = SimpleToml.loadOrCreate(root.resolve("teleport/teleport.toml"), """
                warmup-seconds = 3
                cooldown-seconds = 5
                cancel-on-move = true
                tpa-timeout-seconds = 60
                back-on-death = true
                rtp-enabled = true
                rtp-min-range = 200
                rtp-max-range = 2500
                rtp-max-tries = 24
                rtp-min-y = 48
                rtp-max-y = 320
                """);
        // Each getInt/getBool fallback matches the default written into the template above, so a
        // missing key behaves like the default file.
        warmup = tp.getInt("warmup-seconds", 3);
        cooldown = tp.getInt("cooldown-seconds", 5);
        cancelOnMove = tp.getBool("cancel-on-move", true);
        tpaTimeout = tp.getInt("tpa-timeout-seconds", 60);
        backOnDeath = tp.getBool("back-on-death", true);
        rtpEnabled = tp.getBool("rtp-enabled", true);
        rtpMin = tp.getInt("rtp-min-range", 200);
        rtpMax = tp.getInt("rtp-max-range", 2500);
        rtpTries = tp.getInt("rtp-max-tries", 24);
        rtpMinY = tp.getInt("rtp-min-y", 48);
        rtpMaxY = tp.getInt("rtp-max-y", 320);

        SimpleToml h = SimpleToml.loadOrCreate(root.resolve("homes/homes.toml"), """
                enabled = true
                default-limit = 3
                max-name-length = 16
                default-home-name = "home"
                """);
        homesEnabled = h.getBool("enabled", true);
        defaultHomeLimit = h.getInt("default-limit", 3);
        defaultHome = h.getString("default-home-name", "home");

        SimpleToml w = SimpleToml.loadOrCreate(root.resolve("warps/warps.toml"), """
                enabled = true
                max-name-length = 24
                """);
        warpsEnabled = w.getBool("enabled", true);

        SimpleToml s = SimpleToml.loadOrCreate(root.resolve("spawn/spawn.toml"), """
                enabled = true
                # 首次进入传送到出生点
                teleport-on-first-join = true
                # 死亡后返回出生点（false 则用原版床/锚）
                teleport-on-respawn = false
                spawn-protection-radius = 16
                # 保护范围内非 OP 无法破坏/放置
                protect-spawn = true
                """);
        spawnEnabled = s.getBool("enabled", true);
        firstJoinSpawn = s.getBool("teleport-on-first-join", true);
        spawnProtect = s.getInt("spawn-protection-radius", 16);
        protectSpawn = s.getBool("protect-spawn", true);

        // data
        homes.clear();
        // Each top-level key is a player UUID; an entry whose key is not a UUID or whose value is
        // not an object is skipped silently through the catch, and the other players still load.
        JsonObject homesJson = JsonData.loadObject(root.resolve("homes/data.json"));
        for (var e : homesJson.entrySet()) {
            try {
                UUID id = UUID.fromString(e.getKey());
                Map<String, NexusLocation> map = new LinkedHashMap<>();
                JsonObject obj = e.getValue().getAsJsonObject();
                for (var hE : obj.entrySet())
                    map.put(hE.getKey().toLowerCase(Locale.ROOT), NexusLocation.fromJson(hE.getValue().getAsJsonObject()));
                homes.put(id, map);
            } catch (Exception ignored) {}
        }
        warps.clear();
        JsonObject warpsJson = JsonData.loadObject(root.resolve("warps/warps.json"));
        for (var e : warpsJson.entrySet())
            warps.put(e.getKey().toLowerCase(Locale.ROOT), NexusLocation.fromJson(e.getValue().getAsJsonObject()));
        JsonObject spawnJson = JsonData.loadObject(root.resolve("spawn/spawn.json"));
        // Spawn is set only when the stored object has a "world" key; an empty or missing file
        // leaves it null, and then /spawn fails and first-join teleports are skipped.
        spawn = spawnJson.has("world") ? NexusLocation.fromJson(spawnJson) : null;
        // Cleared before reading, so a reload replaces the set instead of merging into it.
        seen.clear();
        JsonObject seenJson = JsonData.loadObject(root.resolve("spawn/seen.json"));
        for (var e : seenJson.entrySet()) {
            try { seen.add(UUID.fromString(e.getKey())); } catch (Exception ignored) {}
        }
    }

    @Override
    public void save() {
        // Guard for calls before load() has supplied a directory.
        if (root == null) return;
        JsonObject homesJson = new JsonObject();
        homes.forEach((id, map) -> {
            JsonObject o = new JsonObject();
            map.forEach((n, loc) -> o.add(n, loc.toJson()));
            homesJson.add(id.toString(), o);
        });
        JsonData.save(root.resolve("homes/data.json"), homesJson);
        JsonObject warpsJson = new JsonObject();
        warps.forEach((n, loc) -> warpsJson.add(n, loc.toJson()));
        JsonData.save(root.resolve("warps/warps.json"), warpsJson);
        // When spawn is null the file is left as it is, so an old spawn on disk is never cleared
        // from here.
        if (spawn != null) JsonData.save(root.resolve("spawn/spawn.json"), spawn.toJson());
        JsonObject seenJson = new JsonObject();
        for (UUID id : seen) seenJson.addProperty(id.toString(), true);
        JsonData.save(root.resolve("spawn/seen.json"), seenJson);
    }

    @Override
    public void registerCommands(CommandDispatcher<CommandSourceStack> d, CommandBuildContext ctx) {
        // spawn
        d.register(Commands.literal("spawn").requires(s -> Cmd.check(s, "talveto.command.spawn"))
                .executes(c -> {
                    // Without a spawn set through /setspawn there is nowhere to go.
                    if (spawn == null) return Cmd.fail(c, "spawn.missing");
                    teleportWarmup(Cmd.self(c), spawn, "spawn");
                    return Cmd.ok(c, "spawn.teleport");
                }));
        d.register(Commands.literal("setspawn").requires(s -> Cmd.check(s, "talveto.command.setspawn"))
                .executes(c -> {
                    // Stores the caller's exact position and rotation and saves at once.
                    spawn = NexusLocation.of(Cmd.self(c));
                    save();
                    return Cmd.ok(c, "spawn.set");
                }));
        // homes
        d.register(Commands.literal("sethome").requires(s -> Cmd.check(s, "talveto.command.sethome"))
                .executes(c -> setHomeCmd(c.getSource(), defaultHome))
                .then(Commands.argument("name", StringArgumentType.word())
                        .executes(c -> setHomeCmd(c.getSource(), Cmd.word(c, "name")))));
        d.register(Commands.literal("home").requires(s -> Cmd.check(s, "talveto.command.home"))
                .executes(c -> homeCmd(c, defaultHome))
                .then(Commands.argument("name", StringArgumentType.word())
                        .executes(c -> homeCmd(c, Cmd.word(c, "name")))));
        d.register(Commands.literal("delhome").requires(s -> Cmd.check(s, "talveto.command.delhome"))
                .then(Commands.argument("name", StringArgumentType.word())
                        .executes(c -> {
                            ServerPlayer p = Cmd.self(c);
                            // delete() lower-cases the name, so /delhome Base removes the home
                            // stored as "base".
                            if (!delete(p.getUUID(), Cmd.word(c, "name")))
                                return Cmd.fail(c, "home.missing", "name", Cmd.word(c, "name"));
                            return Cmd.ok(c, "home.deleted", "name", Cmd.word(c, "name"));
                        })));
        d.register(Commands.literal("homes").requires(s -> Cmd.check(s, "talveto.command.homes"))
                .executes(c -> {
                    // homes() creates an empty map for a player with none, so the "-" branch
                    // covers first-time users.
                    Map<String, NexusLocation> map = homes(Cmd.self(c).getUUID());
                    return Cmd.ok(c, "home.list", "list",
                            map.isEmpty() ? "-" : String.join(", ", map.keySet()));
                }));
        // warps
        d.register(Commands.literal("setwarp").requires(s -> Cmd.check(s, "talveto.command.setwarp"))
                .then(Commands.argument("name", StringArgumentType.word())
                        .executes(c -> {
                            // Overwrites any warp of the same name without a check or limit.
                            this.set(Cmd.word(c, "name"), NexusLocation.of(Cmd.self(c)));
                            return Cmd.ok(c, "warp.set", "name", Cmd.word(c, "name"));
                        })));
        d.register(Commands.literal("warp").requires(s -> Cmd.check(s, "talveto.command.warp"))
                .then(Commands.argument("name", StringArgumentType.word())
                        .executes(c -> {
                            String name = Cmd.word(c, "name");
                            Optional<NexusLocation> loc = this.get(name);
                            if (loc.isEmpty()) return Cmd.fail(c, "warp.missing", "name", name);
                            teleportWarmup(Cmd.self(c), loc.get(), "warp");
                            return Cmd.ok(c, "warp.teleport", "name", name);
                        })));
        d.register(Commands.literal("delwarp").requires(s -> Cmd.check(s, "talveto.command.delwarp"))
                .then(Commands.argument("name", StringArgumentType.word())
                        .executes(c -> {
                            if (!this.delete(Cmd.word(c, "name")))
                                return Cmd.fail(c, "warp.missing", "name", Cmd.word(c, "name"));
                            return Cmd.ok(c, "warp.deleted", "name", Cmd.word(c, "name"));
                        })));
        d.register(Commands.literal("warps").requires(s -> Cmd.check(s, "talveto.command.warps"))
                .executes(c -> Cmd.ok(c, "warp.list", "list",
                        warps.isEmpty() ? "-" : String.join(", ", warps.keySet()))));
        // tpa
        d.register(Commands.literal("tpa").requires(s -> Cmd.check(s, "talveto.command.tpa"))
                .then(Commands.argument("player", EntityArgument.player())
                        .executes(c -> tpa(c, false))));
        d.register(Commands.literal("tpahere").requires(s -> Cmd.check(s, "talveto.command.tpahere"))
                .then(Commands.argument("player", EntityArgument.player())
                        .executes(c -> tpa(c, true))));
        d.register(Commands.literal("tpaccept").requires(s -> Cmd.check(s, "talveto.command.tpaccept"))
                .executes(this::tpAccept));
        d.register(Commands.literal("tpdeny").requires(s -> Cmd.check(s, "talveto.command.tpdeny"))
                .executes(this::tpDeny));
        // aliases: /tpyes /tpno (mirror accept/deny); a redirect with no further input runs
        // nothing and skips the target's requirement, so each carries both from its target.
        d.register(alias("tpyes", d.getRoot().getChild("tpaccept")));
        d.register(alias("tpno", d.getRoot().getChild("tpdeny")));
        // back / rtp
        d.register(Commands.literal("back").requires(s -> Cmd.check(s, "talveto.command.back"))
                .executes(c -> {
                    // Null until this player has been teleported once since the server started,
                    // because back locations are not persisted.
                    NexusLocation loc = lastLocation(Cmd.self(c).getUUID());
                    if (loc == null) return Cmd.fail(c, "back.missing");
                    teleportWarmup(Cmd.self(c), loc, "back");
                    return Cmd.ok(c, "back.done");
                }));
        d.register(Commands.literal("rtp").requires(s -> Cmd.check(s, "talveto.command.rtp"))
                .executes(c -> {
                    // A disabled RTP reports the same message as a failed search.
                    if (!rtpEnabled) return Cmd.fail(c, "rtp.fail");
                    ServerPlayer p = Cmd.self(c);
                    Players.send(p, Cmd.lang().line("rtp.searching"));
                    // randomSafe finishes on another thread, so both the message and the teleport
                    // are handed back to the server thread with server.execute.
                    randomSafe(p).thenAccept(loc -> {
                        var server = p.level().getServer();
                        if (server == null || loc == null) {
                            server.execute(() -> Players.send(p, Cmd.lang().line("rtp.fail")));
                            return;
                        }
                        server.execute(() -> {
                            teleportWarmup(p, loc, "rtp");
                            Players.send(p, Cmd.lang().line("rtp.done"));
                        });
                    });
                    // Returns success right away; the real result reaches the player later as a
                    // message.
                    return 1;
                }));
        d.register(alias("tpr", d.getRoot().getChild("rtp")));
        // admin teleport commands
        d.register(Commands.literal("tp").requires(s -> Cmd.check(s, "talveto.command.tp"))
                .then(Commands.argument("player", EntityArgument.player())
                        .executes(c -> {
                            ServerPlayer target = EntityArgument.getPlayer(c, "player");
                            ServerPlayer self = Cmd.self(c);
                            // Admin teleports call teleport() directly, skipping warmup and
                            // cooldown, so they happen at once.
                            rememberBack(self);
                            teleport(self, NexusLocation.of(target), "tp");
                            return Cmd.ok(c, "tp.done");
                        })));
        d.register(Commands.literal("tphere").requires(s -> Cmd.check(s, "talveto.command.tphere"))
                .then(Commands.argument("player", EntityArgument.player())
                        .executes(c -> {
                            ServerPlayer target = EntityArgument.getPlayer(c, "player");
                            ServerPlayer self = Cmd.self(c);
                            // Moves the named player to the caller, and records the named player's
                            // back location.
                            rememberBack(target);
                            teleport(target, NexusLocation.of(self), "tphere");
                            return Cmd.ok(c, "tp.done");
                        })));
    }

    private static LiteralArgumentBuilder<CommandSourceStack> alias(String name, CommandNode<CommandSourceStack> target) {
        return Commands.literal(name).requires(target.getRequirement()).executes(target.getCommand()).redirect(target);
    }

    private int setHomeCmd(CommandSourceStack src, String name) throws CommandSyntaxException {
        ServerPlayer p = src.getPlayerOrException();
        // set() refuses only a new name once the limit is reached; the failure message shows the
        // limit from limit().
        if (!set(p.getUUID(), name, NexusLocation.of(p)))
            return failSrc(src, "home.limit", "limit", String.valueOf(limit(p.getUUID())));
        // The name is lower-cased in the reply because that is how it is stored.
        Players.send(src, Cmd.lang().line("home.set", "name", name.toLowerCase(Locale.ROOT)));
        return 1;
    }

    private int homeCmd(CommandContext<CommandSourceStack> c, String name) throws CommandSyntaxException {
        ServerPlayer p = Cmd.self(c);
        Optional<NexusLocation> loc = get(p.getUUID(), name);
        if (loc.isEmpty()) return Cmd.fail(c, "home.missing", "name", name);
        teleportWarmup(p, loc.get(), "home");
        return Cmd.ok(c, "home.teleport", "name", name.toLowerCase(Locale.ROOT));
    }

    private int tpa(CommandContext<CommandSourceStack> c, boolean here) throws CommandSyntaxException {
        ServerPlayer from = Cmd.self(c);
        ServerPlayer to = EntityArgument.getPlayer(c, "player");
        // UUIDs are compared so a player cannot send a request to themselves.
        if (from.getUUID().equals(to.getUUID()))
            return Cmd.fail(c, "tpa.self");
        // The expiry is absolute: with the default timeout of 60, the request lapses 60,000 ms
        // after now.
        tpas.put(to.getUUID(), new PendingTpa(from.getUUID(), to.getUUID(), here,
                System.currentTimeMillis() + tpaTimeout * 1000L));
        Players.send(to, Cmd.lang().line(here ? "tpa.here" : "tpa.incoming", "player", Players.name(from)));
        return Cmd.ok(c, "tpa.sent", "player", Players.name(to));
    }

    private int tpAccept(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer self = Cmd.self(c);
        // The request is removed before the expiry check, so an expired one is used up either way
        // and the player gets "tpa.none".
        PendingTpa req = tpas.remove(self.getUUID());
        if (req == null || req.expires < System.currentTimeMillis())
            return Cmd.fail(c, "tpa.none");
        ServerPlayer from = Players.find(self.level().getServer(), req.from);
        // The requester may have logged off since sending; the request is already removed by then.
        if (from == null) return Cmd.fail(c, "player-not-found", "player", "?");
        // For tpahere the accepter moves to the requester; for tpa the requester moves to the
        // accepter. Both go through warmup, cooldown and move-cancel for the player who moves.
        if (req.here) {
            rememberBack(self);
            teleportWarmup(self, NexusLocation.of(from), "tpa");
        } else {
            rememberBack(from);
            teleportWarmup(from, NexusLocation.of(self), "tpa");
        }
        Players.send(from, Cmd.lang().line("tpa.accepted"));
        return Cmd.ok(c, "tpa.accepted");
    }

    private int tpDeny(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer self = Cmd.self(c);
        // Denying also removes an expired request that onTick has not purged yet; the requester is
        // told only if still online.
        PendingTpa req = tpas.remove(self.getUUID());
        if (req == null) return Cmd.fail(c, "tpa.none");
        ServerPlayer from = Players.find(self.level().getServer(), req.from);
        if (from != null) Players.send(from, Cmd.lang().line("tpa.denied"));
        return Cmd.ok(c, "tpa.denied");
    }

    /**
     * Returns 0 so Brigadier counts the command as failed, matching Cmd.fail for callers that only
     * have a source.
     */
    private int failSrc(CommandSourceStack src, String key, String... kv) {
        Players.fail(src, Cmd.lang().line(key, kv));
        return 0;
    }

    @Override
    public void onJoin(ServerPlayer player) {
        // First join, with spawn enabled and set: the player is marked seen and saved at once,
        // then teleported 10 scheduler units later rather than during the join itself. In every
        // other case the player is only marked seen.
        if (spawnEnabled && firstJoinSpawn && !seen.contains(player.getUUID()) && spawn != null) {
            seen.add(player.getUUID());
            save();
            // teleport to spawn shortly after the first join
            NexusAPI.get().scheduler().runLater(10, () -> teleport(player, spawn, "first-join"));
        } else {
            seen.add(player.getUUID());
        }
    }

    @Override
    public void onTick(MinecraftServer server) {
        // One timestamp serves both the tpa expiry sweep and this tick's warmup pass.
        long now = System.currentTimeMillis();
        // pending tpa timeout
        tpas.entrySet().removeIf(e -> e.getValue().expires < now);
        // warmups
        List<UUID> done = new ArrayList<>();
        // Finished entries are collected in a list and removed after the loop instead of being
        // removed while iterating.
        for (var e : warmups.entrySet()) {
            Warmup w = e.getValue();
            ServerPlayer p = Players.find(server, e.getKey());
            // An offline player's warmup is dropped without a teleport.
            if (p == null) { done.add(e.getKey()); continue; }
            // The threshold is a squared distance: 0.25 means moving more than 0.5 blocks from
            // where the warmup started, vertical movement included.
            if (cancelOnMove && (p.distanceToSqr(w.x, w.y, w.z) > 0.25)) {
                Players.send(p, Cmd.lang().line("warmup-cancel"));
                done.add(e.getKey());
                continue;
            }
            // Counts down once per tick; a 3-second warmup starts at 60 and teleports on the tick
            // that brings it to 0.
            if (--w.ticks <= 0) {
                teleport(p, w.to, w.cause);
                done.add(e.getKey());
            }
        }
        done.forEach(warmups::remove);
    }

    @Override
    public boolean teleport(ServerPlayer player, NexusLocation to, String cause) {
        NexusLocation from = NexusLocation.of(player);
        // A before-teleport hook can veto the move; it then returns false before the back location
        // is touched.
        if (!NexusHooks.INSTANCE.fireBeforeTeleport(player, from, to, cause)) return false;
        // A /back teleport does not overwrite the back location, so the spot just left is not
        // recorded in its place.
        if (!"back".equals(cause)) rememberBack(player);
        boolean ok = Players.teleport(player, to);
        // The after-hook fires only when Players.teleport reports success.
        if (ok) NexusHooks.INSTANCE.fireAfterTeleport(player, from, to, cause);
        return ok;
    }

    @Override
    public void teleportWarmup(ServerPlayer player, NexusLocation to, String cause) {
        // The cooldown is checked and restarted here, when the request is made, so it starts even
        // if the warmup is later cancelled.
        if (!cool(player)) return;
        // Operators and a zero or negative warmup setting both skip the delay.
        if (warmup > 0 && !Players.isOp(player)) {
            Players.send(player, Cmd.lang().line("warmup", "sec", String.valueOf(warmup)));
            // The warmup is stored in ticks at 20 per second, so 3 seconds gives 60, along with
            // the start position used by the move check in onTick.
            warmups.put(player.getUUID(), new Warmup(to, cause, warmup * 20, player.getX(), player.getY(), player.getZ()));
        } else {
            teleport(player, to, cause);
        }
    }

    private boolean cool(ServerPlayer player) {
        long now = System.currentTimeMillis();
        Long until = cooldowns.get(player.getUUID());
        // Operators pass the check, but their cooldown is still restarted below.
        if (until != null && until > now && !Players.isOp(player)) {
            // Remaining seconds round up: 2,300 ms left gives 2300/1000 + 1 = 3, and exactly 2,000
            // ms gives 3 as well.
            Players.send(player, Cmd.lang().line("cooldown", "sec", String.valueOf((until - now) / 1000 + 1)));
            return false;
        }
        cooldowns.put(player.getUUID(), now + cooldown * 1000L);
        return true;
    }

    @Override public NexusLocation lastLocation(UUID playerId) { return backs.get(playerId); }
    @Override public void rememberBack(ServerPlayer player) { backs.put(player.getUUID(), NexusLocation.of(player)); }

    @Override
    public CompletableFuture<NexusLocation> randomSafe(ServerPlayer player) {
        // The level is taken on the calling thread; the search below runs on the common async
        // pool.
        ServerLevel level = player.level();
        return CompletableFuture.supplyAsync(() -> {
            ThreadLocalRandom r = ThreadLocalRandom.current();
            for (int i = 0; i < rtpTries; i++) {
                double angle = r.nextDouble() * Math.PI * 2;
                // Distance falls in [rtpMin, rtpMax); with 200 and 2500 that is 200 to 2499. If
                // rtpMax is not above rtpMin, the upper bound becomes rtpMin+1, so the distance is
                // always rtpMin.
                int dist = r.nextInt(rtpMin, Math.max(rtpMin + 1, rtpMax));
                // A random angle and distance give a point on a ring around the player: angle 0
                // and distance 300 from x=10 gives x=310 with z unchanged.
                int x = (int) Math.round(player.getX() + Math.cos(angle) * dist);
                int z = (int) Math.round(player.getZ() + Math.sin(angle) * dist);
                // The heightmap gives the first Y above the top motion-blocking block, ignoring
                // leaves, so pos is where the feet would stand.
                int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
                // Columns whose surface is outside the configured Y range count as a failed try.
                if (y < rtpMinY || y > rtpMaxY) continue;
                BlockPos pos = new BlockPos(x, y, z);
                BlockState ground = level.getBlockState(pos.below());
                BlockState feet = level.getBlockState(pos);
                BlockState head = level.getBlockState(pos.above());
                // The block underfoot must be solid and not lava.
                if (!ground.isSolid() || ground.getFluidState().is(Fluids.LAVA)) continue;
                if (feet.liquid() || head.liquid()) continue;
                // Fire underfoot is rejected, and the feet block must have no collision shape so
                // the player does not spawn inside a block.
                if (ground.is(BlockTags.FIRE) || !feet.getCollisionShape(level, pos).isEmpty()) continue;
                // The spot is centred on the block and keeps the player's current facing.
                return NexusLocation.of(level, x + 0.5, y, z + 0.5, player.getYRot(), player.getXRot());
            }
            // Null after rtpTries misses; the /rtp caller turns that into the failure message.
            return null;
        });
    }

    // ---- API ----
    @Override public int warmupSeconds() { return warmup; }
    @Override public int cooldownSeconds() { return cooldown; }

    @Override public Map<String, NexusLocation> homes(UUID playerId) {
        // Creates and keeps an empty map on first access, so even reads add the player, and save()
        // then writes an empty object for them.
        return homes.computeIfAbsent(playerId, k -> new LinkedHashMap<>());
    }
    @Override public Optional<NexusLocation> get(UUID playerId, String name) {
        return Optional.ofNullable(homes(playerId).get(name.toLowerCase(Locale.ROOT)));
    }
    @Override public boolean set(UUID playerId, String name, NexusLocation loc) {
        Map<String, NexusLocation> map = homes(playerId);
        String key = name.toLowerCase(Locale.ROOT);
        // The limit only blocks new names: with a limit of 3 and homes a, b and c, setting "b"
        // again overwrites it, while setting "d" fails.
        if (!map.containsKey(key) && map.size() >= limit(playerId)) return false;
        map.put(key, loc);
        save();
        return true;
    }
    @Override public boolean delete(UUID playerId, String name) {
        boolean ok = homes(playerId).remove(name.toLowerCase(Locale.ROOT)) != null;
        if (ok) save();
        return ok;
    }
    @Override public int limit(UUID playerId) {
        // Per-player limit from the "homes" permission meta value, falling back to default-limit
        // from homes.toml.
        return perms.metaInt(playerId, "homes", defaultHomeLimit);
    }

    /**
     * Returns the live map, so changes by callers reach the module but skip save().
     */
    @Override public Map<String, NexusLocation> all() { return warps; }
    @Override public Optional<NexusLocation> get(String name) { return Optional.ofNullable(warps.get(name.toLowerCase(Locale.ROOT))); }
    @Override public void set(String name, NexusLocation loc) { warps.put(name.toLowerCase(Locale.ROOT), loc); save(); }
    @Override public boolean delete(String name) {
        boolean ok = warps.remove(name.toLowerCase(Locale.ROOT)) != null;
        if (ok) save();
        return ok;
    }

    public boolean isSpawnProtected(ServerPlayer player, ServerLevel level, BlockPos pos) {
        if (!protectSpawn || spawn == null || Players.isOp(player)) return false;
        // Protection applies only in the spawn's dimension, compared by its identifier string.
        if (!spawn.world.equals(level.dimension().identifier().toString())) return false;
        int dx = pos.getX() - spawn.blockPos().getX();
        int dz = pos.getZ() - spawn.blockPos().getZ();
        // A circle in x/z with height ignored: with radius 16, dx=10 and dz=12 give 244 <= 256, so
        // the block is protected; dx=12 and dz=12 give 288, so it is not.
        return dx * dx + dz * dz <= spawnProtect * spawnProtect;
    }
    public boolean backOnDeath() { return backOnDeath; }

    /**
     * With back-on-death on, where a player died becomes their /back location.
     */
    @Override
    public void registerHooks() {
        ServerLivingEntityEvents.AFTER_DEATH.register((entity, source) -> {
            if (backOnDeath && entity instanceof ServerPlayer p) rememberBack(p);
        });
    }

    // ---- records ----
    private record PendingTpa(UUID from, UUID to, boolean here, long expires) {}
    /**
     * ticks is the only mutable field and is counted down by onTick; x, y and z are the position
     * when the warmup started, used for the move check.
     */
    private static final class Warmup {
        final NexusLocation to; final String cause; int ticks; final double x, y, z;
        Warmup(NexusLocation to, String cause, int ticks, double x, double y, double z) {
            this.to = to; this.cause = cause; this.ticks = ticks; this.x = x; this.y = y; this.z = z;
        }
    }
}
