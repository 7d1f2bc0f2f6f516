/*
 * Holds the built-in text for a README and for each per-feature TOML settings and language file as
 * Java text-block constants. The class has no state or logic beyond these immutable strings, so
 * callers only read a constant and use its text. Several values line up across constants: homes =
 * 3 in the default permission group matches default-limit = 3 in HOMES, and claim-radius = 16
 * there matches default-radius = 16 in PROTECTION. When one of these changes, check whether its
 * partner should change too.
 */
package dev.talveto.core.config;

/**
 * Every constant is a text block whose closing delimiter sits at the same indent as its content,
 * so that common indent is stripped. Each string ends with one newline because the delimiter is on
 * its own line. Lines indented further, such as the array items in PERMISSIONS, keep only the
 * extra two spaces. Trailing spaces on any line are removed by the text-block rules.
 */
public final class Defaults {
    /**
     * The private constructor and the final class keep this a holder of static constants that is
     * never instantiated or subclassed.
     */
    private Defaults() {}

    /**
     * This is plain prose, not TOML, so it carries no keys. Its two extension steps name an
     * entrypoint id and a static accessor; those names must stay in step with the code that
     * declares them, or the instructions point at nothing.
     */
    public static final String README = """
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
            """;

    /**
     * The values here are bare TOML booleans and a quoted string, so a reader must take language
     * as a string and the three flags as booleans. The language value is expected to be one of the
     * two locales listed in the comment, which correspond to LANG_ZH and LANG_EN.
     */
    public static final String CORE = """
            # 核心
            # language: zh_cn 或 en_us
            language = "zh_cn"
            # 控制台视为拥有全部权限
            console-is-admin = true
            # OP 自动拥有 * 权限（推荐保持 true，开服即用）
            op-has-star = true
            # 调试日志
            debug = false
            """;

    /**
     * Keys such as spawn.set are TOML dotted keys, so spawn.set and spawn.teleport become entries
     * of one nested table named spawn. A new top-level key that reuses a table name, for example a
     * plain home = "...", would clash with the home table and make the document invalid. Values
     * use &-prefixed color codes and {name} placeholders; the placeholder names are the only link
     * to whatever fills them.
     */
    public static final String LANG_ZH = """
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
     * Carries the same key set as LANG_ZH, one English value per key, so both locales resolve the
     * same keys. Unlike LANG_ZH there are no blank lines between groups, which makes no difference
     * to TOML. Any key added to one language block needs a matching entry here, and dotted keys
     * like eco.balance again form nested tables.
     */
    public static final String LANG_EN = """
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

    /**
     * Each [groups.X] header opens a table, and [groups.X.meta] nests a meta table under it.
     * Headers must appear after the keys of their parent group, because keys written after a
     * header belong to that header. The weight values order the groups: default 0, vip 50, admin
     * 1000. vip lists inherit = ["default"], so it builds on the default nodes instead of
     * repeating them. admin gets the single wildcard "*" in place of a node list.
     */
    public static final String PERMISSIONS = """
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

    /**
     * In TOML, money amounts written with a decimal point (1000.0, 1.0, 1000000000.0) are floats,
     * while baltop-size is an integer. Keeping the .0 keeps the type the same if a value is
     * edited. max-balance is 1000000000.0, one million times the starting balance of 1000.0.
     */
    public static final String ECONOMY = """
            enabled = true
            starting-balance = 1000.0
            currency-name = "金币"
            currency-symbol = "G"
            min-pay = 1.0
            max-balance = 1000000000.0
            baltop-size = 10
            # 新手礼包发放时附带的金币（0 则不加）
            starter-bonus = 0
            """;

    /**
     * The range and height pairs form bounds that should stay ordered: rtp-min-range 200 below
     * rtp-max-range 2500, and rtp-min-y 48 below rtp-max-y 320. rtp-max-tries caps the search at
     * 24 attempts. All durations are whole seconds, so tpa-timeout-seconds = 60 is one minute.
     */
    public static final String TELEPORT = """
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
            """;

    /**
     * default-home-name is "home", four characters, which fits within max-name-length 16. Keep any
     * new default name within that limit.
     */
    public static final String HOMES = """
            enabled = true
            default-limit = 3
            max-name-length = 16
            default-home-name = "home"
            """;

    /**
     * The warp name limit of 24 is larger than the home name limit of 16 in HOMES; the two are set
     * independently.
     */
    public static final String WARPS = """
            enabled = true
            max-name-length = 24
            """;

    /**
     * spawn-protection-radius 16 is a count of blocks around the spawn point, and protect-spawn
     * turns that zone on or off. The radius is kept as a separate key from the claim radii in
     * PERMISSIONS and PROTECTION, even though the default numbers are equal.
     */
    public static final String SPAWN = """
            enabled = true
            # 首次进入传送到出生点
            teleport-on-first-join = true
            # 死亡后返回出生点（false 则用原版床/锚）
            teleport-on-respawn = false
            spawn-protection-radius = 16
            # 保护范围内非 OP 无法破坏/放置
            protect-spawn = true
            """;

    /**
     * Each [kits.name] table names one kit. Each items entry is a namespaced item id followed by a
     * count after the last colon, so "minecraft:bread:16" means bread with 16 units. delay-seconds
     * 86400 is 24 × 60 × 60, one day between claims. The vip kit's permission value,
     * talveto.kit.vip, is the same node granted to the vip group in PERMISSIONS, which ties the
     * kit to that group.
     */
    public static final String KITS = """
            enabled = true

            [kits.starter]
            delay-seconds = 86400
            first-join = true
            permission = "talveto.command.kit"
            items = [
              "minecraft:bread:16",
              "minecraft:wooden_sword:1",
              "minecraft:wooden_pickaxe:1",
              "minecraft:wooden_axe:1",
              "minecraft:torch:16"
            ]

            [kits.vip]
            delay-seconds = 86400
            first-join = false
            permission = "talveto.kit.vip"
            items = [
              "minecraft:cooked_beef:32",
              "minecraft:iron_sword:1",
              "minecraft:iron_pickaxe:1",
              "minecraft:golden_apple:2"
            ]
            """;

    /**
     * format strings together the {prefix}, {name}, {suffix} and {message} placeholders with color
     * codes. range 0 is the documented whole-server case, and any other number is a distance.
     * blocked-words is a TOML array of strings, each matched word being swapped for the
     * replace-with text when filter-enabled is true.
     */
    public static final String CHAT = """
            enabled = true
            format = "{prefix}{name}{suffix}&7: &f{message}"
            allow-color-codes = false
            # 距离 0 表示全服频道
            range = 0
            filter-enabled = true
            blocked-words = ["傻逼", "nmsl", "fuck"]
            replace-with = "***"
            """;

    /**
     * The two default reasons are plain strings. They correspond to the {reason} placeholder in
     * the mod.kicked and mod.banned language lines.
     */
    public static final String MODERATION = """
            enabled = true
            default-kick-reason = "被管理员请出服务器"
            default-ban-reason = "违反服务器规则"
            broadcast-punishments = true
            """;

    /**
     * max-nick-length 16 equals the home name limit. nicks-in-chat and god-blocks-void are
     * booleans read independently of each other.
     */
    public static final String PLAYER = """
            enabled = true
            # 显示自定义昵称在聊天中
            nicks-in-chat = true
            max-nick-length = 16
            god-blocks-void = true
            """;

    /**
     * The world section holds only its enable switch.
     */
    public static final String WORLD = """
            enabled = true
            """;

    /**
     * min-y -64 and max-y 320 bound the claim height range and must stay ordered. default-radius
     * 16 is in blocks. The two protection flags are separate booleans, so explosions and PvP can
     * be toggled independently.
     */
    public static final String PROTECTION = """
            enabled = true
            default-radius = 16
            min-y = -64
            max-y = 320
            # 火焰/爆炸在领地内对非信任者无效（简化：取消破坏）
            protect-explosions = true
            allow-pvp-in-claims = true
            """;

    /**
     * interval-seconds 300 is five minutes between lines. messages is an array whose entries may
     * contain & color codes. The prefix string ends in &r so that formatting resets before each
     * message.
     */
    public static final String ANNOUNCE = """
            enabled = true
            interval-seconds = 300
            prefix = "&6[提示] &r"
            messages = [
              "&e欢迎来到本服！输入 &a/rules &e查看规则，&a/kit starter &e领取新手礼包。",
              "&e设置家：&a/sethome &e 回家：&a/home &e 请求传送：&a/tpa 玩家名",
              "&e查看余额：&a/balance &e 转账：&a/pay 玩家 金额",
              "&e圈地保护建筑：站在房子旁输入 &a/claim"
            ]
            """;

    /**
     * idle-seconds 300 is five minutes before a player counts as idle. kick-after-seconds is a
     * separate duration, set to 0 here. broadcast is a boolean flag.
     */
    public static final String AFK = """
            enabled = true
            idle-seconds = 300
            kick-after-seconds = 0
            broadcast = true
            """;

    /**
     * motd-lines is an array of chat lines with & color codes. tab-footer uses the {ping},
     * {online} and {max} placeholders, which are named only here. custom-join-quit is a boolean
     * flag.
     */
    public static final String MOTD = """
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
            """;

    /**
     * lines is the only key, a TOML array of rule texts. Their numbering is part of the strings
     * themselves, so reordering entries means renumbering them by hand.
     */
    public static final String RULES = """
            lines = [
              "1. 禁止使用作弊客户端、X 光、杀戮光环。",
              "2. 禁止恶意破坏他人建筑（请使用 /claim 保护）。",
              "3. 聊天文明，禁止刷屏与人身攻击。",
              "4. 禁止盗号、欺诈、广告。",
              "5. 听从管理员安排，有问题找 OP。"
            ]
            """;

    /**
     * Each log-* flag is its own boolean, so chat, command and economy logging can be toggled
     * separately.
     */
    public static final String LOGGING = """
            enabled = true
            log-chat = true
            log-commands = true
            log-economy = true
            # 日志写在 logging/ 目录，按日期切分
            """;
}
