/*
 * The stop: what the modules hold only in memory (a new player's balance, permission record and
 * first-join mark) is written to their files when the server stops.
 */
package dev.talveto;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class StopTest extends ModTest {

    @Test
    void everyModuleSavesOnStop() throws Exception {
        String id = join("Stella").getUUID().toString();
        assertFalse(Files.exists(data().resolve("economy/balances.json")));
        server.stop();
        assertTrue(Files.readString(data().resolve("economy/balances.json")).contains("Stella"));
        assertTrue(Files.readString(data().resolve("permissions/users.json")).contains("Stella"));
        assertTrue(Files.readString(data().resolve("spawn/seen.json")).contains(id));
        assertTrue(Files.readString(data().resolve("player/seen.json")).contains(id));
    }
}
