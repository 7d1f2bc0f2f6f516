package dev.talveto.api.economy;

import java.util.List;
import java.util.UUID;

/**
 * Economy service: player wallets.
 */
public interface EconomyService {

    /** @return true if the economy system is enabled. */
    boolean enabled();

    /** @return balance for {@code playerId}. */
    double balance(UUID playerId);

    /** @return true if {@code playerId} has at least {@code amount}. */
    boolean has(UUID playerId, double amount);

    /**
     * Deposits {@code amount}. Returns true on success.
     */
    boolean deposit(UUID playerId, double amount, String reason);

    /**
     * Withdraws {@code amount}. Returns true on success.
     */
    boolean withdraw(UUID playerId, double amount, String reason);

    /**
     * Transfers {@code amount} from {@code from} to {@code to}.
     */
    boolean transfer(UUID from, UUID to, double amount);

    /** @return formatted amount string. */
    String format(double amount);

    /** @return currency name. */
    String currencyName();

    /**
     * Returns the top {@code count} players by balance.
     *
     * @param count how many entries to return
     * @return list of (playerUUID, lastKnownName, balance) triples
     */
    List<TopEntry> top(int count);

    /** A leaderboard entry. */
    record TopEntry(UUID playerId, String lastName, double balance) {
    }
}
