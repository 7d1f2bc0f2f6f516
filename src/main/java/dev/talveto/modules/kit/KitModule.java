/*
 * Loads kit definitions and per-player claim times from the kits folder, then hands kits out
 * through the kit command, the service give method, and a one-time grant on first join. give is
 * the single path that checks enablement, existence, permission and cooldown, turns each item spec
 * into a stack, records the claim time and saves at once. The kits map, the cooldown map and the
 * first-join set are shared state that load fills and save writes back, so load must run before
 * save has a file to write to.
 */
package dev.talveto.modules.kit;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;

import dev.talveto.api.kit.KitService;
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
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Prediction;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** 礼包 + 冷却。物品格式为 "命名空间:物品:数量"，数量可省略（默认 1）。 */
public final class KitModule implements NexusModule, KitService {

    /**
     * Used to check a kit's own permission both in give and when deciding which first-join kits to
     * grant.
     */
    private final PermissionModule perms;
    private boolean enabled = true;
    /**
     * Keyed by lowercase kit name and kept in file order, which is the order kitNames lists them
     * and onJoin grants them.
     */
    private final Map<String, Kit> kits = new LinkedHashMap<>();
    // 冷却：playerUuid:kit -> 上次领取毫秒
    private final Map<String, Long> used = new LinkedHashMap<>();
    /**
     * Players who have already had their first-join pass, persisted to first-join.json next to the
     * cooldown file.
     */
    private final Set<UUID> firstJoinGiven = ConcurrentHashMap.newKeySet();
    /**
     * Stays null until load runs; save checks it and does nothing before then.
     */
    private Path cooldownFile;

    public KitModule(PermissionModule perms) { this.perms = perms; }

    @Override public String id() { return "kits"; }

    @Override
    public void load(Path root) {
        // The default text is only used when the file does not exist yet, seeding a starter kit
        // granted on first join and a permission-gated vip kit.
        SimpleToml toml = SimpleToml.loadOrCreate(root.resolve("kits/kits.toml"),
                "enabled = true\n\n"
                        + "[kits.starter]\n"
                        + "delay-seconds = 86400\n"
                        + "first-join = true\n"
                        + "permission = \"talveto.command.kit\"\n"
                        + "items = [\n"
                        + "  \"minecraft:bread:16\",\n"
                        + "  \"minecraft:wooden_sword:1\",\n"
                        + "  \"minecraft:wooden_pickaxe:1\",\n"
                        + "  \"minecraft:wooden_axe:1\",\n"
                        + "  \"minecraft:torch:16\"\n"
                        + "]\n\n"
                        + "[kits.vip]\n"
                        + "delay-seconds = 86400\n"
                        + "first-join = false\n"
                        + "permission = \"talveto.kit.vip\"\n"
                        + "items = [\n"
                        + "  \"minecraft:cooked_beef:32\",\n"
                        + "  \"minecraft:iron_sword:1\",\n"
                        + "  \"minecraft:iron_pickaxe:1\",\n"
                        + "  \"minecraft:golden_apple:2\"\n"
                        + "]\n");
        this.enabled = toml.getBool("enabled", true);
        kits.clear();
        Map<String, Object> table = toml.getTable("kits");
        for (Map.Entry<String, Object> e : table.entrySet()) {
            // Entries under kits that are not tables are skipped silently.
            if (!(e.getValue() instanceof Map<?, ?> raw)) continue;
            @SuppressWarnings("unchecked") Map<String, Object> k = (Map<String, Object>) raw;
            // Missing or non-numeric values fall back: delay to 86400 seconds (one day),
            // first-join to false unless the value is exactly true, and permission to the basic
            // kit permission; non-string items are kept via String.valueOf.
            int delay = k.get("delay-seconds") instanceof Number n ? n.intValue() : 86400;
            boolean first = k.get("first-join") instanceof Boolean b && b;
            String perm = String.valueOf(k.getOrDefault("permission", "talveto.command.kit"));
            List<String> items = new ArrayList<>();
            if (k.get("items") instanceof List<?> list) {
                for (Object o : list) items.add(String.valueOf(o));
            }
            // Names are lowercased, so two tables that differ only in case collapse into one and
            // the later one wins.
            kits.put(e.getKey().toLowerCase(Locale.ROOT),
                    new Kit(e.getKey().toLowerCase(Locale.ROOT), delay, first, perm, items));
        }
        cooldownFile = root.resolve("kits/cooldowns.json");
        used.clear();
        JsonObject json = JsonData.loadObject(cooldownFile);
        // Each key is playerUuid:kitname and each value is the last claim time in epoch
        // milliseconds; non-primitive values are dropped.
        for (Map.Entry<String, JsonElement> e : json.entrySet()) {
            if (e.getValue().isJsonPrimitive()) used.put(e.getKey(), e.getValue().getAsLong());
        }
        firstJoinGiven.clear();
        JsonObject given = JsonData.loadObject(root.resolve("kits/first-join.json"));
        for (Map.Entry<String, JsonElement> e : given.entrySet()) {
            // Only keys that parse as UUIDs are kept; anything else is ignored.
            try { firstJoinGiven.add(UUID.fromString(e.getKey())); } catch (Exception ignored) { }
        }
    }

    @Override
    public void save() {
        if (cooldownFile == null) return;
        JsonObject json = new JsonObject();
        // Both files are rewritten in full from memory on every call, so changes made on disk
        // since load are overwritten.
        used.forEach(json::addProperty);
        JsonData.save(cooldownFile, json);
        JsonObject given = new JsonObject();
        for (UUID id : firstJoinGiven) given.addProperty(id.toString(), true);
        JsonData.save(cooldownFile.resolveSibling("first-join.json"), given);
    }

    /** 首次加入给所有 first-join 礼包（需要权限），每人只给一次。 */
    @Override
    public void onJoin(ServerPlayer player) {
        // Nothing is marked while the module is disabled, so those players still get their grant
        // once it is enabled. The player is marked and saved before any kit is handed out. Kits
        // they lack permission for are skipped and are not offered again on later joins, and each
        // grant goes through give, so it also starts that kit's cooldown.
        if (!enabled || firstJoinGiven.contains(player.getUUID())) return;
        firstJoinGiven.add(player.getUUID());
        save();
        for (Kit kit : kits.values()) {
            if (kit.firstJoin && perms.has(player, kit.permission)) give(player, kit.name);
        }
    }

    @Override
    public void registerCommands(CommandDispatcher<CommandSourceStack> dispatcher, CommandBuildContext ctx) {
        dispatcher.register(Commands.literal("kit")
                .requires(s -> Cmd.check(s, "talveto.command.kit"))
                .then(Commands.argument("name", StringArgumentType.word())
                        .executes(c -> {
                            String name = Cmd.word(c, "name");
                            Optional<String> err = give(Cmd.self(c), name);
                            if (err.isPresent()) {
                                // give reports a cooldown as cd: followed by whole seconds left,
                                // so cd:3600 becomes the kit.cooldown message with sec=3600; any
                                // other error is already a message key.
                                if (err.get().startsWith("cd:")) {
                                    return Cmd.fail(c, "kit.cooldown",
                                            "sec", err.get().substring(3));
                                }
                                return Cmd.fail(c, err.get());
                            }
                            return Cmd.ok(c, "kit.given", "kit", name);
                        })));
        // Lists every loaded kit name, whatever the caller's per-kit permissions.
        dispatcher.register(Commands.literal("kits")
                .requires(s -> Cmd.check(s, "talveto.command.kits"))
                .executes(c -> Cmd.ok(c, "kit.list",
                        "list", String.join(", ", kitNames()))));
    }

    @Override public Set<String> kitNames() { return kits.keySet(); }

    @Override
    public Optional<String> give(ServerPlayer player, String kitName) {
        // A disabled module answers kit.unknown, the same as a missing kit.
        if (!enabled) return Optional.of("kit.unknown");
        Kit kit = kits.get(kitName.toLowerCase(Locale.ROOT));
        if (kit == null) return Optional.of("kit.unknown");
        if (!perms.has(player, kit.permission)) return Optional.of("no-permission");
        long remain = remainingCooldown(player.getUUID(), kit.name);
        // Operators skip the cooldown but still pass the permission check above, and their claim
        // still resets the timer.
        if (remain > 0 && !Players.isOp(player)) return Optional.of("cd:" + remain);
        for (String spec : kit.items) {
            ItemStack stack = parse(spec);
            // Specs that do not parse yield an empty stack and are skipped; anything that does not
            // fit in the inventory is dropped at the player.
            if (!stack.isEmpty() && !player.addItem(stack)) {
                player.drop(stack, false, Prediction.SERVER_ONLY);
            }
        }
        // Recorded after the items are handed out and saved immediately, so the cooldown survives
        // restarts.
        used.put(player.getUUID() + ":" + kit.name, System.currentTimeMillis());
        save();
        return Optional.empty();
    }

    @Override
    public long remainingCooldown(UUID playerId, String kit) {
        Kit k = kits.get(kit.toLowerCase(Locale.ROOT));
        if (k == null) return 0;
        Long last = used.get(playerId + ":" + k.name);
        if (last == null) return 0;
        // Example: with delay 86400 and a claim 1000 ms ago, 86399000 ms remain, reported as 86399
        // seconds; the division truncates, so less than one second left reports 0 and the kit can
        // be claimed.
        long remain = (last + k.delaySeconds * 1000L) - System.currentTimeMillis();
        return remain > 0 ? remain / 1000 : 0;
    }

    private static ItemStack parse(String spec) {
        // For minecraft:bread:16 the parts give id minecraft:bread and count 16; a missing or
        // non-numeric count becomes 1, and zero or negative counts are raised to 1 below.
        String[] p = spec.split(":");
        if (p.length < 2) return ItemStack.EMPTY;
        String id = p[0] + ":" + p[1];
        int count = p.length >= 3 ? parseInt(p[2], 1) : 1;
        // Identifier.parse can throw on a malformed id; any failure here yields an empty stack
        // instead of an error.
        try {
            Identifier ident = Identifier.parse(id);
            Item item = BuiltInRegistries.ITEM.getValue(ident);
            if (item == null) return ItemStack.EMPTY;
            return new ItemStack(item, Math.max(1, count));
        } catch (Exception e) {
            return ItemStack.EMPTY;
        }
    }
    /**
     * Returns d when s is not a valid int.
     */
    private static int parseInt(String s, int d) {
        try { return Integer.parseInt(s); } catch (NumberFormatException e) { return d; }
    }

    /**
     * name is the lowercase map key and is also part of the cooldown keys; delaySeconds is
     * multiplied by a long in remainingCooldown, so the millisecond value cannot overflow an int.
     */
    private record Kit(String name, int delaySeconds, boolean firstJoin, String permission, List<String> items) { }
}
