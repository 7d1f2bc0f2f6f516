/*
 * Social features: announcements broadcast in turn every interval-seconds; AFK flagged after
 * idle-seconds and announced, cleared by chatting, toggled by /afk; the chat MOTD, custom join and
 * quit lines and the tab header and footer on join (refreshed); /rules and /motd.
 */
package dev.talveto;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class SocialTest extends ModTest {

    /**
     * Returns only the texts received from index `from` onward that contain `part`, so earlier
     * messages and unrelated lines are skipped.
     */
    private static List<String> after(ServerPlayer p, int from, String part) {
        return texts(p.received().subList(from, p.received().size())).stream().filter(s -> s.contains(part)).toList();
    }

    @Test
    void announcementsInTurn() throws Exception {
        ServerPlayer ann = join("Ann");
        // The original text is kept so it can be written back at the end.
        String file = Files.readString(data().resolve("announcements/announcements.toml"));
        int n = ann.received().size();
        // The &6 and &r colour codes in the prefix do not appear in the texts compared below.
        configure("announcements/announcements.toml",
                "enabled = true\ninterval-seconds = 1\nprefix = \"&6<tip> &r\"\nmessages = [\"one\", \"two\", \"three\"]\n");
        // At 20 ticks per second, 19 ticks bring nothing and the 20th brings the first message.
        tick(19);
        assertEquals(List.of(), after(ann, n, "<tip>"));
        tick(1);
        assertEquals(List.of("<tip> one"), after(ann, n, "<tip>"));
        // 80 more ticks are four more seconds, so four more messages, wrapping after the third.
        tick(80);
        assertEquals(List.of("<tip> one", "<tip> two", "<tip> three", "<tip> one", "<tip> two"), after(ann, n, "<tip>"));
        configure("announcements/announcements.toml", file);
    }

    @Test
    void afkFlaggedClearedByChatAndToggled() throws Exception {
        ServerPlayer bea = join("Bea"), cal = join("Cal");
        String file = Files.readString(data().resolve("afk/afk.toml"));
        // The replace depends on the exact default line "idle-seconds = 300".
        configure("afk/afk.toml", file.replace("idle-seconds = 300", "idle-seconds = 1"));
        int n = cal.received().size();
        // Right after the change, nobody is flagged.
        tick(1);
        assertEquals(List.of(), after(cal, n, "Bea"));
        // Idle time is counted in wall-clock time, so 1.1 s of sleep passes the 1 s limit.
        Thread.sleep(1100);
        // Cal chats so that only Bea stays idle.
        server.chat(cal, "here");
        tick(1);
        assertEquals(List.of("[Nexus] Bea 现在离开了。"), after(cal, n, "Bea"));
        server.chat(bea, "back");
        // The return notice comes before Bea's own chat line.
        assertEquals(List.of("[Nexus] Bea 现在离开了。", "[Nexus] Bea 回来了。", "[玩家] Bea: back"), after(cal, n, "Bea"));
        configure("afk/afk.toml", file);
        n = cal.received().size();
        // The 300 s setting is back, yet /afk on and off each announce at once.
        run(bea, "/afk");
        tick(5);
        run(bea, "/afk");
        tick(5);
        assertEquals(List.of("[Nexus] Bea 现在离开了。", "[Nexus] Bea 回来了。"), after(cal, n, "Bea"));
    }

    @Test
    void joinMotdLinesAndTabList() {
        ServerPlayer dan = join("Dan");
        int n = dan.received().size();
        ServerPlayer eve = join("Eve");
        // The first two messages Eve receives on joining are the MOTD lines.
        assertEquals(List.of("欢迎来到服务器！", "常用: /spawn  /home  /tpa  /warp  /kit starter  /claim  /rules"),
                texts(eve.received().subList(0, 2)));
        assertEquals(List.of("[Nexus] + Eve 加入了服务器"), after(dan, n, "Eve"));
        int online = server.getPlayerList().getPlayerCount();
        var tab = eve.connection.lastTabList();
        assertEquals("TalveTo 服务器", tab.header().getString());
        // The footer shows ping 0 and the online count out of 20.
        assertEquals("延迟 0ms  ·  在线 " + online + "/20", tab.footer().getString());
        tick(40);
        // Within 40 ticks, Dan's tab list is refreshed with the same count.
        assertEquals("延迟 0ms  ·  在线 " + online + "/20", dan.connection.lastTabList().footer().getString());
        server.quit(eve);
        assertEquals("[Nexus] - Eve 离开了服务器", last(dan));
        tick(40);
        // After the quit, the count drops by one within 40 ticks.
        assertEquals("延迟 0ms  ·  在线 " + (online - 1) + "/20", dan.connection.lastTabList().footer().getString());
    }

    @Test
    void rulesAndMotd() {
        List<String> rules = run(join("Fay"), "/rules");
        // Six lines: a header and five rules.
        assertEquals(6, rules.size());
        assertEquals("[Nexus] ===== 服务器规则 =====", rules.get(0));
        assertEquals("1. 禁止使用作弊客户端、X 光、杀戮光环。", rules.get(1));
        assertEquals("5. 听从管理员安排，有问题找 OP。", rules.get(5));
        assertEquals(List.of("欢迎来到服务器！", "常用: /spawn  /home  /tpa  /warp  /kit starter  /claim  /rules"),
                run(op("Gus"), "/motd"));
    }
}
