/* Stand-in for Vault: Economy (implemented by standin.server.StandInEconomy). */
package net.milkbowl.vault.economy;

import org.bukkit.OfflinePlayer;

/**
 * Player balances.
 */
public interface Economy {

    boolean isEnabled();

    String getName();

    String format(double amount);

    String currencyNamePlural();

    String currencyNameSingular();

    boolean hasAccount(String playerName);

    boolean hasAccount(OfflinePlayer player);

    double getBalance(String playerName);

    double getBalance(OfflinePlayer player);

    boolean has(String playerName, double amount);

    boolean has(OfflinePlayer player, double amount);

    EconomyResponse withdrawPlayer(String playerName, double amount);

    EconomyResponse withdrawPlayer(OfflinePlayer player, double amount);

    EconomyResponse depositPlayer(String playerName, double amount);

    EconomyResponse depositPlayer(OfflinePlayer player, double amount);
}
