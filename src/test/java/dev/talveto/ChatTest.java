/*
 * Chat: the chat line with group prefix, suffix and nickname reaching every player and the console,
 * colour codes kept only with allow-color-codes or talveto.chat.color, blocked words masked, muted
 * players refused, and private messages with /msg and its aliases, /r and social spy.
 */
package dev.talveto;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class ChatTest extends ModTest {

    /**
     * Notes how many messages the receiver already has before the chat is sent, then returns only
     * the texts that arrived after that point, so earlier joins and tests never leak into the
     * expected list.
     */
    private static List<String> chat(ServerPlayer from, String text, ServerPlayer to) {
        int n = to.received().size();
        server.chat(from, text);
        return texts(to.received().subList(n, to.received().size()));
    }

    /**
     * Looks at the last message the player received and returns the style of the sibling whose
     * text matches piece exactly; a piece that spans two styled runs will not match, and the
     * AssertionError shows the whole line.
     */
    private static Set<ChatFormatting> styleOf(ServerPlayer p, String piece) {
        Component c = p.received().get(p.received().size() - 1);
        for (Component s : ((MutableComponent) c).getSiblings()) {
            if (s.getString().equals(piece)) return ((MutableComponent) s).getStyle();
        }
        throw new AssertionError("no piece '" + piece + "' in " + c.getString());
    }

    @Test
    void chatLineGoesToEveryPlayerAndConsole() {
        ServerPlayer alice = join("Alice"), bob = join("Bob");
        assertEquals(List.of("[玩家] Alice: hello"), chat(alice, "hello", bob));
        assertEquals("[玩家] Alice: hello", last(alice));
        List<Component> console = server.consoleMessages();
        assertEquals("[玩家] Alice: hello", console.get(console.size() - 1).getString());
    }

    @Test
    void formatCarriesPrefixSuffixAndNickname() throws Exception {
        String groups = Files.readString(data().resolve("permissions/groups.toml"));
        // Gives the vip group a gold "*" suffix for this test only; the unchanged file text is
        // written back at the end so later tests see the default groups.
        configure("permissions/groups.toml", groups.replace("prefix = \"&a[VIP] \"\nsuffix = \"\"",
                "prefix = \"&a[VIP] \"\nsuffix = \"&6*\""));
        ServerPlayer gina = op("Gina");
        run(null, "perm user Gina group vip");
        assertEquals(List.of("[VIP] Gina*: hi"), chat(gina, "hi", gina));
        // The prefix and suffix each begin with a colour code, so each becomes its own run with a
        // fresh style holding exactly one colour.
        assertEquals(Set.of(ChatFormatting.GREEN), styleOf(gina, "[VIP] Gina"));
        assertEquals(Set.of(ChatFormatting.GOLD), styleOf(gina, "*"));
        run(gina, "/nick Gigi");
        assertEquals(List.of("[VIP] Gigi*: hi"), chat(gina, "hi", gina));
        configure("permissions/groups.toml", groups);
    }

    @Test
    void colourCodesNeedSettingOrPermission() throws Exception {
        ServerPlayer ivy = join("Ivy"), jon = join("Jon");
        // Without the setting or the permission, the & codes are stripped from the text and the
        // message shows as one white run: "&cred &lbold" comes out as "red bold".
        assertEquals(List.of("[玩家] Ivy: red bold"), chat(ivy, "&cred &lbold", ivy));
        assertEquals(Set.of(ChatFormatting.WHITE), styleOf(ivy, "red bold"));
        run(null, "perm user Ivy add talveto.chat.color");
        chat(ivy, "&cred", ivy);
        assertEquals(Set.of(ChatFormatting.RED), styleOf(ivy, "red"));
        // Jon has not been granted the node, so his codes are still stripped; only turning on
        // allow-color-codes below changes that for him.
        chat(jon, "&bsky", jon);
        assertEquals(Set.of(ChatFormatting.WHITE), styleOf(jon, "sky"));
        String file = Files.readString(data().resolve("chat/chat.toml"));
        configure("chat/chat.toml", file.replace("allow-color-codes = false", "allow-color-codes = true"));
        chat(jon, "&bsky", jon);
        assertEquals(Set.of(ChatFormatting.AQUA), styleOf(jon, "sky"));
        configure("chat/chat.toml", file);
    }

    @Test
    void blockedWordsMaskedInAnyCase() {
        ServerPlayer kim = join("Kim");
        // Matching ignores case, and each blocked word becomes "***" whatever its length: both
        // four-letter words here give three stars.
        assertEquals(List.of("[玩家] Kim: *** off, ***!"), chat(kim, "FuCk off, nMsL!", kim));
    }

    @Test
    void privateMessagesAndReply() {
        ServerPlayer ned = join("Ned"), ona = join("Ona");
        assertEquals(List.of("[私聊] Ned -> Ona: hi"), run(ned, "/msg Ona hi"));
        assertEquals("[私聊] Ned -> Ona: hi", last(ona));
        // Each alias sends its own name as the text, so a failing assertion shows which alias
        // broke.
        for (String alias : List.of("tell", "w", "m")) {
            assertEquals(List.of("[私聊] Ned -> Ona: " + alias), run(ned, "/" + alias + " Ona " + alias));
        }
        assertEquals(List.of("[私聊] Ona -> Ned: back at you"), run(ona, "/r back at you"));
        assertEquals("[私聊] Ona -> Ned: back at you", last(ned));
    }

    @Test
    void replyWithNobodyToAnswer() {
        ServerPlayer pam = join("Pam"), quo = join("Quo");
        assertEquals(List.of("[Nexus] 没有可回复的对象。"), run(pam, "/r hello"));
        assertEquals(List.of("[Nexus] 没有可回复的对象。"), run(pam, "/r"));
        run(quo, "/msg Pam yo");
        server.quit(quo);
        // Once the last sender has quit, /r answers with the player-not-found line rather than the
        // nobody-to-reply line.
        assertEquals(List.of("[Nexus] 找不到玩家 ?。"), run(pam, "/r still there?"));
    }

    @Test
    void socialSpyCopiesOnlyOthersMessages() {
        ServerPlayer spy = op("Spy"), rex = join("Rex"), sue = join("Sue");
        assertEquals(List.of("SocialSpy 开"), run(spy, "/socialspy"));
        // Marks the spy's count so that only the copy of Rex's message to Sue is compared.
        int n = spy.received().size();
        assertEquals(List.of("[私聊] Rex -> Sue: psst"), run(rex, "/msg Sue psst"));
        assertEquals(List.of("[Nexus] [SocialSpy] Rex -> Sue: psst"), texts(spy.received().subList(n, spy.received().size())));
        int r = rex.received().size(), s = sue.received().size();
        assertEquals(List.of("[私聊] Spy -> Rex: hi"), run(spy, "/msg Rex hi"));
        // When the spy is one of the two people talking, Rex gets exactly one line and Sue gets
        // nothing.
        assertEquals(1, rex.received().size() - r);
        assertEquals(s, sue.received().size());
        assertEquals(List.of("SocialSpy 关"), run(spy, "/socialspy"));
        n = spy.received().size();
        run(rex, "/msg Sue again");
        assertEquals(n, spy.received().size());
        // Rex lacks the node, so his /socialspy gets a reply starting "Unknown", the same as for a
        // command that does not exist.
        assertTrue(run(rex, "/socialspy").get(0).startsWith("Unknown"));
    }
}
