package eu.fenvilix.mrlibcore.economy;

import eu.fenvilix.mrlibcore.utils.MrLibConsoleSayer;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.plugin.RegisteredServiceProvider;

/**
 * Access to Vault's Economy service for all plugins using MrLibCore. Every call looks the service
 * up in Bukkit's ServicesManager, so an economy registered after the hook is found as well.
 */
public class MrLibVaultManager {

    private static MrLibVaultManager instance;

    private MrLibVaultManager() {
        Economy economy = getEconomy();
        if (economy != null) {
            MrLibConsoleSayer.MrSay_Success("Vault economy hooked: " + economy.getName());
        } else {
            MrLibConsoleSayer.MrSay_Warning("Vault economy not found, economy features are disabled.");
        }
    }

    public static MrLibVaultManager getInstance() {
        if (instance == null) {
            instance = new MrLibVaultManager();
        }
        return instance;
    }

    /**
     * Null when the Vault plugin is missing or no economy is registered with it.
     */
    private Economy getEconomy() {
        if (Bukkit.getPluginManager().getPlugin("Vault") == null) return null;
        RegisteredServiceProvider<Economy> rsp = Bukkit.getServicesManager().getRegistration(Economy.class);
        return rsp != null ? rsp.getProvider() : null;
    }

    public boolean hasEconomy() {
        return getEconomy() != null;
    }

    public boolean has(String playerName, double amount) {
        Economy economy = getEconomy();
        return economy != null && economy.has(playerName, amount);
    }

    /**
     * True only when the economy took the amount.
     */
    public boolean withdraw(String playerName, double amount) {
        Economy economy = getEconomy();
        return economy != null && economy.withdrawPlayer(playerName, amount).transactionSuccess();
    }
}
