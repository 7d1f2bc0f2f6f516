/*
 * Keeps permission groups loaded from a TOML file and per-player overrides stored in JSON, and
 * answers permission, group, prefix, suffix and integer meta queries from them. load must run
 * first: it sets both file paths, rebuilds the group table (adding an empty default group if the
 * config lacks one) and reloads users, while save writes only the users back. Every query goes
 * through user(), which creates a default record for any unseen UUID, and then through
 * collectGroups, which walks the primary group's inheritance chain and appends the default group.
 * The /perm command tree, also reachable as /rank and /p, edits users through the same public
 * methods and saves after each change.
 */
package dev.talveto.modules.permission;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;

import dev.talveto.api.permission.PermissionService;
import dev.talveto.core.command.Cmd;
import dev.talveto.core.config.SimpleToml;
import dev.talveto.core.data.JsonData;
import dev.talveto.core.mc.Players;
import dev.talveto.core.module.NexusModule;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.server.level.ServerPlayer;

/** Built-in group + node permissions, implementing {@link PermissionService}. */
public final class PermissionModule implements NexusModule, PermissionService {

    /**
     * Path of groups.toml; it is set by load and never written back by save.
     */
    private Path groupsFile;
    /**
     * Stays null until load runs, which is what makes save a no-op before then.
     */
    private Path usersFile;
    private String defaultGroup = "default";
    private boolean opHasStar = true;
    /**
     * Returned by every has() overload that receives a null player, so console and other
     * non-player sources pass or fail all checks together.
     */
    private boolean consoleIsAdmin = true;

    /**
     * Overrides the two defaults above; the has() overloads read the fields on each check, so a
     * change applies at once.
     */
    public void setCoreFlags(boolean opHasStar, boolean consoleIsAdmin) {
        this.opHasStar = opHasStar;
        this.consoleIsAdmin = consoleIsAdmin;
    }

    /**
     * Keyed by lowercased group name; a LinkedHashMap keeps the config order, which is the order
     * the groups subcommand lists.
     */
    private final Map<String, Group> groups = new LinkedHashMap<>();
    /**
     * Every UUID ever queried ends up here, because user() inserts missing entries, so save
     * persists all of them.
     */
    private final Map<UUID, User> users = new LinkedHashMap<>();

    /** A permission group. Nodes support {@code *} and trailing {@code *} wildcards. */
    private record Group(String name, int weight, String prefix, String suffix,
                         List<String> inherit, Set<String> permissions, Map<String, Integer> meta) {
        /**
         * Builds a group from one parsed TOML table and falls back on missing keys: weight 0,
         * empty prefix and suffix, and empty inherit, permission and meta collections.
         */
        static Group from(String name, Map<String, Object> raw) {
            // A weight that is not a Number, such as a quoted string, is treated as 0 rather than
            // parsed.
            int weight = raw.get("weight") instanceof Number n ? n.intValue() : 0;
            String prefix = String.valueOf(raw.getOrDefault("prefix", ""));
            String suffix = String.valueOf(raw.getOrDefault("suffix", ""));
            List<String> inherit = new ArrayList<>();
            Object inh = raw.get("inherit");
            // Any element type is accepted and turned into a string, so a bare number in inherit
            // becomes a group name such as "5"; names are lowercased to match the group keys.
            if (inh instanceof List<?> list) for (Object o : list) inherit.add(String.valueOf(o).toLowerCase(Locale.ROOT));
            Set<String> perms = new LinkedHashSet<>();
            Object p = raw.get("permissions");
            if (p instanceof List<?> list) for (Object o : list) perms.add(String.valueOf(o));
            Map<String, Integer> meta = new LinkedHashMap<>();
            Object m = raw.get("meta");
            if (m instanceof Map<?, ?> map) {
                for (var e : map.entrySet()) {
                    // Meta entries whose value is not a Number are dropped, so metaInt never sees
                    // them and returns its fallback or a lower-weight group's value.
                    if (e.getValue() instanceof Number num) meta.put(String.valueOf(e.getKey()), num.intValue());
                }
            }
            return new Group(name, weight, prefix, suffix, inherit, perms, meta);
        }
    }

    /**
     * Mutable per-player record; name, group and permissions change in place through user(), and a
     * null prefix or suffix means no personal override.
     */
    private static final class User {
        final UUID id;
        String name;
        String group;
        final Set<String> permissions;
        String prefix, suffix;

        User(UUID id, String name, String group, Set<String> permissions, String prefix, String suffix) {
            this.id = id;
            this.name = name;
            this.group = group;
            this.permissions = permissions;
            this.prefix = prefix;
            this.suffix = suffix;
        }

        /**
         * Writes prefix and suffix only when set, so a user without an override round-trips
         * through from() back to null.
         */
        JsonObject toJson() {
            JsonObject o = new JsonObject();
            o.addProperty("name", name);
            o.addProperty("group", group);
            JsonArray arr = new JsonArray();
            for (String p : permissions) arr.add(p);
            o.add("permissions", arr);
            if (prefix != null) o.addProperty("prefix", prefix);
            if (suffix != null) o.addProperty("suffix", suffix);
            return o;
        }

        /**
         * Reads one users.json entry; each missing field gets a default, "Unknown" for the name
         * and "default" for the group.
         */
        static User from(UUID id, JsonObject o) {
            Set<String> perms = new LinkedHashSet<>();
            if (o.has("permissions")) {
                for (JsonElement e : o.getAsJsonArray("permissions")) perms.add(e.getAsString());
            }
            return new User(id,
                    o.has("name") ? o.get("name").getAsString() : "Unknown",
                    o.has("group") ? o.get("group").getAsString() : "default",
                    perms,
                    o.has("prefix") ? o.get("prefix").getAsString() : null,
                    o.has("suffix") ? o.get("suffix").getAsString() : null);
        }
    }

    @Override
    public String id() {
        return "permissions";
    }

    @Override
    public void load(Path root) {
        Path dir = root.resolve("permissions");
        this.groupsFile = dir.resolve("groups.toml");
        this.usersFile = dir.resolve("users.json");
        // The embedded DEFAULT_FILE text is passed along as the content to use when groups.toml
        // does not yet exist.
        SimpleToml toml = SimpleToml.loadOrCreate(groupsFile, DEFAULT_FILE);
        this.defaultGroup = toml.getString("default-group", "default").toLowerCase(Locale.ROOT);

        // Clearing first makes load a full reload: groups removed from the file disappear instead
        // of lingering from an earlier call.
        groups.clear();
        Map<String, Object> table = toml.getTable("groups");
        for (var e : table.entrySet()) {
            if (e.getValue() instanceof Map<?, ?> raw) {
                @SuppressWarnings("unchecked")
                Map<String, Object> g = (Map<String, Object>) raw;
                // The map key is lowercased while the record keeps the name as written, so a
                // section written as [groups.VIP] is found under "vip".
                groups.put(e.getKey().toLowerCase(Locale.ROOT), Group.from(e.getKey(), g));
            }
        }
        // Guarantees the group that collectGroups always appends exists, even if the config omits
        // it; the added group grants nothing and has no meta.
        if (!groups.containsKey(defaultGroup)) {
            groups.put(defaultGroup, new Group(defaultGroup, 0, "", "", List.of(),
                    Set.of(), Map.of()));
        }

        users.clear();
        JsonObject json = JsonData.loadObject(usersFile);
        for (var e : json.entrySet()) {
            // A key that is not a UUID, or a value that is not an object, makes this entry throw;
            // it is skipped and the remaining users still load.
            try {
                UUID id = UUID.fromString(e.getKey());
                users.put(id, User.from(id, e.getValue().getAsJsonObject()));
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void save() {
        // Prevents writing to a null path when save is called before load.
        if (usersFile == null) return;
        JsonObject json = new JsonObject();
        for (User u : users.values()) json.add(u.id.toString(), u.toJson());
        JsonData.save(usersFile, json);
    }

    @Override
    public void registerCommands(CommandDispatcher<CommandSourceStack> dispatcher, CommandBuildContext ctx) {
        // Only sources that pass the talveto.command.perm check see the whole tree, including
        // the groups listing.
        var perm = Commands.literal("perm")
                .requires(s -> Cmd.check(s, "talveto.command.perm"))
                .then(Commands.literal("user")
                        .then(Commands.argument("player", EntityArgument.player())
                                .then(Commands.literal("info").executes(c -> {
                                    ServerPlayer p = EntityArgument.getPlayer(c, "player");
                                    return Cmd.ok(c, "perm.user-info",
                                            "player", Players.name(p),
                                            "group", primaryGroup(p.getUUID()),
                                            "prefix", prefix(p.getUUID()));
                                }))
                                .then(Commands.literal("group").then(Commands.argument("group", StringArgumentType.word())
                                        .executes(c -> {
                                            ServerPlayer p = EntityArgument.getPlayer(c, "player");
                                            String g = StringArgumentType.getString(c, "group").toLowerCase(Locale.ROOT);
                                            // Membership is checked against the lowercased key, so
                                            // an unknown group is refused before the user record
                                            // is changed or saved.
                                            if (!groups.containsKey(g)) return Cmd.fail(c, "perm.unknown-group", "group", g);
                                            setGroup(p.getUUID(), g);
                                            // Records the player's current name alongside the
                                            // change, so the saved entry stays readable.
                                            rememberName(p);
                                            save();
                                            return Cmd.ok(c, "perm.user-set", "player", Players.name(p), "group", g);
                                        })))
                                .then(Commands.literal("add").then(Commands.argument("node", StringArgumentType.greedyString())
                                        .executes(c -> {
                                            ServerPlayer p = EntityArgument.getPlayer(c, "player");
                                            String node = StringArgumentType.getString(c, "node");
                                            addUserPermission(p.getUUID(), node);
                                            rememberName(p);
                                            save();
                                            return Cmd.ok(c, "perm.added", "player", Players.name(p), "node", node);
                                        })))
                                .then(Commands.literal("remove").then(Commands.argument("node", StringArgumentType.greedyString())
                                        .executes(c -> {
                                            ServerPlayer p = EntityArgument.getPlayer(c, "player");
                                            String node = StringArgumentType.getString(c, "node");
                                            removeUserPermission(p.getUUID(), node);
                                            save();
                                            return Cmd.ok(c, "perm.removed", "player", Players.name(p), "node", node);
                                        })))))
                .then(Commands.literal("groups").executes(c -> Cmd.text(c,
                        "&e权限组: &f" + String.join(", ", groups.keySet()))));
        // The registered root node is kept so the two aliases can redirect into the same
        // subcommand tree instead of duplicating it; a redirect skips the target's requirement, so
        // each alias carries it too.
        var permNode = dispatcher.register(perm);
        dispatcher.register(Commands.literal("rank").requires(permNode.getRequirement()).redirect(permNode));
        dispatcher.register(Commands.literal("p").requires(permNode.getRequirement()).redirect(permNode));
    }

    @Override
    public void onJoin(ServerPlayer player) {
        // Refreshing the name also creates the record, since user() inserts missing entries; the
        // next line then finds it already present. Saving keeps the name across a reload.
        rememberName(player);
        user(player.getUUID());
        save();
    }

    public void rememberName(ServerPlayer player) {
        user(player.getUUID()).name = Players.name(player);
    }

    /**
     * Lookup that never returns null: an unknown id gets a record named "Unknown" in the current
     * defaultGroup with an empty node set.
     */
    private User user(UUID id) {
        return users.computeIfAbsent(id, k -> new User(k, "Unknown", defaultGroup,
                new LinkedHashSet<>(), null, null));
    }

    // ---------------- query API ----------------

    @Override
    public boolean has(ServerPlayer player, String node) {
        // A null player is treated like a console source and takes the console flag rather than
        // any stored permissions.
        if (player == null) return consoleIsAdmin;
        // When enabled, operators pass every node without the stored user or group data being
        // consulted.
        if (opHasStar && Players.isOp(player)) return true;
        return has(player.getUUID(), node);
    }

    @Override
    public boolean has(CommandSourceStack source, String node) {
        ServerPlayer player = source.getPlayer();
        // getPlayer is null for non-player sources such as the console, which fall to the console
        // flag here.
        if (player == null) return consoleIsAdmin;
        return has(player, node);
    }

    @Override
    public boolean has(UUID playerId, String node) {
        // Personal nodes are checked before any group, but only grant, so no entry in them can
        // take away a group permission.
        User u = user(playerId);
        if (matches(u.permissions, node)) return true;
        for (String gName : collectGroups(u.group)) {
            Group g = groups.get(gName);
            if (g != null && matches(g.permissions, node)) return true;
        }
        return false;
    }

    private static boolean matches(Set<String> nodes, String want) {
        // A lone "*" grants everything; otherwise an exact match ends the check without scanning
        // for wildcards.
        if (nodes.contains("*") || nodes.contains(want)) return true;
        for (String n : nodes) {
            // A trailing star matches by prefix: "talveto.command.*" is cut to
            // "talveto.command." and so matches "talveto.command.fly", while "foo*" would also
            // match "foobar".
            if (n.endsWith("*") && want.startsWith(n.substring(0, n.length() - 1))) return true;
        }
        return false;
    }

    /**
     * Order matters to callers that compare weights: the primary group comes first, then its
     * inheritance depth-first, with the default group last if not already reached.
     */
    private List<String> collectGroups(String primary) {
        List<String> out = new ArrayList<>();
        walk(primary, out, 0);
        // Every user effectively inherits the default group even when no inherit list names it.
        if (!out.contains(defaultGroup)) out.add(defaultGroup);
        return out;
    }

    private void walk(String name, List<String> out, int depth) {
        // The contains test stops cycles and repeats, and the depth limit stops the walk after
        // nine levels, depths 0 through 8.
        if (name == null || depth > 8 || out.contains(name)) return;
        out.add(name);
        Group g = groups.get(name);
        if (g != null) for (String inh : g.inherit()) walk(inh, out, depth + 1);
    }

    @Override
    public void addUserPermission(UUID playerId, String node) {
        user(playerId).permissions.add(node);
    }

    @Override
    public void removeUserPermission(UUID playerId, String node) {
        user(playerId).permissions.remove(node);
    }

    @Override
    public void setGroup(UUID playerId, String group) {
        // The name is lowercased but not checked against the loaded groups; an unknown name still
        // resolves, contributing only the default group.
        user(playerId).group = group.toLowerCase(Locale.ROOT);
    }

    @Override
    public String primaryGroup(UUID playerId) {
        return user(playerId).group;
    }

    @Override
    public Set<String> groups(UUID playerId) {
        // Returns a fresh copy, so callers changing the set do not affect stored data.
        return new LinkedHashSet<>(collectGroups(user(playerId).group));
    }

    @Override
    public int metaInt(UUID playerId, String key, int fallback) {
        // Highest-weight group wins for meta values.
        int best = fallback;
        // Starting below any real weight lets the first group that defines the key win even with a
        // negative weight.
        int bestWeight = Integer.MIN_VALUE;
        for (String gName : collectGroups(user(playerId).group)) {
            Group g = groups.get(gName);
            if (g == null || !g.meta().containsKey(key)) continue;
            // Using >= lets a later group in walk order win ties; for a vip user the order is
            // [vip, default], vip's weight 50 beats default's 0, so homes resolves to 8.
            if (g.weight() >= bestWeight) {
                bestWeight = g.weight();
                best = g.meta().get(key);
            }
        }
        return best;
    }

    @Override
    public String prefix(UUID playerId) {
        User u = user(playerId);
        if (u.prefix != null) return u.prefix;
        // Unlike metaInt, every existing group competes, including one with an empty prefix, so a
        // heavier group with prefix "" wins over a lighter one.
        int bestWeight = Integer.MIN_VALUE;
        String best = "";
        for (String gName : collectGroups(u.group)) {
            Group g = groups.get(gName);
            if (g != null && g.weight() >= bestWeight) {
                bestWeight = g.weight();
                best = g.prefix();
            }
        }
        return best;
    }

    @Override
    public String suffix(UUID playerId) {
        User u = user(playerId);
        // A personal suffix always wins; otherwise the weight comparison below mirrors prefix
        // exactly.
        if (u.suffix != null) return u.suffix;
        int bestWeight = Integer.MIN_VALUE;
        String best = "";
        for (String gName : collectGroups(u.group)) {
            Group g = groups.get(gName);
            if (g != null && g.weight() >= bestWeight) {
                bestWeight = g.weight();
                best = g.suffix();
            }
        }
        return best;
    }

    @Override
    public boolean inGroup(UUID playerId, String group) {
        // The argument is lowercased to match the stored keys, and inherited groups and the
        // default group count as membership.
        return collectGroups(user(playerId).group).contains(group.toLowerCase(Locale.ROOT));
    }

    /**
     * Creates a record for an unseen id just like the query methods, returning "Unknown" until a
     * name is remembered.
     */
    public String lastName(UUID id) {
        return user(id).name;
    }

    /**
     * The reverse of lastName: the id whose remembered name matches, ignoring case, or null when no
     * record carries that name.
     */
    public UUID idOf(String name) {
        return users.values().stream().filter(u -> u.name.equalsIgnoreCase(name)).map(u -> u.id)
                .findFirst().orElse(null);
    }

    /**
     * Content used when groups.toml is created; here the vip group inherits default, while admin
     * inherits nothing and relies on "*" and the always-added default group.
     */
    private static final String DEFAULT_FILE = """
            # 权限组。节点支持 * 与 talveto.command.* 通配。
            # OP 默认拥有全部权限（见 core/general.toml 的 op-has-star）。
            default-group = "default"

            [groups.default]
            weight = 0
            prefix = "&7[玩家] "
            suffix = ""
            permissions = [
              "talveto.command.spawn",
              "talveto.command.home",
              "talveto.command.sethome",
              "talveto.command.delhome",
              "talveto.command.homes",
              "talveto.command.tpa",
              "talveto.command.tpahere",
              "talveto.command.tpaccept",
              "talveto.command.tpdeny",
              "talveto.command.back",
              "talveto.command.rtp",
              "talveto.command.warp",
              "talveto.command.warps",
              "talveto.command.balance",
              "talveto.command.pay",
              "talveto.command.baltop",
              "talveto.command.kit",
              "talveto.command.kits",
              "talveto.command.msg",
              "talveto.command.r",
              "talveto.command.rules",
              "talveto.command.afk",
              "talveto.command.claim",
              "talveto.command.unclaim",
              "talveto.command.trust",
              "talveto.command.untrust",
              "talveto.command.claiminfo",
              "talveto.command.suicide",
              "talveto.command.list"
            ]

            [groups.default.meta]
            homes = 3
            claims = 2
            claim-radius = 16

            [groups.vip]
            weight = 50
            prefix = "&a[VIP] "
            suffix = ""
            inherit = ["default"]
            permissions = [
              "talveto.command.fly",
              "talveto.command.workbench",
              "talveto.command.enderchest",
              "talveto.kit.vip"
            ]

            [groups.vip.meta]
            homes = 8
            claims = 6
            claim-radius = 24

            [groups.admin]
            weight = 1000
            prefix = "&c[管理] "
            suffix = ""
            permissions = ["*"]

            [groups.admin.meta]
            homes = 50
            claims = 50
            claim-radius = 64
            """;
}
