/* Stand-in for Vault: Economy (implemented by standin.server.StandInEconomy). */
package net.milkbowl.vault.economy;

/**
 * Player balances.
 */
public interface Economy {

    String getName();

    String format(double amount);

    double getBalance(String playerName);

    boolean has(String playerName, double amount);

    EconomyResponse withdrawPlayer(String playerName, double amount);

    EconomyResponse depositPlayer(String playerName, double amount);
}
