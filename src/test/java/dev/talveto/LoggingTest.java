/*
 * Logging: chat lines and balance changes reach that day's log files, and other mods append to the
 * commands log through the engine's logging module.
 */
package dev.talveto;

import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.talveto.api.NexusAPI;

import java.io.IOException;
import java.nio.file.Files;
import java.time.LocalDate;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class LoggingTest extends ModTest {

    private static String log(String kind) throws IOException {
        return Files.readString(data().resolve("logging/" + kind + "-" + LocalDate.now() + ".log"));
    }

    @Test
    void chatAndPaymentsReachTodaysLogs() throws IOException {
        ServerPlayer frank = join("Frank");
        join("Gina");
        server.chat(frank, "hello log");
        run(frank, "/pay Gina 5");
        assertTrue(log("chat").contains("Frank: hello log"));
        String economy = log("economy");
        assertTrue(economy.contains("Frank: 995 G") && economy.contains("Gina: 1005 G"), economy);
    }

    @Test
    void otherModsAppendToTheCommandsLog() throws IOException {
        NexusAPI.requireEngine().logging().command("Hana", "/spawn");
        assertTrue(log("commands").contains("Hana issued /spawn"));
    }
}
