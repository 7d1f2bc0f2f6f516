/*
 * The start: the host boots the mod in an empty game folder, the mod writes its data folder with
 * the default files, and a joined player gets the version reply from fabric.mod.json.
 */
package dev.talveto;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

class StartTest extends ModTest {

    @Test
    void bootWritesDefaultsAndAnswersVersion() {
        for (String f : List.of("README.txt", "core/general.toml", "core/lang/zh_cn.toml", "core/lang/en_us.toml",
                "permissions/groups.toml", "economy/economy.toml", "teleport/teleport.toml", "homes/homes.toml",
                "warps/warps.toml", "spawn/spawn.toml", "chat/chat.toml", "kits/kits.toml", "protection/protection.toml",
                "player/player.toml", "world/world.toml", "moderation/moderation.toml", "announcements/announcements.toml",
                "afk/afk.toml", "motd/motd.toml", "motd/rules.toml", "logging/logging.toml")) {
            assertTrue(Files.exists(data().resolve(f)), f);
        }
        assertEquals(List.of("[Nexus] TalveTo 1.0.0  ·  26.3"), run(join("Alice"), "/talveto version"));
    }
}
