/*
 * Builds the feature modules, passes shared dependencies into them, and forwards every lifecycle
 * and game event to them in one fixed order. bootFilesystem sets up the data directory and then
 * calls reload. reload reads the core TOML, pushes the core permission flags, loads the language
 * table and has each module load its own files. Command registration, hooks, ticks, joins, quits
 * and shutdown all walk the same module list. The server reference is held only from the starting
 * event to the stopped event.
 */
package dev.talveto.core;

import com.mojang.brigadier.CommandDispatcher;

import dev.talveto.TalveTo;
import dev.talveto.api.hook.NexusHooks;
import dev.talveto.core.command.Cmd;
import dev.talveto.core.config.SimpleToml;
import dev.talveto.core.mc.Players;
import dev.talveto.core.module.NexusModule;
import dev.talveto.core.schedule.TickScheduler;
import dev.talveto.core.text.Lang;
import dev.talveto.modules.chat.ChatModule;
import dev.talveto.modules.economy.EconomyModule;
import dev.talveto.modules.kit.KitModule;
import dev.talveto.modules.logging.LoggingModule;
import dev.talveto.modules.moderation.ModerationModule;
import dev.talveto.modules.permission.PermissionModule;
import dev.talveto.modules.player.PlayerModule;
import dev.talveto.modules.protection.ProtectionModule;
import dev.talveto.modules.social.SocialModule;
import dev.talveto.modules.travel.TravelModule;
import dev.talveto.modules.world.WorldModule;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** 内核。持有数据根目录、语言、调度器、各功能模块；对外提供模块访问器。 */
public final class NexusEngine {

    /**
     * reload calls load on this same instance rather than replacing it, so anyone holding the
     * reference from lang() keeps a valid object across reloads.
     */
    private final Lang lang = new Lang();
    /**
     * Ticked in onTick before any module, and cleared of a player's tasks by UUID in onQuit.
     */
    private final TickScheduler scheduler = new TickScheduler();
    /**
     * Declared first because economy, travel, chat, kits, protection and player receive it in their
     * constructors. Java runs field initializers in declaration order, so moving this line below
     * them would hand them null.
     */
    private final PermissionModule permissions = new PermissionModule();
    private final EconomyModule economy = new EconomyModule(permissions);
    private final TravelModule travel = new TravelModule(permissions);
    private final ChatModule chat = new ChatModule(permissions);
    private final KitModule kits = new KitModule(permissions);
    /**
     * Also needs travel, so travel must stay declared above this line.
     */
    private final ProtectionModule protection = new ProtectionModule(permissions, travel);
    /**
     * Player and moderation both receive chat, so chat must be initialized before them.
     */
    private final PlayerModule player = new PlayerModule(chat, permissions);
    private final WorldModule world = new WorldModule();
    private final ModerationModule moderation = new ModerationModule(chat);
    private final SocialModule social = new SocialModule();
    private final LoggingModule logging = new LoggingModule();
    /**
     * Iteration order is the order of the adds in the constructor. It decides the order of
     * loading, command registration, hooks, ticks, join/quit handling and saving.
     */
    private final List<NexusModule> modules = new ArrayList<>();

    /**
     * Stays null until bootFilesystem runs, and reload returns early while it is null.
     */
    private Path dataRoot;
    /**
     * Non-null only between onStarting and onStopped, so server() returns null outside that
     * window.
     */
    private MinecraftServer server;
    /**
     * Both flags default to true and are overwritten from general.toml on every reload before
     * being passed to the permission module.
     */
    private boolean opHasStar = true;
    private boolean consoleIsAdmin = true;
    /**
     * Holds the raw config value. Only whether its lowercased form starts with "en" affects which
     * language table is used.
     */
    private String language = "zh_cn";

    /**
     * Permissions is added first so it loads, ticks and receives events before the modules that
     * were built on top of it.
     */
    public NexusEngine() {
        modules.add(permissions);
        modules.add(economy);
        modules.add(travel);
        modules.add(chat);
        modules.add(kits);
        modules.add(protection);
        modules.add(player);
        modules.add(world);
        modules.add(moderation);
        modules.add(social);
        modules.add(logging);
    }

    // -------------------------------------------------------------- lifecycle

    public void bootFilesystem() {
        // Resolves to mods/talveto under the game directory returned by Fabric, not the config
        // folder.
        dataRoot = FabricLoader.getInstance().getGameDir().resolve("mods").resolve("talveto");
        try {
            // createDirectories also succeeds when the directory already exists, so repeated boots
            // do not fail here.
            Files.createDirectories(dataRoot);
            Path readme = dataRoot.resolve("README.txt");
            // The readme is written only when absent, so edits to it survive restarts.
            if (!Files.exists(readme)) {
                Files.writeString(readme, """
                        TalveTo 数据与配置目录
                        ========================
                        本文件夹由模组在首次启动时自动生成，位于服务端 mods/talveto/。
                        每个功能一个子目录。缺省配置已按「丢进服务器就能玩」规划好：
                          - 普通玩家：出生点、家、TPA、回城、随机传送、基础经济、聊天、新手礼包、领地
                          - OP：上述全部 + 管理/游戏模式/封禁/传送点/公告等

                        修改 *.toml 后执行 /talveto reload（部分选项如经济开关即时生效）。
                        数据文件（json）请勿手工乱改；备份时连同整个 talveto 目录一起拷走。

                        扩展其他模组：
                          fabric.mod.json 增加 entrypoint "talveto:addon"
                          代码里调用 dev.talveto.api.NexusAPI.get()
                        """, StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            // Failure is logged and swallowed. dataRoot is already set, so reload still runs and
            // each later file access can fail on its own.
            TalveTo.LOGGER.error("无法创建配置目录 {}", dataRoot, e);
        }
        // Boot and the /talveto reload command share this single path for reading configuration.
        reload();
    }

    /**
     * Does nothing before bootFilesystem. Otherwise it reads core flags, then the language files,
     * then every module's files, in that order, so modules load with current flags and texts.
     */
    public void reload() {
        if (dataRoot == null) return;
        // Reads core/general.toml under the data root; the text block passed here holds the
        // default contents for that file.
        SimpleToml core = SimpleToml.loadOrCreate(dataRoot.resolve("core/general.toml"), """
                # 核心
                # language: zh_cn 或 en_us
                language = "zh_cn"
                # 控制台视为拥有全部权限
                console-is-admin = true
                # OP 自动拥有 * 权限（推荐保持 true，开服即用）
                op-has-star = true
                # 调试日志
                debug = false
                """);
        // Each fallback matches the value in the default text, so a missing key behaves like an
        // untouched file.
        language = core.getString("language", "zh_cn");
        opHasStar = core.getBool("op-has-star", true);
        consoleIsAdmin = core.getBool("console-is-admin", true);
        // Flags are pushed before the module loop below, so the permission module already has them
        // when its own load runs.
        permissions.setCoreFlags(opHasStar, consoleIsAdmin);

        // 内置语言默认表（缺省文件按语言自动生成/兜底）
        String langFile = language.toLowerCase().startsWith("en") ? "en_us.toml" : "zh_cn.toml";
        // Example: language = "EN_GB" lowercases to "en_gb", which starts with "en", so en_us.toml
        // is loaded with EN defaults. "zh_cn", "fr_fr" or an empty value all fall to zh_cn.toml
        // with ZH.
        String defaults = language.toLowerCase().startsWith("en") ? EN : ZH;
        // 同时生成另一份语言文件
        Path other = dataRoot.resolve("core/lang").resolve(language.toLowerCase().startsWith("en") ? "zh_cn.toml" : "en_us.toml");
        // The returned object is discarded; the call is made only to get the inactive language
        // file onto disk.
        SimpleToml.loadOrCreate(other, language.toLowerCase().startsWith("en") ? ZH : EN);
        // The active file is loaded with the matching built-in table passed as defaults.
        lang.load(dataRoot.resolve("core/lang").resolve(langFile), defaults);

        // Modules load in list order after core flags and language are in place.
        for (NexusModule m : modules) m.load(dataRoot);
        TalveTo.LOGGER.info("已加载 TalveTo 配置（语言 {}）", language);
    }

    // -------------------------------------------------------------- 命令注册

    public void registerCommands(CommandDispatcher<CommandSourceStack> dispatcher, CommandBuildContext ctx) {
        // Builds /talveto with reload, version and help. Only reload is gated through Cmd.check
        // with a permission node. "reloaded" and "version" are keys in the language tables, and
        // version passes the pairs version and mc to fill the {version} and {mc} placeholders.
        dispatcher.register(Commands.literal("talveto")
                .then(Commands.literal("reload").requires(s -> Cmd.check(s, "talveto.command.reload"))
                        .executes(c -> { reload(); return Cmd.ok(c, "reloaded"); }))
                .then(Commands.literal("version").executes(c -> Cmd.ok(c, "version",
                        "version", version(), "mc", mcVersion())))
                .then(Commands.literal("help").executes(c -> {
                    // The help lines are fixed text passed to Cmd.text, not keys looked up in the
                    // language table, so they do not change with the language setting.
                    Cmd.text(c, "&aTalveTo 常用命令:");
                    Cmd.text(c, "&e/spawn /home /sethome /tpa /back /rtp /warp /kit starter");
                    Cmd.text(c, "&e/balance /pay /claim /rules /msg /afk");
                    Cmd.text(c, "&e管理: /setspawn /setwarp /gamemode /ban /mute /eco /perm");
                    // Returning 1 reports one successful execution back to Brigadier.
                    return 1;
                })));
        // The alias looks up the talveto node by name, so it must run after that node is
        // registered above, or getChild finds nothing to redirect to.
        dispatcher.register(Commands.literal("nc").redirect(dispatcher.getRoot().getChild("talveto")));

        // Module commands are registered after the core ones, in list order.
        for (NexusModule m : modules) m.registerCommands(dispatcher, ctx);
    }

    /**
     * Asks each module, in list order, to register its own game hooks, then joins chat to the AFK
     * tracker and chat and balance changes to the logs through NexusHooks.
     */
    public void registerGameHooks() {
        for (NexusModule m : modules) m.registerHooks();
        // A chat line marks its sender active and is logged; so is every balance change.
        NexusHooks.INSTANCE.onChat((player, message, formatted) -> {
            social.markActive(player);
            logging.chat(Players.name(player), message);
            return true;
        });
        NexusHooks.INSTANCE.onBalanceChanged((id, balance) ->
                logging.economy(permissions.lastName(id) + ": " + economy.format(balance)));
    }

    // -------------------------------------------------------------- server events

    public void onStarting(MinecraftServer server) {
        // The server is stored before modules are notified, so modules reaching back through
        // server() already see it.
        this.server = server;
        for (NexusModule m : modules) m.onStarting(server);
    }

    /**
     * Assigns the server again, so it is set even if onStarting was never called.
     */
    public void onStarted(MinecraftServer server) {
        this.server = server;
        for (NexusModule m : modules) m.onStarted(server);
        // Dereferences dataRoot, so bootFilesystem must have run before the server starts.
        TalveTo.LOGGER.info("TalveTo 已在服务端就绪，配置：{}", dataRoot.toAbsolutePath());
    }

    /**
     * Each module gets its own try block, so one module throwing does not stop the rest from
     * saving.
     */
    public void onStopping(MinecraftServer server) {
        for (NexusModule m : modules) {
            // save runs only after onStopping returns normally. If onStopping throws, that
            // module's save is skipped and the error is logged with its id.
            try { m.onStopping(server); m.save(); } catch (Exception e) { TalveTo.LOGGER.error("模块 {} 保存失败", m.id(), e); }
        }
    }

    public void onStopped(MinecraftServer server) {
        // Only drops the server reference; all saving has already happened in onStopping.
        this.server = null;
    }

    /**
     * Scheduled tasks run before module tick logic on every server tick.
     */
    public void onTick(MinecraftServer server) {
        scheduler.tick(server);
        for (NexusModule m : modules) m.onTick(server);
    }

    public void onJoin(ServerPlayer player) {
        // External hook listeners are notified before any module handles the join.
        NexusHooks.INSTANCE.fireJoin(player);
        for (NexusModule m : modules) m.onJoin(player);
    }

    public void onQuit(ServerPlayer player) {
        // Hooks and modules see the quitting player first; pending scheduler tasks for that UUID
        // are cancelled last, after all modules have handled the quit.
        NexusHooks.INSTANCE.fireQuit(player);
        for (NexusModule m : modules) m.onQuit(player);
        scheduler.cancel(player.getUUID());
    }

    // -------------------------------------------------------------- accessors

    public Path dataRoot() { return dataRoot; }
    /**
     * Returns null when no server is running.
     */
    public MinecraftServer server() { return server; }
    public Lang lang() { return lang; }
    public TickScheduler scheduler() { return scheduler; }
    public PermissionModule permissions() { return permissions; }
    public EconomyModule economy() { return economy; }
    /**
     * teleport, homes and warps all return the same TravelModule instance.
     */
    public TravelModule teleport() { return travel; }
    public TravelModule homes() { return travel; }
    public TravelModule warps() { return travel; }
    public KitModule kits() { return kits; }
    public ProtectionModule protection() { return protection; }
    public ChatModule chat() { return chat; }
    public LoggingModule logging() { return logging; }

    /**
     * Reads the friendly version string of the mod container with id talveto, and returns
     * "1.0.0" when no such container is found.
     */
    private static String version() {
        return FabricLoader.getInstance().getModContainer("talveto")
                .map(c -> c.getMetadata().getVersion().getFriendlyString()).orElse("1.0.0");
    }

    /**
     * Reads the friendly version string of the minecraft container, and returns the fixed string
     * when that lookup finds nothing.
     */
    private static String mcVersion() {
        return FabricLoader.getInstance().getModContainer("minecraft")
                .map(c -> c.getMetadata().getVersion().getFriendlyString()).orElse("26.3");
    }

    // ---------------------------------------------------------------- 缺省文案
    private static final String ZH = """
            prefix = "&8[&aNexus&8] &r"
            no-permission = "&c你没有权限。"
            players-only = "&c该命令只能由玩家执行。"
            player-not-found = "&c找不到玩家 {player}。"
            reloaded = "&a配置已重载。"
            version = "&aTalveTo {version}  ·  {mc}"

            spawn.set = "&a已设置世界出生点。"
            spawn.teleport = "&a已传送到出生点。"
            spawn.missing = "&c尚未设置出生点，请让管理员执行 /setspawn。"

            home.set = "&a家 &f{name} &a已保存。"
            home.deleted = "&a已删除家 &f{name}&a。"
            home.missing = "&c没有名为 {name} 的家。"
            home.limit = "&c家数量已达上限 {limit}。"
            home.list = "&e你的家: &f{list}"
            home.teleport = "&a欢迎回家：{name}"

            warp.set = "&a传送点 &f{name} &a已设置。"
            warp.deleted = "&a已删除传送点 &f{name}&a。"
            warp.missing = "&c不存在传送点 {name}。"
            warp.list = "&e传送点: &f{list}"
            warp.teleport = "&a已传送到 {name}。"

            tpa.sent = "&a已向 {player} 发送传送请求。"
            tpa.incoming = "&e{player} &f想传送到你身边。&a/tpaccept &f或 &c/tpdeny"
            tpa.here = "&e{player} &f想让你传送到他身边。&a/tpaccept &f或 &c/tpdeny"
            tpa.none = "&c没有待处理的传送请求。"
            tpa.accepted = "&a请求已接受。"
            tpa.denied = "&c请求已拒绝。"
            tpa.timeout = "&c传送请求已超时。"
            tpa.self = "&c不能向自己发送请求。"
            tp.done = "&a已传送。"
            back.done = "&a已返回上一位置。"
            back.missing = "&c没有可返回的位置。"
            rtp.searching = "&e正在寻找安全位置…"
            rtp.done = "&a随机传送完成。"
            rtp.fail = "&c附近没有安全落点，请重试。"
            warmup = "&e将在 {sec} 秒后传送，请不要移动。"
            warmup-cancel = "&c你移动了，传送已取消。"
            cooldown = "&c冷却中，还需 {sec} 秒。"

            eco.balance = "&e余额: &a{amount}"
            eco.other = "&e{player} 的余额: &a{amount}"
            eco.paid = "&a已向 {player} 支付 {amount}。"
            eco.received = "&a收到 {player} 转来的 {amount}。"
            eco.not-enough = "&c余额不足。"
            eco.disabled = "&c经济系统未启用。"
            eco.baltop-header = "&e===== 富豪榜 ====="
            eco.baltop-line = "&7{rank}. &f{player} &a{amount}"
            eco.give = "&a已给予 {player} {amount}。"
            eco.take = "&a已扣除 {player} {amount}。"
            eco.set = "&a已将 {player} 的余额设为 {amount}。"

            kit.given = "&a已领取礼包 {kit}。"
            kit.unknown = "&c没有这个礼包。"
            kit.cooldown = "&c礼包冷却中，剩余 {sec} 秒。"
            kit.list = "&e可用礼包: &f{list}"

            mod.kicked = "&c{player} 已被踢出: {reason}"
            mod.banned = "&c{player} 已被封禁: {reason}"
            mod.unbanned = "&a已解除 {player} 的封禁。"
            mod.muted = "&c{player} 已被禁言 {duration}。原因: {reason}"
            mod.unmuted = "&a已解除 {player} 的禁言。"
            mod.warned = "&e已警告 {player}: {reason}"
            mod.frozen = "&b已冻结 {player}。"
            mod.unfrozen = "&a已解冻 {player}。"
            mod.vanish-on = "&7你进入了隐身。"
            mod.vanish-off = "&a你已现身。"
            mod.chat-muted = "&c你正在禁言中。"
            mod.broadcast = "&c[公告] &f{message}"

            player.fly-on = "&a已开启飞行。"
            player.fly-off = "&c已关闭飞行。"
            player.god-on = "&a无敌已开启。"
            player.god-off = "&c无敌已关闭。"
            player.healed = "&a已恢复生命与饱食。"
            player.fed = "&a已填饱肚子。"
            player.gm = "&a游戏模式: {mode}"
            player.speed = "&a速度设为 {value}。"
            player.nick-set = "&a昵称已改为 {nick}。"
            player.nick-clear = "&a昵称已清除。"
            player.repair = "&a手持物品已修复。"
            player.hat = "&a已戴上帽子。"
            player.suicide = "&7你休息了。"
            player.seen = "&e{player} 最后在线: {time}"
            player.near = "&e附近玩家: {list}"

            world.time = "&a时间已设置为 {time}。"
            world.weather = "&a天气已设置为 {weather}。"
            world.difficulty = "&a难度: {value}"

            chat.msg = "&7[私聊] &f{from} &8-> &f{to}&7: &r{message}"
            chat.reply-none = "&c没有可回复的对象。"
            chat.socialspy = "&8[SocialSpy] &7{from} -> {to}: {message}"

            claim.created = "&a已圈地 {size}x{size}。ID: {id}"
            claim.abandoned = "&a已放弃这块领地。"
            claim.denied = "&c这里属于 {owner} 的领地。"
            claim.info = "&e领地 {id} · 主人 {owner} · {size}"
            claim.trust = "&a已信任 {player}。"
            claim.untrust = "&a已取消信任 {player}。"
            claim.limit = "&c领地数量已达上限。"
            claim.overlap = "&c与现有领地重叠。"
            claim.none = "&c这里没有领地。"
            claim.list = "&e你的领地: {list}"

            afk.on = "&7{player} 现在离开了。"
            afk.off = "&a{player} 回来了。"
            motd.join = "&a+ {player} 加入了服务器"
            motd.quit = "&7- {player} 离开了服务器"
            motd.first-join = "&e欢迎 {player} 第一次来到本服！"
            rules.header = "&e===== 服务器规则 ====="

            perm.user-set = "&a已将 {player} 的权限组设为 {group}。"
            perm.user-info = "&e{player} 组:{group} 前缀:{prefix}"
            perm.unknown-group = "&c未知权限组 {group}。"
            perm.added = "&a已授予 {player} 节点 {node}。"
            perm.removed = "&a已移除 {player} 节点 {node}。"
            """;

    /**
     * Default English texts, used as defaults when the language starts with "en" and written out
     * as en_us.toml otherwise. Names in braces are placeholders filled by the callers that send
     * these messages.
     */
    private static final String EN = """
            prefix = "&8[&aNexus&8] &r"
            no-permission = "&cYou don't have permission."
            players-only = "&cPlayers only."
            player-not-found = "&cPlayer {player} not found."
            reloaded = "&aConfiguration reloaded."
            version = "&aTalveTo {version}  ·  {mc}"
            spawn.set = "&aWorld spawn set."
            spawn.teleport = "&aTeleported to spawn."
            spawn.missing = "&cSpawn is not set. Use /setspawn."
            home.set = "&aHome &f{name} &asaved."
            home.deleted = "&aDeleted home {name}."
            home.missing = "&cUnknown home {name}."
            home.limit = "&cHome limit reached ({limit})."
            home.list = "&eHomes: &f{list}"
            home.teleport = "&aWelcome home: {name}"
            warp.set = "&aWarp {name} set."
            warp.deleted = "&aWarp {name} deleted."
            warp.missing = "&cUnknown warp {name}."
            warp.list = "&eWarps: &f{list}"
            warp.teleport = "&aTeleported to {name}."
            tpa.sent = "&aTeleport request sent to {player}."
            tpa.incoming = "&e{player} &fwants to teleport to you. &a/tpaccept &for &c/tpdeny"
            tpa.here = "&e{player} &fwants you to teleport to them."
            tpa.none = "&cNo pending request."
            tpa.accepted = "&aRequest accepted."
            tpa.denied = "&cRequest denied."
            tpa.timeout = "&cTeleport request expired."
            tpa.self = "&cYou cannot request yourself."
            tp.done = "&aTeleported."
            back.done = "&aReturned to previous location."
            back.missing = "&cNo previous location."
            rtp.searching = "&eSearching for a safe spot…"
            rtp.done = "&aRandom teleport complete."
            rtp.fail = "&cNo safe location found."
            warmup = "&eTeleporting in {sec}s. Don't move."
            warmup-cancel = "&cMoved — teleport cancelled."
            cooldown = "&cOn cooldown ({sec}s)."
            eco.balance = "&eBalance: &a{amount}"
            eco.other = "&e{player}: &a{amount}"
            eco.paid = "&aPaid {amount} to {player}."
            eco.received = "&aReceived {amount} from {player}."
            eco.not-enough = "&cNot enough funds."
            eco.disabled = "&cThe economy is disabled."
            eco.baltop-header = "&e===== Top balances ====="
            eco.baltop-line = "&7{rank}. &f{player} &a{amount}"
            eco.give = "&aGave {player} {amount}."
            eco.take = "&aTook {amount} from {player}."
            eco.set = "&aSet {player} to {amount}."
            kit.given = "&aKit {kit} received."
            kit.unknown = "&cUnknown kit."
            kit.cooldown = "&cKit cooldown: {sec}s."
            kit.list = "&eKits: &f{list}"
            mod.kicked = "&cKicked {player}: {reason}"
            mod.banned = "&cBanned {player}: {reason}"
            mod.unbanned = "&aUnbanned {player}."
            mod.muted = "&cMuted {player} for {duration}: {reason}"
            mod.unmuted = "&aUnmuted {player}."
            mod.warned = "&eWarned {player}: {reason}"
            mod.frozen = "&bFroze {player}."
            mod.unfrozen = "&aUnfroze {player}."
            mod.vanish-on = "&7You are now vanished."
            mod.vanish-off = "&aYou are visible again."
            mod.chat-muted = "&cYou are muted."
            mod.broadcast = "&c[Broadcast] &f{message}"
            player.fly-on = "&aFlight enabled."
            player.fly-off = "&cFlight disabled."
            player.god-on = "&aGod mode on."
            player.god-off = "&cGod mode off."
            player.healed = "&aHealed."
            player.fed = "&aFed."
            player.gm = "&aGame mode: {mode}"
            player.speed = "&aSpeed set to {value}."
            player.nick-set = "&aNick set to {nick}."
            player.nick-clear = "&aNick cleared."
            player.repair = "&aItem repaired."
            player.hat = "&aHat equipped."
            player.suicide = "&7You rest."
            player.seen = "&e{player} last seen: {time}"
            player.near = "&eNearby: {list}"
            world.time = "&aTime set to {time}."
            world.weather = "&aWeather: {weather}."
            world.difficulty = "&aDifficulty: {value}"
            chat.msg = "&7[PM] &f{from} &8-> &f{to}&7: &r{message}"
            chat.reply-none = "&cNobody to reply to."
            chat.socialspy = "&8[SocialSpy] &7{from} -> {to}: {message}"
            claim.created = "&aClaimed {size}x{size}. ID {id}"
            claim.abandoned = "&aClaim abandoned."
            claim.denied = "&cThis land belongs to {owner}."
            claim.info = "&eClaim {id} · {owner} · {size}"
            claim.trust = "&aTrusted {player}."
            claim.untrust = "&aUntrusted {player}."
            claim.limit = "&cClaim limit reached."
            claim.overlap = "&cOverlaps an existing claim."
            claim.none = "&cNo claim here."
            claim.list = "&eYour claims: {list}"
            afk.on = "&7{player} is now AFK."
            afk.off = "&a{player} is no longer AFK."
            motd.join = "&a+ {player} joined"
            motd.quit = "&7- {player} left"
            motd.first-join = "&eWelcome {player}!"
            rules.header = "&e===== Rules ====="
            perm.user-set = "&aSet {player} to group {group}."
            perm.user-info = "&e{player} group:{group} prefix:{prefix}"
            perm.unknown-group = "&cUnknown group {group}."
            perm.added = "&aGranted {player} {node}."
            perm.removed = "&aRemoved {player} {node}."
            """;
}
