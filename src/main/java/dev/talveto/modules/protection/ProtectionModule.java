/*
 * Guards blocks with per-player, top-down rectangular claims that are checked on X and Z only and
 * persisted to a JSON file. load reads the config and the claim list, and every change to a claim
 * calls save, which rewrites the whole file. Fabric block break, attack and use events all go
 * through canBuild, which checks spawn protection first and then the claim covering the position.
 * Slash commands create, abandon, inspect and list claims, and grant or revoke trust, through the
 * same ProtectionService methods that other modules call.
 */
package dev.talveto.modules.protection;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import dev.talveto.api.hook.NexusHooks;
import dev.talveto.api.location.NexusLocation;
import dev.talveto.api.protection.ProtectionService;
import dev.talveto.core.command.Cmd;
import dev.talveto.core.config.SimpleToml;
import dev.talveto.core.data.JsonData;
import dev.talveto.core.mc.Players;
import dev.talveto.core.module.NexusModule;
import dev.talveto.modules.permission.PermissionModule;
import dev.talveto.modules.travel.TravelModule;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * 领地保护（俯视面积领地）。
 *
 * <p><b>设计：</b>领地是一组轴对齐矩形（俯视，无 Y 边界，只按 XZ 判断）。持久化为 JSON（{@link JsonData}）。
 * 通过 Fabric 方块事件
 * ({@code PlayerBlockBreakEvents.BEFORE} 破坏、{@code UseBlockCallback} 交互/放置、
 * {@code AttackBlockCallback} 攻击) 拦截非信任者的破坏/放置/交互；
 * 门/开关/箱子/熔炉等交互同样被拦。</p>
 *
 * <p>绕过：OP、领地主人、被信任者、{@code talveto.protection.bypass}。</p>
 */
public final class ProtectionModule implements NexusModule, ProtectionService {

    /**
     * Supplies the per-player meta values for claim radius and claim limit, the bypass permission
     * check, and the last known player names shown in messages.
     */
    private final PermissionModule perms;
    /**
     * Consulted before any claim lookup to decide whether a position falls under spawn protection.
     */
    private final TravelModule travel;
    /**
     * Stays null until load runs, and save does nothing while it is null.
     */
    private Path dataFile;
    private boolean enabled = true;
    private int defaultRadius = 16;
    /**
     * Holds the in-memory claims in insertion order. claimAt returns the first match from this
     * list, createAround and abandon add or remove entries, and trust and untrust change each
     * claim's trusted set in place.
     */
    private final List<Claim> claims = new ArrayList<>();

    public ProtectionModule(PermissionModule perms, TravelModule travel) {
        this.perms = perms;
        this.travel = travel;
    }

    @Override public String id() { return "protection"; }

    @Override
    public void load(Path root) {
        // Only enabled and default-radius are read below, and each falls back to the same default
        // as the field when missing.
        SimpleToml toml = SimpleToml.loadOrCreate(root.resolve("protection/protection.toml"),
                "enabled = true\ndefault-radius = 16\nmin-y = -64\nmax-y = 320\n"
                        + "# 火焰/爆炸在领地内对非信任者无效（简化：取消破坏）\n"
                        + "protect-explosions = true\nallow-pvp-in-claims = true\n");
        enabled = toml.getBool("enabled", true);
        defaultRadius = toml.getInt("default-radius", 16);

        dataFile = root.resolve("protection/claims.json");
        // The list is cleared first so that a second load replaces the claims instead of appending
        // duplicates.
        claims.clear();
        JsonObject json = JsonData.loadObject(dataFile);
        if (json.has("claims")) {
            // Every entry must have id, owner, world and the four bounds, and a malformed UUID
            // makes UUID.fromString throw; a missing trusted array just gives an empty set.
            for (JsonElement el : json.getAsJsonArray("claims")) {
                JsonObject o = el.getAsJsonObject();
                // A LinkedHashSet keeps the trusted players in file order and stays mutable, so
                // trust and untrust can edit it later.
                Set<UUID> trusted = new LinkedHashSet<>();
                if (o.has("trusted")) {
                    for (JsonElement t : o.getAsJsonArray("trusted")) trusted.add(UUID.fromString(t.getAsString()));
                }
                claims.add(new Claim(o.get("id").getAsString(),
                        UUID.fromString(o.get("owner").getAsString()),
                        o.get("world").getAsString(),
                        o.get("minX").getAsInt(), o.get("minZ").getAsInt(),
                        o.get("maxX").getAsInt(), o.get("maxZ").getAsInt(), trusted));
            }
        }
    }

    @Override
    public void save() {
        if (dataFile == null) return;
        JsonObject json = new JsonObject();
        JsonArray arr = new JsonArray();
        // The whole document is rebuilt from the list each time, so the file always mirrors memory
        // and holds nothing else.
        for (Claim c : claims) {
            JsonObject o = new JsonObject();
            o.addProperty("id", c.id());
            o.addProperty("owner", c.owner().toString());
            o.addProperty("world", c.world());
            o.addProperty("minX", c.minX());
            o.addProperty("minZ", c.minZ());
            o.addProperty("maxX", c.maxX());
            o.addProperty("maxZ", c.maxZ());
            JsonArray t = new JsonArray();
            c.trusted().forEach(u -> t.add(u.toString()));
            o.add("trusted", t);
            arr.add(o);
        }
        json.add("claims", arr);
        JsonData.save(dataFile, json);
    }

    @Override
    public void registerHooks() {
        // 方块破坏
        PlayerBlockBreakEvents.BEFORE.register((level, player, pos, state, entity) -> {
            // Returning true lets the break go ahead, and false from canBuild cancels it; breaks
            // that are not from a server player in a server level are always allowed.
            if (!(player instanceof ServerPlayer sp) || !(level instanceof ServerLevel sl)) return true;
            return canBuild(sp, sl, pos);
        });
        // 攻击方块
        AttackBlockCallback.EVENT.register((player, level, hand, pos, dir) -> deny(player, level, pos));
        // 使用（门、开关、箱子、放置）
        UseBlockCallback.EVENT.register((player, level, hand, hit) -> deny(player, level, hit.getBlockPos()));
    }

    /**
     * Uses the same rule as breaking but answers with an InteractionResult; canInteract has already
     * told the player why when access is refused.
     */
    private InteractionResult deny(Player player, Level level, BlockPos pos) {
        if (!enabled || !(player instanceof ServerPlayer sp) || !(level instanceof ServerLevel sl)) {
            return InteractionResult.PASS;
        }
        return canInteract(sp, sl, pos) ? InteractionResult.PASS : InteractionResult.FAIL;
    }

    // --- 命令 ---

    @Override
    public void registerCommands(CommandDispatcher<CommandSourceStack> dispatcher, CommandBuildContext ctx) {
        // Without an argument it passes 0, which claim() reads as "use the meta or default
        // radius"; an explicit radius must be between 2 and 128.
        dispatcher.register(Commands.literal("claim")
                .requires(s -> Cmd.check(s, "talveto.command.claim"))
                .executes(c -> claim(c.getSource(), 0))
                .then(Commands.argument("radius", IntegerArgumentType.integer(2, 128))
                        .executes(c -> claim(c.getSource(), IntegerArgumentType.getInteger(c, "radius")))));

        dispatcher.register(Commands.literal("unclaim")
                .requires(s -> Cmd.check(s, "talveto.command.unclaim"))
                .executes(c -> {
                    ServerPlayer p = Cmd.self(c);
                    // Removes the claim under the player's current block position, and only if
                    // they own it or are OP.
                    if (!abandon(p, p.blockPosition())) return Cmd.fail(c, "claim.none");
                    return Cmd.ok(c, "claim.abandoned");
                }));

        dispatcher.register(Commands.literal("trust")
                .requires(s -> Cmd.check(s, "talveto.command.trust"))
                .then(Commands.argument("player", EntityArgument.player()).executes(c -> {
                    ServerPlayer p = Cmd.self(c);
                    ServerPlayer t = EntityArgument.getPlayer(c, "player");
                    // Trust goes on every claim the sender owns, and it fails only when they own
                    // none.
                    if (!trust(p.getUUID(), t.getUUID())) return Cmd.fail(c, "claim.none");
                    return Cmd.ok(c, "claim.trust", "player", Players.name(t));
                })));

        dispatcher.register(Commands.literal("untrust")
                .requires(s -> Cmd.check(s, "talveto.command.untrust"))
                .then(Commands.argument("player", EntityArgument.player()).executes(c -> {
                    ServerPlayer p = Cmd.self(c);
                    ServerPlayer t = EntityArgument.getPlayer(c, "player");
                    if (!untrust(p.getUUID(), t.getUUID())) return Cmd.fail(c, "claim.none");
                    return Cmd.ok(c, "claim.untrust", "player", Players.name(t));
                })));

        dispatcher.register(Commands.literal("claiminfo")
                .requires(s -> Cmd.check(s, "talveto.command.claiminfo"))
                .executes(c -> {
                    ServerPlayer p = Cmd.self(c);
                    Optional<Claim> claim = claimAt(p.level(), p.blockPosition());
                    if (claim.isEmpty()) return Cmd.fail(c, "claim.none");
                    Claim cl = claim.get();
                    // Only the X span is used, which matches Z because createAround makes squares;
                    // radius 16 gives 33 and shows as "33x33".
                    int size = cl.maxX() - cl.minX() + 1;
                    return Cmd.ok(c, "claim.info",
                            "id", cl.id(), "owner", ownerName(cl.owner()),
                            "size", size + "x" + size);
                }));

        dispatcher.register(Commands.literal("claims")
                .requires(s -> Cmd.check(s, "talveto.command.claim"))
                .executes(c -> {
                    List<Claim> list = claimsOf(Cmd.self(c).getUUID());
                    // Shows "-" when the player owns no claims, otherwise the ids joined with
                    // commas.
                    String s = list.isEmpty() ? "-" : String.join(", ", list.stream().map(Claim::id).toList());
                    return Cmd.ok(c, "claim.list", "list", s);
                }));
    }

    private int claim(CommandSourceStack src, int radius) throws CommandSyntaxException {
        ServerPlayer p = src.getPlayerOrException();
        // A positive argument wins; otherwise the "claim-radius" meta applies, falling back to
        // defaultRadius.
        int r = radius > 0 ? radius : perms.metaInt(p.getUUID(), "claim-radius", defaultRadius);
        // Limits to the "claims" meta count, which defaults to 2, and OPs are exempt from it.
        int limit = perms.metaInt(p.getUUID(), "claims", 2);
        if (claimsOf(p.getUUID()).size() >= limit && !Players.isOp(p)) {
            Players.fail(src, Cmd.lang().line("claim.limit"));
            return 0;
        }
        // createAround reports overlap by throwing IllegalStateException, which becomes the
        // claim.overlap message.
        try {
            Claim created = createAround(p, r);
            NexusHooks.INSTANCE.fireClaim(p, "create", NexusLocation.of(p));
            // The size in the message is r*2+1, for example "33" for radius 16, as claiminfo shows.
            Players.send(src, Cmd.lang().line("claim.created", "size", String.valueOf(r * 2 + 1), "id", created.id()));
            return 1;
        } catch (IllegalStateException ex) {
            Players.fail(src, Cmd.lang().line("claim.overlap"));
            return 0;
        }
    }

    // --- ProtectionService ---

    @Override
    public boolean canBuild(ServerPlayer player, ServerLevel level, BlockPos pos) {
        // When disabled, every position may be built on, including spawn.
        if (!enabled) return true;
        // 保护 Spawn 优先
        if (travel.isSpawnProtected(player, level, pos)) {
            Players.send(player, Cmd.lang().line("claim.denied", "owner", "Spawn"));
            return false;
        }
        Optional<Claim> claim = claimAt(level, pos);
        if (claim.isEmpty()) return true; // 荒野随便建
        if (isAllowed(player, claim.get())) return true;
        Players.send(player, Cmd.lang().line("claim.denied", "owner", ownerName(claim.get().owner())));
        return false;
    }

    @Override
    public boolean canInteract(ServerPlayer player, ServerLevel level, BlockPos pos) {
        // Interaction follows exactly the same rule as building.
        return canBuild(player, level, pos);
    }

    /**
     * Any one of these grants access: OP, owning the claim, being trusted on it, or holding the
     * bypass node.
     */
    private boolean isAllowed(ServerPlayer player, Claim claim) {
        return Players.isOp(player)
                || claim.owner().equals(player.getUUID())
                || claim.trusted().contains(player.getUUID())
                || perms.has(player, "talveto.protection.bypass");
    }

    @Override
    public Optional<Claim> claimAt(ServerLevel level, BlockPos pos) {
        // The world key is the dimension identifier string, the same form createAround stores, so
        // the comparisons in contains line up.
        String world = level.dimension().identifier().toString();
        // A linear scan that returns the first hit; claims made by createAround never overlap in
        // one world, so at most one of them matches.
        for (Claim c : claims) {
            if (c.contains(world, pos.getX(), pos.getZ())) return Optional.of(c);
        }
        return Optional.empty();
    }

    @Override
    public Claim createAround(ServerPlayer player, int radius) {
        BlockPos pos = player.blockPosition();
        String world = player.level().dimension().identifier().toString();
        // Builds an inclusive square 2r+1 blocks wide; a player at x=100 with r=16 gets minX 84
        // and maxX 116.
        int minX = pos.getX() - radius, maxX = pos.getX() + radius;
        int minZ = pos.getZ() - radius, maxZ = pos.getZ() + radius;

        // 与已有领地重叠则抛
        for (Claim c : claims) {
            // Claims in other dimensions never block creation.
            if (!c.world().equals(world)) continue;
            if (overlaps(minX, minZ, maxX, maxZ, c)) throw new IllegalStateException("overlap");
        }
        // The id is "c" plus the hex of claim count + 1 + the position hash; for example, a sum of
        // 255 gives "cff".
        Claim created = new Claim("c" + Integer.toHexString(claims.size() + 1 + pos.hashCode()),
                player.getUUID(), world, minX, minZ, maxX, maxZ, new LinkedHashSet<>());
        // The claim is added before save is called, so the file includes it as soon as
        // createAround returns.
        claims.add(created);
        save();
        return created;
    }

    private static boolean overlaps(int minX, int minZ, int maxX, int maxZ, Claim c) {
        // The bounds are inclusive, so shared edges count as overlap: an existing maxX of 116
        // blocks a new minX of 116, but not 117.
        return minX <= c.maxX() && maxX >= c.minX() && minZ <= c.maxZ() && maxZ >= c.minZ();
    }

    @Override
    public boolean abandon(ServerPlayer player, BlockPos pos) {
        Optional<Claim> claim = claimAt(player.level(), pos);
        if (claim.isEmpty()) return false;
        Claim c = claim.get();
        // Anyone other than the owner or an OP is refused, and nothing is removed.
        if (!c.owner().equals(player.getUUID()) && !Players.isOp(player)) return false;
        claims.remove(c);
        save();
        return true;
    }

    @Override
    public boolean trust(UUID owner, UUID trusted) {
        // The set ignores duplicates, so trusting the same player twice leaves one entry; a save
        // happens whenever the owner has at least one claim.
        boolean any = false;
        for (Claim c : claims) {
            if (c.owner().equals(owner)) {
                c.trusted().add(trusted);
                any = true;
            }
        }
        if (any) save();
        return any;
    }

    @Override
    public boolean untrust(UUID owner, UUID trusted) {
        // Mirrors trust: the player is removed from every claim of the owner, and the result is
        // true whenever the owner has at least one claim, even if the player was never trusted.
        boolean any = false;
        for (Claim c : claims) {
            if (c.owner().equals(owner)) {
                c.trusted().remove(trusted);
                any = true;
            }
        }
        if (any) save();
        return any;
    }

    @Override
    public List<Claim> claimsOf(UUID owner) {
        // Stream.toList returns an unmodifiable snapshot, so callers cannot change claims through
        // it.
        return claims.stream().filter(c -> c.owner().equals(owner)).toList();
    }

    private String ownerName(UUID id) {
        // Names come from the permission module's record of the last known name for the UUID.
        return perms.lastName(id);
    }
}
