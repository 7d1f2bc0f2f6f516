/*
 * Handles server chat by intercepting every chat message through Fabric's ALLOW_CHAT_MESSAGE
 * event. For each message it blocks muted senders, lets NexusHooks veto or rewrite the text, masks
 * blocked words, then formats and broadcasts the result itself and returns false so the vanilla
 * broadcast never happens. load reads chat.toml and mutes.json; mutes live in memory and save
 * rewrites the whole file after each mute or unmute. Private messages through /msg and its aliases
 * record each pair in lastMsg so /r can answer, and copies go to players with social spy on.
 */
package dev.talveto.modules.chat;

import com.google.gson.JsonObject;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;

import dev.talveto.api.chat.ChatService;
import dev.talveto.api.hook.NexusHooks;
import dev.talveto.core.command.Cmd;
import dev.talveto.core.config.SimpleToml;
import dev.talveto.core.data.JsonData;
import dev.talveto.core.mc.Players;
import dev.talveto.core.module.NexusModule;
import dev.talveto.core.text.Texts;
import dev.talveto.modules.permission.PermissionModule;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import net.fabricmc.fabric.api.message.v1.ServerMessageEvents;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Chat module. Detects normal chat messages via the AllowChatMessage event;
 * when cancelled, the event system will not broadcast the message itself, so
 * we format and deliver it ourselves.
 */
public final class ChatModule implements NexusModule, ChatService {
    /**
     * Supplies the prefix, the suffix and the color permission check that format uses.
     */
    private final PermissionModule perms;
    /**
     * Stays null until load runs, and save does nothing while it is null.
     */
    private Path mutesFile;

    private boolean enabled = true;
    /**
     * format replaces the {prefix}, {name}, {suffix} and {message} placeholders in this template,
     * and Texts.of then interprets the & codes.
     */
    private String format = "{prefix}{name}{suffix}&7: &f{message}";
    private boolean allowColor;
    private boolean filterEnabled;
    private List<String> blocked = new ArrayList<>();
    private String replaceWith = "***";

    /**
     * Keyed by player UUID; a Mute whose until is 0 or less never expires (see isMuted).
     */
    private final Map<UUID, Mute> mutes = new ConcurrentHashMap<>();
    /**
     * Maps each player to the last partner of a private message in either direction. pm writes
     * both sides, so after A messages B, /r from B targets A and /r from A targets B.
     */
    private final Map<UUID, UUID> lastMsg = new ConcurrentHashMap<>();
    /**
     * A missing entry means off; /socialspy toggles it, and it is held only in memory.
     */
    private final Map<UUID, Boolean> socialSpy = new ConcurrentHashMap<>();
    /**
     * Held only in memory; save does not write nicknames.
     */
    private final Map<UUID, String> nicks = new ConcurrentHashMap<>();

    public ChatModule(PermissionModule perms) {
        this.perms = perms;
    }

    @Override
    public String id() {
        return "chat";
    }

    @Override
    public void load(Path root) {
        // The text block is the default content passed to SimpleToml.loadOrCreate together with
        // the config path.
        SimpleToml toml = SimpleToml.loadOrCreate(root.resolve("chat/chat.toml"),
                """
                enabled = true
                format = "{prefix}{name}{suffix}&7: &f{message}"
                allow-color-codes = false
                # 距离 0 表示全服频道
                range = 0
                filter-enabled = true
                blocked-words = ["傻逼", "nmsl", "fuck"]
                replace-with = "***"
                """);
        enabled = toml.getBool("enabled", true);
        // Falls back to the current template, which is the built-in default on first load and the
        // previous value on a reload.
        format = toml.getString("format", format);
        allowColor = toml.getBool("allow-color-codes", false);
        filterEnabled = toml.getBool("filter-enabled", true);
        // Replaces the whole list; both isFiltered and the chat hook compare its entries without
        // regard to case.
        blocked = toml.getStringList("blocked-words");
        replaceWith = toml.getString("replace-with", "***");

        mutesFile = root.resolve("chat/mutes.json");
        // Clearing first makes a reload match the file exactly instead of merging it with stale
        // entries.
        mutes.clear();
        JsonObject json = JsonData.loadObject(mutesFile);
        for (var e : json.entrySet()) {
            // An entry with a non-UUID key or a missing until or reason is skipped silently, and
            // the remaining entries still load.
            try {
                JsonObject o = e.getValue().getAsJsonObject();
                mutes.put(UUID.fromString(e.getKey()),
                        new Mute(o.get("until").getAsLong(), o.get("reason").getAsString()));
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void save() {
        if (mutesFile == null) {
            return;
        }
        JsonObject json = new JsonObject();
        long now = System.currentTimeMillis();
        // Expired timed mutes are dropped before writing, so the file holds only active or
        // permanent mutes; with now 2000, until 1000 is removed and until 0 is kept.
        mutes.entrySet().removeIf(e -> e.getValue().until > 0 && e.getValue().until < now);
        mutes.forEach((id, m) -> {
            JsonObject o = new JsonObject();
            o.addProperty("until", m.until);
            o.addProperty("reason", m.reason);
            json.add(id.toString(), o);
        });
        JsonData.save(mutesFile, json);
    }

    @Override
    public void registerHooks() {
        // Every path after the enabled check returns false, which suppresses the vanilla
        // broadcast; only a disabled module returns true and leaves chat to the game.
        ServerMessageEvents.ALLOW_CHAT_MESSAGE.register((message, sender, params) -> {
            if (!enabled) {
                return true;
            }
            if (isMuted(sender.getUUID())) {
                Players.send(sender, Cmd.lang().line("mod.chat-muted"));
                return false;
            }
            // getString flattens the decorated message component to plain text, and that text is
            // what the hooks and the filter see.
            String raw = message.decoratedContent().getString();
            StringBuilder rewrite = new StringBuilder(raw);
            // Hooks get the original text plus a builder they may edit; a false result drops the
            // message, and this method sends no notice.
            if (!NexusHooks.INSTANCE.fireChat(sender, raw, rewrite)) {
                return false;
            }
            String text = rewrite.toString();
            // isFiltered is only a quick test. The masking replaces every case-insensitive
            // occurrence of every non-blank blocked word with replaceWith, and Pattern.quote makes
            // characters such as . or * in a word match literally.
            if (filterEnabled && isFiltered(text)) {
                for (String w : blocked) {
                    if (!w.isBlank()) {
                        text = text.replaceAll("(?i)" + Pattern.quote(w), replaceWith);
                    }
                }
            }
            Component formatted = format(sender, text);
            // The same component goes to every online player and to the server console; with no
            // server nothing is sent, but the vanilla message is still suppressed.
            MinecraftServer server = sender.level().getServer();
            if (server != null) {
                for (ServerPlayer p : server.getPlayerList().getPlayers()) {
                    Players.send(p, formatted);
                }
                server.sendSystemMessage(formatted);
            }
            return false;
        });
    }

    @Override
    public void registerCommands(CommandDispatcher<CommandSourceStack> dispatcher, CommandBuildContext ctx) {
        dispatcher.register(Commands.literal("msg").requires(s -> Cmd.check(s, "talveto.command.msg"))
                .then(Commands.argument("player", EntityArgument.player())
                        .then(Commands.argument("message", StringArgumentType.greedyString()).executes(c -> {
                            ServerPlayer from = Cmd.self(c);
                            ServerPlayer to = EntityArgument.getPlayer(c, "player");
                            String msg = StringArgumentType.getString(c, "message");
                            pm(from, to, msg);
                            return 1;
                        }))));
        // These aliases redirect to the msg node and so share its arguments; a redirect skips the
        // target's permission check, so each copies it. msg must be registered first, otherwise
        // getChild returns null.
        var msg = dispatcher.getRoot().getChild("msg");
        dispatcher.register(Commands.literal("tell").requires(msg.getRequirement()).redirect(msg));
        dispatcher.register(Commands.literal("w").requires(msg.getRequirement()).redirect(msg));
        dispatcher.register(Commands.literal("m").requires(msg.getRequirement()).redirect(msg));

        // Without a message argument, /r always fails with the reply-none message.
        dispatcher.register(Commands.literal("r").requires(s -> Cmd.check(s, "talveto.command.r")).executes(c ->
                Cmd.fail(c, "chat.reply-none"))
                .then(Commands.argument("message", StringArgumentType.greedyString()).executes(c -> {
                    ServerPlayer from = Cmd.self(c);
                    UUID last = lastMsg.get(from.getUUID());
                    if (last == null) {
                        return Cmd.fail(c, "chat.reply-none");
                    }
                    // The partner is looked up among online players by UUID; if they have left,
                    // the command fails and the lastMsg entry stays.
                    ServerPlayer to = Players.find(from.level().getServer(), last);
                    if (to == null) {
                        return Cmd.fail(c, "player-not-found", "player", "?");
                    }
                    pm(from, to, StringArgumentType.getString(c, "message"));
                    return 1;
                })));

        dispatcher.register(Commands.literal("socialspy").requires(s -> Cmd.check(s, "talveto.command.socialspy"))
                .executes(c -> {
                    UUID id = Cmd.self(c).getUUID();
                    // The first use turns spying on, because a missing entry counts as off.
                    boolean on = !socialSpy.getOrDefault(id, false);
                    socialSpy.put(id, on);
                    return Cmd.text(c, on ? "&aSocialSpy 开" : "&cSocialSpy 关");
                }));
    }

    private void pm(ServerPlayer from, ServerPlayer to, String msg) {
        // Both sides get one shared component, so sender and receiver see identical text.
        Component line = Cmd.lang().raw("chat.msg", "from", Players.name(from), "to", Players.name(to), "message", msg);
        Players.send(from, line);
        Players.send(to, line);
        // Both directions are recorded so that either party can use /r.
        lastMsg.put(from.getUUID(), to.getUUID());
        lastMsg.put(to.getUUID(), from.getUUID());

        MinecraftServer server = from.level().getServer();
        if (server != null) {
            for (ServerPlayer p : server.getPlayerList().getPlayers()) {
                // Spies only get copies of conversations they are not part of, so no one sees the
                // same message twice.
                if (socialSpy.getOrDefault(p.getUUID(), false)
                        && !p.getUUID().equals(from.getUUID()) && !p.getUUID().equals(to.getUUID())) {
                    Players.send(p, Cmd.lang().line("chat.socialspy",
                            "from", Players.name(from), "to", Players.name(to), "message", msg));
                }
            }
        }
    }

    // --- ChatService ---

    @Override
    public Component format(ServerPlayer player, String message) {
        // A nickname set through nick replaces the displayed name; otherwise the player's own name
        // is used.
        String name = nicks.getOrDefault(player.getUUID(), Players.name(player));
        // Unless color codes are allowed in the config or the player holds the color permission,
        // the text goes through Texts.plain and any remaining & characters are removed, so the
        // player cannot add formatting codes.
        String body = allowColor || perms.has(player, "talveto.chat.color")
                ? message : Texts.plain(message).replace("&", "");
        String line = format
                .replace("{prefix}", perms.prefix(player.getUUID()))
                .replace("{suffix}", perms.suffix(player.getUUID()))
                .replace("{name}", name)
                .replace("{message}", body);
        // Substitution happens before Texts.of, so & codes in the prefix, suffix, nickname and any
        // allowed message text are all interpreted together.
        return Texts.of(line);
    }

    @Override
    public boolean isMuted(UUID playerId) {
        Mute m = mutes.get(playerId);
        if (m == null) {
            return false;
        }
        // Expiry is checked lazily here: an elapsed timed mute is removed on its first query, but
        // the file only changes at the next save.
        if (m.until > 0 && m.until < System.currentTimeMillis()) {
            mutes.remove(playerId);
            return false;
        }
        return true;
    }

    @Override
    public void mute(UUID playerId, long untilEpochMs, String reason) {
        // A null reason is stored as an empty string so save can always write it, and saving at
        // once keeps the mute across a restart.
        mutes.put(playerId, new Mute(untilEpochMs, reason == null ? "" : reason));
        save();
    }

    @Override
    public void unmute(UUID playerId) {
        mutes.remove(playerId);
        save();
    }

    @Override
    public boolean isFiltered(String message) {
        if (!filterEnabled) {
            return false;
        }
        // The match is a substring test on lowercased text, so a blocked word "abc" matches
        // "xAbCy".
        String lower = message.toLowerCase();
        for (String w : blocked) {
            if (!w.isBlank() && lower.contains(w.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    /**
     * A null or blank nick clears the nickname.
     */
    public void nick(UUID id, String nick) {
        if (nick == null || nick.isBlank()) {
            nicks.remove(id);
        } else {
            nicks.put(id, nick);
        }
    }

    /**
     * Returns fallback when the player has no nickname.
     */
    public String nickOf(UUID id, String fallback) {
        return nicks.getOrDefault(id, fallback);
    }

    /**
     * until is an epoch time in milliseconds; 0 or a negative value means permanent.
     */
    private record Mute(long until, String reason) {
    }
}
