/*
 * Protection (no spawn is set in this class): /claim makes a square around the player within the
 * claim limit (ops exempt) and refuses overlaps; strangers are refused breaking, attacking and using
 * blocks in a claim while the owner, trusted players, ops and the bypass node pass; /unclaim,
 * /trust, /untrust, /claiminfo and /claims.
 */
package dev.talveto;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

/**
 * Each test claims around its own x band (1000, 2000 to 2400, 3000, 4000 and 4100), and the radii
 * used are small enough that no claim reaches another test's band.
 */
class ProtectionTest extends ModTest {

    /**
     * Adding 0.5 puts the player in the centre of block x, z at Y 64 before the command runs, and
     * the replies are returned.
     */
    private static List<String> claimAt(ServerPlayer p, int x, int z, String cmd) {
        server.move(p, x + 0.5, 64, z + 0.5, null);
        return run(p, cmd);
    }

    /**
     * Takes everything after "ID: " in the first reply, which expects the id to end the line.
     */
    private static String id(List<String> created) {
        return created.get(0).substring(created.get(0).indexOf("ID: ") + 4);
    }

    @Test
    void claimMakesSquareAroundPlayer() throws Exception {
        ServerPlayer ann = join("Ann");
        // With no argument the claim is 33x33, which is 16 blocks on each side of 1000, from 984
        // to 1016.
        List<String> made = claimAt(ann, 1000, 1000, "/claim");
        assertTrue(made.get(0).startsWith("[Nexus] 已圈地 33x33。ID: c"), made.toString());
        assertEquals(List.of("[Nexus] 领地 " + id(made) + " · 主人 Ann · 33x33"), run(ann, "/claiminfo"));
        // Block 1016, 984 is at +16 and -16, the claim's corner, and is still inside.
        server.move(ann, 1016.5, 64, 984.5, null);
        assertEquals(List.of("[Nexus] 领地 " + id(made) + " · 主人 Ann · 33x33"), run(ann, "/claiminfo"));
        // Block 1017 is one past the edge, so no claim is found.
        server.move(ann, 1017.5, 64, 1000.5, null);
        assertEquals(List.of("[Nexus] 这里没有领地。"), run(ann, "/claiminfo"));
        // The new id is already in claims.json, without a stop.
        assertTrue(Files.readString(data().resolve("protection/claims.json")).contains(id(made)));
    }

    @Test
    void overlapRefusedAndLimitExemptsOps() {
        ServerPlayer bea = join("Bea"), op = op("Cid");
        // A radius of 4 gives 9x9, covering x 1996 to 2004.
        claimAt(bea, 2000, 0, "/claim 4");
        // At 2008 a radius-4 claim spans 2004 to 2012 and shares column 2004.
        assertEquals(List.of("[Nexus] 与现有领地重叠。"), claimAt(bea, 2008, 0, "/claim 4"));
        // Cid's radius-2 claim spans x 2004 to 2008 and z 4 to 8, touching Bea's corner at 2004,
        // 4, so the overlap check stops Cid too.
        assertEquals(List.of("[Nexus] 与现有领地重叠。"), claimAt(op, 2006, 6, "/claim 2"));
        // At 2009 the span is 2005 to 2013, clear of the first claim.
        assertTrue(claimAt(bea, 2009, 0, "/claim 4").get(0).startsWith("[Nexus] 已圈地 9x9"));
        // With two claims held, Bea's third is refused.
        assertEquals(List.of("[Nexus] 领地数量已达上限。"), claimAt(bea, 2100, 0, "/claim 4"));
        // Cid makes three more claims past the two where Bea stopped.
        for (int x = 2200; x <= 2400; x += 100) {
            assertTrue(claimAt(op, x, 0, "/claim 4").get(0).startsWith("[Nexus] 已圈地"));
        }
        // Radius 1 is rejected by the argument's minimum of 2, with the parser's message, before
        // the claim logic runs.
        assertTrue(claimAt(bea, 2100, 0, "/claim 1").get(0).startsWith("Integer must not be less than 2"));
    }

    @Test
    void strangersRefusedOwnersTrustedOpsAndBypassPass() {
        ServerPlayer dee = join("Dee"), eli = join("Eli"), fay = op("Fay"), gus = join("Gus");
        claimAt(dee, 3000, 3000, "/claim 5");
        // Block 3004, 2996 is inside the radius-5 claim, which spans 2995 to 3005.
        BlockPos pos = new BlockPos(3004, 63, 2996);
        // Recording the count first lets the next assertion require exactly one notice for the
        // refused break.
        int before = eli.received().size();
        assertFalse(server.breakBlock(eli, pos));
        assertEquals(List.of("[Nexus] 这里属于 Dee 的领地。"), texts(eli.received().subList(before, eli.received().size())));
        assertFalse(server.useBlock(eli, pos));
        assertEquals("[Nexus] 这里属于 Dee 的领地。", last(eli));
        assertFalse(server.breakBlock(gus, pos));
        // x 3006 is one past the edge, so Eli may break there.
        assertTrue(server.breakBlock(eli, new BlockPos(3006, 63, 3000)));
        assertTrue(server.useBlock(dee, pos));
        assertEquals(List.of("[Nexus] 已信任 Eli。"), run(dee, "/trust Eli"));
        assertTrue(server.useBlock(eli, pos));
        assertEquals(List.of("[Nexus] 已取消信任 Eli。"), run(dee, "/untrust Eli"));
        assertFalse(server.useBlock(eli, pos));
        assertTrue(server.useBlock(fay, pos));
        // The bypass node is granted to Gus, who was refused above; the air check after shows the
        // break really happened.
        run(null, "perm user Gus add talveto.protection.bypass");
        assertTrue(server.breakBlock(gus, pos));
        assertTrue(dee.level().getBlockState(pos).isAir());
    }

    @Test
    void unclaimTrustAndListing() {
        ServerPlayer hal = join("Hal"), ivy = join("Ivy");
        // With no claims the list shows "-".
        assertEquals(List.of("[Nexus] 你的领地: -"), run(hal, "/claims"));
        // /trust needs a claim where the player stands; none is there yet.
        assertEquals(List.of("[Nexus] 这里没有领地。"), run(hal, "/trust Ivy"));
        String a = id(claimAt(hal, 4000, 0, "/claim 3")), b = id(claimAt(hal, 4100, 0, "/claim 3"));
        // Claims are listed in the order they were made.
        assertEquals(List.of("[Nexus] 你的领地: " + a + ", " + b), run(hal, "/claims"));
        // Ivy, standing inside Hal's claim at 4100, gets the same reply as on open ground.
        assertEquals(List.of("[Nexus] 这里没有领地。"), claimAt(ivy, 4100, 0, "/unclaim"));
        // Hal still stands at 4100 from claimAt, so the second claim is the one given up.
        assertEquals(List.of("[Nexus] 已放弃这块领地。"), run(hal, "/unclaim"));
        assertEquals(List.of("[Nexus] 这里没有领地。"), run(hal, "/claiminfo"));
        assertEquals(List.of("[Nexus] 你的领地: " + a), run(hal, "/claims"));
        // After the unclaim, Ivy may break at the former claim.
        assertTrue(server.breakBlock(ivy, new BlockPos(4100, 63, 0)));
    }
}
