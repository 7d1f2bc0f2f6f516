/*
 * Economy: /balance and its aliases, /pay with the payee told, /baltop, /eco give|take|set, the
 * starting balance and balances.json read back on load; the rules behind them: the refused
 * payments (below min-pay, more than the payer has, to oneself) and the max-balance clamp, also
 * as the balance-changed hook reports it.
 */
package dev.talveto;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.talveto.api.hook.NexusHooks;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class EconomyTest extends ModTest {

    /**
     * Returns the lines the player received in reply to /balance.
     */
    private static List<String> balance(ServerPlayer p) {
        return run(p, "/balance");
    }

    @Test
    void balanceForSelfAndOthers() {
        ServerPlayer p = join("Bert");
        join("Cleo");
        // Whole amounts print without decimals; /bal and /money must give the same line.
        List<String> own = List.of("[Nexus] 余额: 1000 G");
        assertEquals(own, balance(p));
        assertEquals(own, run(p, "/bal"));
        assertEquals(own, run(p, "/money"));
        assertEquals(List.of("[Nexus] Cleo 的余额: 1000 G"), run(p, "/balance Cleo"));
    }

    @Test
    void payMovesMoneyAndTellsThePayee() {
        ServerPlayer a = join("Pavel");
        ServerPlayer b = join("Petra");
        // 250.5 prints with two decimals; the payee's notice is the last thing Petra received.
        assertEquals(List.of("[Nexus] 已向 Petra 支付 250.50 G。"), run(a, "/pay Petra 250.5"));
        assertEquals("[Nexus] 收到 Pavel 转来的 250.50 G。", last(b));
        // 1000 − 250.5 = 749.50 for the payer and 1000 + 250.5 = 1250.50 for the payee.
        assertEquals(List.of("[Nexus] 余额: 749.50 G"), balance(a));
        assertEquals(List.of("[Nexus] 余额: 1250.50 G"), balance(b));
    }

    @Test
    void baltopRanksTheRichest() {
        join("Rich");
        join("Runner");
        server.command(null, "talveto reload");
        run(null, "eco set Rich 90000");
        run(null, "eco set Runner 80000");
        // Only the header and the top two lines are checked, since other players in this class
        // also have balances; 90000 and 80000 are far above the 1000 start.
        assertEquals(List.of("[Nexus] ===== 富豪榜 =====", "[Nexus] 1. Rich 90000 G", "[Nexus] 2. Runner 80000 G"),
                run(join("Tina"), "/baltop").subList(0, 3));
    }

    @Test
    void ecoGiveTakeSet() throws Exception {
        ServerPlayer p = join("Edda");
        assertEquals(List.of("[Nexus] 已给予 Edda 100 G。"), run(null, "eco give Edda 100"));
        assertEquals(List.of("[Nexus] 余额: 1100 G"), balance(p));
        assertEquals(List.of("[Nexus] 已扣除 Edda 300 G。"), run(null, "eco take Edda 300"));
        assertEquals(List.of("[Nexus] 余额: 800 G"), balance(p));
        // Taking 801 from 800 is refused and leaves the balance as it was, so take never drives it
        // below zero.
        assertEquals(List.of("[Nexus] 余额不足。"), run(null, "eco take Edda 801"));
        assertEquals(List.of("[Nexus] 余额: 800 G"), balance(p));
        assertEquals(List.of("[Nexus] 已将 Edda 的余额设为 42 G。"), run(null, "eco set Edda 42"));
        assertEquals(List.of("[Nexus] 余额: 42 G"), balance(p));
        String eco = Files.readString(data().resolve("economy/economy.toml"));
        // With the economy disabled, eco give is refused; after the restore the balance is still
        // 42, so nothing was moved and the stored value survived both reloads.
        configure("economy/economy.toml", eco.replace("enabled = true", "enabled = false"));
        assertEquals(List.of("[Nexus] 经济系统未启用。"), run(null, "eco give Edda 100"));
        configure("economy/economy.toml", eco);
        assertEquals(List.of("[Nexus] 余额: 42 G"), balance(p));
    }

    @Test
    void startingBalanceAndBalancesKeptOnLoad() throws Exception {
        String eco = Files.readString(data().resolve("economy/economy.toml"));
        // The 250 start applies to Nova because she joins after the change.
        configure("economy/economy.toml", eco.replace("starting-balance = 1000.0", "starting-balance = 250.0"));
        ServerPlayer p = join("Nova");
        assertEquals(List.of("[Nexus] 余额: 250 G"), balance(p));
        run(null, "eco set Nova 777");
        configure("economy/economy.toml", eco);
        // Putting the start back to 1000 does not touch Nova's stored 777.
        assertEquals(List.of("[Nexus] 余额: 777 G"), balance(p));
    }

    @Test
    void refusedPaymentsMoveNothing() {
        ServerPlayer a = join("Rex");
        join("Rae");
        List<String> refused = List.of("[Nexus] 余额不足。");
        // Too small (0.5), more than the 1000 held (1000.01) and paying oneself all get the same
        // refusal.
        assertEquals(refused, run(a, "/pay Rae 0.5"));
        assertEquals(refused, run(a, "/pay Rae 1000.01"));
        assertEquals(refused, run(a, "/pay Rex 10"));
        assertEquals(List.of("[Nexus] 余额: 1000 G"), balance(a));
        assertEquals(List.of("[Nexus] Rae 的余额: 1000 G"), run(a, "/balance Rae"));
        // Paying exactly the whole balance is allowed.
        assertEquals(List.of("[Nexus] 已向 Rae 支付 1000 G。"), run(a, "/pay Rae 1000"));
    }

    @Test
    void balancesAreClampedToMaxBalance() throws Exception {
        ServerPlayer p = join("Max");
        List<Double> reported = new ArrayList<>();
        NexusHooks.INSTANCE.onBalanceChanged((id, bal) -> { if (id.equals(p.getUUID())) reported.add(bal); });
        String eco = Files.readString(data().resolve("economy/economy.toml"));
        configure("economy/economy.toml", eco.replace("max-balance = 1000000000.0", "max-balance = 2000.0"));
        // 1000 + 5000 = 6000 is cut to the cap of 2000; eco set 9999 is cut the same way, and its
        // reply shows 2000.
        run(null, "eco give Max 5000");
        assertEquals(List.of("[Nexus] 余额: 2000 G"), balance(p));
        assertEquals(List.of("[Nexus] 已将 Max 的余额设为 2000 G。"), run(null, "eco set Max 9999"));
        assertEquals(List.of("[Nexus] 余额: 2000 G"), balance(p));
        // The hook sees the clamped 2000 both times, never 6000 or 9999.
        assertEquals(List.of(2000.0, 2000.0), reported);
        // The normal cap is put back for the tests that run after this one.
        configure("economy/economy.toml", eco);
    }
}
