/*
 * Gives MrCommunityQuest's Vault donations their balance checks and withdrawals by handing each
 * call, keyed by player name, to MrLibCore's MrLibVaultManager, fetched anew on every call, and
 * returning its answer unchanged.
 */
package eu.fenvilix.mrcommunityquest.economy;

import eu.fenvilix.mrcommunityquest.MrCommunityQuest;
import eu.fenvilix.mrlibcore.economy.MrLibVaultManager;

/**
 * Money for Vault donations, reached through MrLibCore's Vault hook. Accounts are addressed by
 * player name.
 */
public class EconomyManager {

    private final MrCommunityQuest plugin;

    public EconomyManager(MrCommunityQuest plugin) {
        this.plugin = plugin;
    }

    public boolean hasEconomy() {
        return MrLibVaultManager.getInstance().hasEconomy();
    }

    public boolean hasMoney(String playerName, double amount) {
        return MrLibVaultManager.getInstance().has(playerName, amount);
    }

    public boolean withdrawMoney(String playerName, double amount) {
        return MrLibVaultManager.getInstance().withdraw(playerName, amount);
    }
}
