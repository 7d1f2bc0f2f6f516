/*
 * Runs the social features from one module. load reads four TOML files, each created with defaults
 * when absent, into fields. The join and quit hooks set up and clear per-player activity state and
 * send the chat MOTD, join/quit notices and tab list. onTick drives timed announcements, AFK
 * detection and tab refreshes. The lastActive and afk maps, keyed by player UUID, are shared by
 * onTick, the /afk command and markActive, and nothing is persisted.
 */
package dev.talveto.modules.social;

import com.mojang.brigadier.CommandDispatcher;

import dev.talveto.core.command.Cmd;
import dev.talveto.core.config.SimpleToml;
import dev.talveto.core.mc.Players;
import dev.talveto.core.module.NexusModule;
import dev.talveto.core.text.Texts;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundTabListPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * 社交模块：全局公告、自定义加入/退出公告、在线玩家列表（TAB）、AFK 标记、MOTD 与规则。
 */
public final class SocialModule implements NexusModule {

    private boolean announceEnabled = true;
    /**
     * Interval in seconds; onTick multiplies it by 20 to compare against a tick counter, so 300
     * means a broadcast every 6000 ticks.
     */
    private int announceInterval = 300;
    private String announcePrefix = "&6[提示] &r";
    private List<String> announces = new ArrayList<>();
    /**
     * Next message position, taken modulo the list size so messages cycle in order; load resets it
     * and announceTicks to zero.
     */
    private int announceIndex;
    private int announceTicks;

    private boolean afkEnabled = true;
    private int idleSeconds = 300;
    private boolean afkBroadcast = true;
    /**
     * Last activity time in epoch milliseconds; /afk stores 0 here to make a player read as idle.
     */
    private final Map<UUID, Long> lastActive = new ConcurrentHashMap<>();
    /**
     * Current AFK flag per player; notices are only broadcast when this value flips, so they don't
     * repeat every tick.
     */
    private final Map<UUID, Boolean> afk = new ConcurrentHashMap<>();

    private boolean motdEnabled = true;
    private boolean sendChatMotd = true;
    private List<String> motdLines = new ArrayList<>();
    private String tabHeader = "&aTalveTo 服务器";
    private String tabFooter = "&7在线 {online}/{max}";
    private boolean customJoinQuit = true;
    private List<String> rules = new ArrayList<>();

    @Override
    public String id() {
        return "social";
    }

    @Override
    public void load(Path root) {
        // Each loadOrCreate call carries the text written when the file is absent, and the getter
        // fallbacks match those defaults.
        SimpleToml a = SimpleToml.loadOrCreate(root.resolve("announcements/announcements.toml"),
                """
                enabled = true
                interval-seconds = 300
                prefix = "&6[提示] &r"
                messages = [
                  "&e欢迎来到本服！输入 &a/rules &e查看规则，&a/kit starter &e领取新手礼包。",
                  "&e设置家：&a/sethome &e 回家：&a/home &e 请求传送：&a/tpa 玩家名",
                  "&e查看余额：&a/balance &e 转账：&a/pay 玩家 金额",
                  "&e圈地保护建筑：站在房子旁输入 &a/claim"
                ]
                """);
        announceEnabled = a.getBool("enabled", true);
        announceInterval = a.getInt("interval-seconds", 300);
        announcePrefix = a.getString("prefix", announcePrefix);
        announces = a.getStringList("messages");
        announceIndex = 0;
        announceTicks = 0;

        SimpleToml f = SimpleToml.loadOrCreate(root.resolve("afk/afk.toml"),
                """
                enabled = true
                idle-seconds = 300
                kick-after-seconds = 0
                broadcast = true
                """);
        afkEnabled = f.getBool("enabled", true);
        idleSeconds = f.getInt("idle-seconds", 300);
        afkBroadcast = f.getBool("broadcast", true);

        SimpleToml md = SimpleToml.loadOrCreate(root.resolve("motd/motd.toml"),
                """
                enabled = true
                # 进服标题（actionbar/title 简化为聊天 MOTD）
                send-chat-motd = true
                motd-lines = [
                  "&a欢迎来到服务器！",
                  "&7常用: /spawn  /home  /tpa  /warp  /kit starter  /claim  /rules"
                ]
                tab-header = "&aTalveTo 服务器"
                tab-footer = "&7延迟 {ping}ms  ·  在线 {online}/{max}"
                custom-join-quit = true
                """);
        motdEnabled = md.getBool("enabled", true);
        sendChatMotd = md.getBool("send-chat-motd", true);
        motdLines = md.getStringList("motd-lines");
        tabHeader = md.getString("tab-header", tabHeader);
        tabFooter = md.getString("tab-footer", tabFooter);
        customJoinQuit = md.getBool("custom-join-quit", true);
        SimpleToml r = SimpleToml.loadOrCreate(root.resolve("motd/rules.toml"),
                """
                lines = [
                  "1. 禁止使用作弊客户端、X 光、杀戮光环。",
                  "2. 禁止恶意破坏他人建筑（请使用 /claim 保护）。",
                  "3. 聊天文明，禁止刷屏与人身攻击。",
                  "4. 禁止盗号、欺诈、广告。",
                  "5. 听从管理员安排，有问题找 OP。"
                ]
                """);
        rules = r.getStringList("lines");
    }

    @Override
    public void save() {
    }

    @Override
    public void onJoin(ServerPlayer p) {
        // The idle timer starts at the join instant with the AFK flag cleared.
        lastActive.put(p.getUUID(), System.currentTimeMillis());
        afk.put(p.getUUID(), false);
        if (motdEnabled && sendChatMotd) {
            for (String line : motdLines) {
                Players.send(p, Texts.of(line));
            }
        }
        if (customJoinQuit) {
            broadcast(p.level().getServer(), Cmd.lang().line("motd.join", "player", Players.name(p)));
        }
        // The new player gets a header and footer at once instead of waiting up to 40 ticks for
        // the periodic refresh.
        sendTab(p);
    }

    @Override
    public void onQuit(ServerPlayer p) {
        if (customJoinQuit && p.level().getServer() != null) {
            broadcast(p.level().getServer(), Cmd.lang().line("motd.quit", "player", Players.name(p)));
        }
        // Dropping both entries keeps the maps limited to online players.
        lastActive.remove(p.getUUID());
        afk.remove(p.getUUID());
    }

    @Override
    public void onTick(MinecraftServer server) {
        if (announceEnabled && !announces.isEmpty()) {
            // Pre-increment counts this tick before comparing; a zero or negative interval makes
            // the test pass on every tick.
            if (++announceTicks >= announceInterval * 20) {
                announceTicks = 0;
                // With four messages, indexes 0,1,2,3,4 select messages 0,1,2,3,0.
                String msg = announcePrefix + announces.get(announceIndex++ % announces.size());
                broadcast(server, Texts.of(msg));
            }
        }
        if (afkEnabled) {
            long now = System.currentTimeMillis();
            for (ServerPlayer p : server.getPlayerList().getPlayers()) {
                // Players with no entry, such as ones that never passed through onJoin, start as
                // active so the get below finds a value.
                lastActive.putIfAbsent(p.getUUID(), now);
                // The 1000L factor keeps the math in long; with idleSeconds 300 a player turns AFK
                // once more than 300000 ms have passed.
                boolean isAfk = (now - lastActive.get(p.getUUID())) > idleSeconds * 1000L;
                boolean was = afk.getOrDefault(p.getUUID(), false);
                if (isAfk != was) {
                    afk.put(p.getUUID(), isAfk);
                    if (afkBroadcast) {
                        broadcast(server, Cmd.lang().line(isAfk ? "afk.on" : "afk.off", "player", Players.name(p)));
                    }
                }
            }
        }
        // Refreshes every player's tab list every 40 ticks so the footer's counts and ping stay
        // current.
        if (++tabTicks >= 40) {
            tabTicks = 0;
            for (ServerPlayer p : server.getPlayerList().getPlayers()) {
                sendTab(p);
            }
        }
    }

    @Override
    public void registerCommands(CommandDispatcher<CommandSourceStack> dispatcher, CommandBuildContext ctx) {
        dispatcher.register(Commands.literal("afk").requires(s -> Cmd.check(s, "talveto.command.afk"))
                .executes(c -> {
                    ServerPlayer p = Cmd.self(c);
                    // A player with no entry counts as not AFK, so the first /afk turns it on.
                    boolean on = !afk.getOrDefault(p.getUUID(), false);
                    afk.put(p.getUUID(), on);
                    // Leaving AFK stamps the current time so the next tick doesn't flip the player
                    // straight back; entering stores 0 so the tick check keeps reading them as
                    // idle instead of clearing the flag.
                    if (!on) {
                        lastActive.put(p.getUUID(), System.currentTimeMillis());
                    } else {
                        lastActive.put(p.getUUID(), 0L);
                    }
                    // This notice is sent regardless of afkBroadcast.
                    broadcast(c.getSource().getServer(),
                            Cmd.lang().line(on ? "afk.on" : "afk.off", "player", Players.name(p)));
                    return 1;
                }));

        dispatcher.register(Commands.literal("rules").requires(s -> Cmd.check(s, "talveto.command.rules"))
                .executes(c -> {
                    Cmd.ok(c, "rules.header");
                    for (String line : rules) Players.send(c.getSource(), Texts.of("&7" + line));
                    return 1;
                }));

        dispatcher.register(Commands.literal("motd").requires(s -> Cmd.check(s, "talveto.command.motd"))
                .executes(c -> {
                    for (String line : motdLines) Players.send(c.getSource(), Texts.of(line));
                    return 1;
                }));
    }

    /**
     * Refreshes the activity time and, only if the player was flagged AFK, clears the flag and
     * announces the return.
     */
    public void markActive(ServerPlayer p) {
        lastActive.put(p.getUUID(), System.currentTimeMillis());
        if (Boolean.TRUE.equals(afk.get(p.getUUID()))) {
            afk.put(p.getUUID(), false);
            if (afkBroadcast) {
                broadcast(p.level().getServer(), Cmd.lang().line("afk.off", "player", Players.name(p)));
            }
        }
    }

    private int tabTicks;

    private void sendTab(ServerPlayer p) {
        MinecraftServer server = p.level().getServer();
        // With motd disabled no tab packet is sent, neither on join nor from the tick refresh.
        if (server == null || !motdEnabled) return;
        int online = server.getPlayerList().getPlayerCount();
        int max = server.getMaxPlayers();
        int ping = p.connection.latency();
        // Only the footer gets placeholders filled: with 3 of 20 online and 45 ms latency,
        // "{online}/{max}" becomes "3/20" and {ping} becomes "45"; the header is sent unchanged.
        String footer = tabFooter.replace("{online}", String.valueOf(online))
                .replace("{max}", String.valueOf(max))
                .replace("{ping}", String.valueOf(ping));
        p.connection.send(new ClientboundTabListPacket(Texts.of(tabHeader), Texts.of(footer)));
    }

    private static void broadcast(MinecraftServer server, Component msg) {
        if (server == null) return;
        server.getPlayerList().broadcastSystemMessage(msg, false);
    }
}
