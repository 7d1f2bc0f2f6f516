/*
 * Keeps a currency balance per player in memory and persists it to balances.json with each
 * player's last known name. Every change through deposit, withdraw or /eco set rewrites the whole
 * file via save and fires NexusHooks.fireBalance. Balances appear lazily: balance creates an entry
 * at the starting amount for any unseen player, and onJoin does this at login. The /balance (also
 * /bal and /money), /pay, /baltop and /eco give|take|set commands use the same EconomyService
 * methods other callers use, and clamp keeps stored values between 0 and max-balance.
 */
package dev.talveto.modules.economy;

import com.google.gson.JsonObject;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.DoubleArgumentType;

import dev.talveto.api.economy.EconomyService;
import dev.talveto.api.hook.NexusHooks;
import dev.talveto.core.command.Cmd;
import dev.talveto.core.config.SimpleToml;
import dev.talveto.core.data.JsonData;
import dev.talveto.core.mc.Players;
import dev.talveto.core.module.NexusModule;
import dev.talveto.modules.permission.PermissionModule;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.server.level.ServerPlayer;

/**
 * Economy module. Implements {@link EconomyService}; balances
 * persist to JSON.
 */
public final class EconomyModule implements NexusModule, EconomyService {
    /**
     * Used only through perms.lastName, when no name is cached for a balance holder.
     */
    private final PermissionModule perms;
    /**
     * Stays null until load runs, and save returns early while it is null.
     */
    private Path dataFile;

    private boolean enabled = true;
    /**
     * The amount a player gets the first time their balance is read.
     */
    private double starting = 1000.0;
    private String currencyName = "金币";
    private String symbol = "G";
    /**
     * /pay rejects amounts below this value.
     */
    private double minPay = 1.0;
    /**
     * clamp uses this as the upper bound, so a deposit beyond it is cut rather than refused; a
     * balance of 999,999,990 plus 100 is stored as 1,000,000,000.
     */
    private double maxBalance = 1_000_000_000.0;
    private int baltopSize = 10;

    /**
     * Insertion-ordered, so save writes players in the order they were first seen; top also reads
     * its entries from here.
     */
    private final Map<UUID, Double> balances = new LinkedHashMap<>();
    /**
     * Last known display name per player, refreshed on join and written next to the balance.
     */
    private final Map<UUID, String> names = new LinkedHashMap<>();

    public EconomyModule(PermissionModule perms) {
        this.perms = perms;
    }

    @Override
    public String id() {
        return "economy";
    }

    @Override
    public void load(Path root) {
        Path dir = root.resolve("economy");
        SimpleToml toml = SimpleToml.loadOrCreate(dir.resolve("economy.toml"),
                """
                enabled = true
                starting-balance = 1000.0
                currency-name = "金币"
                currency-symbol = "G"
                min-pay = 1.0
                max-balance = 1000000000.0
                baltop-size = 10
                # 新手礼包发放时附带的金币（0 则不加）
                starter-bonus = 0
                """);
        enabled = toml.getBool("enabled", true);
        starting = toml.getDouble("starting-balance", 1000.0);
        currencyName = toml.getString("currency-name", "金币");
        symbol = toml.getString("currency-symbol", "G");
        minPay = toml.getDouble("min-pay", 1.0);
        maxBalance = toml.getDouble("max-balance", 1_000_000_000.0);
        baltopSize = toml.getInt("baltop-size", 10);

        dataFile = dir.resolve("balances.json");
        // Clearing before reading makes a reload replace the data instead of merging with it.
        // Names are kept: those of players who joined since the last save are not in the file.
        balances.clear();
        JsonObject json = JsonData.loadObject(dataFile);
        for (var e : json.entrySet()) {
            // Malformed entries are skipped; a missing name is allowed and later falls back to
            // perms.lastName.
            try {
                UUID id = UUID.fromString(e.getKey());
                JsonObject o = e.getValue().getAsJsonObject();
                balances.put(id, o.get("balance").getAsDouble());
                if (o.has("name")) {
                    names.put(id, o.get("name").getAsString());
                }
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void save() {
        if (dataFile == null) {
            return;
        }
        JsonObject json = new JsonObject();
        for (var e : balances.entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("balance", e.getValue());
            o.addProperty("name", names.getOrDefault(e.getKey(), perms.lastName(e.getKey())));
            json.add(e.getKey().toString(), o);
        }
        JsonData.save(dataFile, json);
    }

    @Override
    public void onJoin(ServerPlayer player) {
        names.put(player.getUUID(), Players.name(player));
        // Called for its side effect: the player's starting balance is created on first join, so
        // they appear in baltop and in the file.
        balance(player.getUUID());
    }

    @Override
    public void registerCommands(CommandDispatcher<CommandSourceStack> dispatcher, CommandBuildContext ctx) {
        // With no argument this shows the sender's balance; with a player argument it shows that
        // player's balance, creating it at the starting amount if it did not exist.
        dispatcher.register(Commands.literal("balance").requires(s -> Cmd.check(s, "talveto.command.balance"))
                .executes(c -> Cmd.ok(c, "eco.balance", "amount", format(balance(Cmd.self(c).getUUID()))))
                .then(Commands.argument("player", EntityArgument.player())
                        .executes(c -> {
                            ServerPlayer p = EntityArgument.getPlayer(c, "player");
                            return Cmd.ok(c, "eco.other", "player", Players.name(p),
                                    "amount", format(balance(p.getUUID())));
                        })));
        // These redirects reuse the balance node, so balance must be registered before them. A
        // redirect skips the target's requirement and runs nothing without further input, so each
        // alias carries balance's own requirement and command.
        var balance = dispatcher.getRoot().getChild("balance");
        dispatcher.register(Commands.literal("bal").requires(balance.getRequirement())
                .executes(balance.getCommand()).redirect(balance));
        dispatcher.register(Commands.literal("money").requires(balance.getRequirement())
                .executes(balance.getCommand()).redirect(balance));

        dispatcher.register(Commands.literal("pay").requires(s -> Cmd.check(s, "talveto.command.pay"))
                .then(Commands.argument("player", EntityArgument.player())
                        .then(Commands.argument("amount", DoubleArgumentType.doubleArg(0.01))
                                .executes(c -> {
                                    ServerPlayer from = Cmd.self(c);
                                    ServerPlayer to = EntityArgument.getPlayer(c, "player");
                                    double amount = DoubleArgumentType.getDouble(c, "amount");
                                    if (amount < minPay) {
                                        return Cmd.fail(c, "eco.not-enough");
                                    }
                                    // transfer fails for self-payment, a disabled economy or
                                    // missing funds, and every one of these cases reports the same
                                    // message.
                                    if (!transfer(from.getUUID(), to.getUUID(), amount)) {
                                        return Cmd.fail(c, "eco.not-enough");
                                    }
                                    Players.send(to, Cmd.lang().line("eco.received",
                                            "player", Players.name(from), "amount", format(amount)));
                                    return Cmd.ok(c, "eco.paid", "player", Players.name(to),
                                            "amount", format(amount));
                                }))));

        dispatcher.register(Commands.literal("baltop").requires(s -> Cmd.check(s, "talveto.command.baltop"))
                .executes(c -> {
                    Cmd.ok(c, "eco.baltop-header");
                    // Ranks start at 1 and follow the order returned by top.
                    int i = 1;
                    for (TopEntry e : top(baltopSize)) {
                        Cmd.ok(c, "eco.baltop-line", "rank", String.valueOf(i++),
                                "player", e.lastName(), "amount", format(e.balance()));
                    }
                    return 1;
                }));

        dispatcher.register(Commands.literal("eco").requires(s -> Cmd.check(s, "talveto.command.eco"))
                .then(Commands.literal("give").then(Commands.argument("player", EntityArgument.player())
                        .then(Commands.argument("amount", DoubleArgumentType.doubleArg(0))
                                .executes(c -> {
                                    ServerPlayer p = EntityArgument.getPlayer(c, "player");
                                    double a = DoubleArgumentType.getDouble(c, "amount");
                                    // Goes through deposit, so the new balance is clamped to
                                    // max-balance and the file is saved; a disabled economy
                                    // refuses it.
                                    if (!deposit(p.getUUID(), a, "admin-give")) return Cmd.fail(c, "eco.disabled");
                                    return Cmd.ok(c, "eco.give", "player", Players.name(p), "amount", format(a));
                                }))))
                .then(Commands.literal("take").then(Commands.argument("player", EntityArgument.player())
                        .then(Commands.argument("amount", DoubleArgumentType.doubleArg(0))
                                .executes(c -> {
                                    ServerPlayer p = EntityArgument.getPlayer(c, "player");
                                    double a = DoubleArgumentType.getDouble(c, "amount");
                                    // withdraw leaves the balance unchanged when the player holds
                                    // less than the amount, and that is refused as /pay refuses it.
                                    if (!withdraw(p.getUUID(), a, "admin-take")) {
                                        return Cmd.fail(c, "eco.not-enough");
                                    }
                                    return Cmd.ok(c, "eco.take", "player", Players.name(p), "amount", format(a));
                                }))))
                .then(Commands.literal("set").then(Commands.argument("player", EntityArgument.player())
                        .then(Commands.argument("amount", DoubleArgumentType.doubleArg(0))
                                .executes(c -> {
                                    ServerPlayer p = EntityArgument.getPlayer(c, "player");
                                    double a = clamp(DoubleArgumentType.getDouble(c, "amount"));
                                    // Writes the clamped value straight into the map, without the
                                    // enabled check that deposit and withdraw apply.
                                    balances.put(p.getUUID(), a);
                                    save();
                                    NexusHooks.INSTANCE.fireBalance(p.getUUID(), a);
                                    return Cmd.ok(c, "eco.set", "player", Players.name(p), "amount", format(a));
                                })))));
    }

    // --- EconomyService ---

    @Override
    public boolean enabled() {
        return enabled;
    }

    @Override
    public double balance(UUID playerId) {
        // computeIfAbsent stores the starting amount for an unknown player, so even a plain read
        // adds an entry that save will persist.
        return balances.computeIfAbsent(playerId, id -> starting);
    }

    @Override
    public boolean has(UUID playerId, double amount) {
        // The 1e-6 tolerance absorbs floating-point error: a balance computed as
        // 10.299999999999999 still covers 10.3.
        return balance(playerId) + 1e-6 >= amount;
    }

    @Override
    public boolean deposit(UUID playerId, double amount, String reason) {
        if (!enabled || amount < 0) {
            return false;
        }
        // Negative amounts are refused above, and the sum is clamped so it never exceeds
        // maxBalance.
        double next = clamp(balance(playerId) + amount);
        balances.put(playerId, next);
        save();
        NexusHooks.INSTANCE.fireBalance(playerId, next);
        return true;
    }

    @Override
    public boolean withdraw(UUID playerId, double amount, String reason) {
        if (!enabled || amount < 0 || !has(playerId, amount)) {
            return false;
        }
        // Because has allows the balance to be up to 1e-6 short, the difference can dip just below
        // zero, and clamp then stores 0.
        double next = clamp(balance(playerId) - amount);
        balances.put(playerId, next);
        save();
        NexusHooks.INSTANCE.fireBalance(playerId, next);
        return true;
    }

    @Override
    public boolean transfer(UUID from, UUID to, double amount) {
        if (from.equals(to) || amount <= 0 || !enabled) {
            return false;
        }
        // Withdrawing first means nothing is credited unless the payer had the funds. The deposit
        // cannot fail here because the enabled flag and a positive amount were already checked,
        // though the recipient's total is still clamped to maxBalance.
        if (!withdraw(from, amount, "pay")) {
            return false;
        }
        deposit(to, amount, "pay");
        return true;
    }

    @Override
    public String format(double amount) {
        // Whole numbers print without decimals and others with two: 1500.0 gives "1500 G" and 12.5
        // gives "12.50 G". Locale.ROOT keeps '.' as the decimal separator.
        String num = amount == Math.rint(amount)
                ? String.format(Locale.ROOT, "%.0f", amount)
                : String.format(Locale.ROOT, "%.2f", amount);
        return num + " " + symbol;
    }

    @Override
    public String currencyName() {
        return currencyName;
    }

    @Override
    public List<TopEntry> top(int limit) {
        // Collects every stored balance, sorts it highest first and cuts it to limit; with limit
        // 10 and 25 entries, the first 10 are returned.
        List<TopEntry> list = new ArrayList<>();
        for (var e : balances.entrySet()) {
            list.add(new TopEntry(e.getKey(), names.getOrDefault(e.getKey(), perms.lastName(e.getKey())), e.getValue()));
        }
        list.sort(Comparator.comparingDouble(TopEntry::balance).reversed());
        if (list.size() > limit) {
            return list.subList(0, limit);
        }
        return list;
    }

    private double clamp(double v) {
        // With maxBalance 1e9, -5 becomes 0 and 2e9 becomes 1e9.
        return Math.max(0, Math.min(maxBalance, v));
    }
}
