/*
 * Enables and disables the core library plugin. On enable it publishes a static instance and
 * prepares the config. It then wakes the economy and hologram singletons, registers GUI listeners,
 * an optional placeholder expansion and the command, starts an update lookup and prints a gradient
 * logo. On disable it clears holograms. The static instance set at the start of onEnable is how
 * other code reaches the plugin, so it stays null until the server enables it.
 */
package eu.fenvilix.mrlibcore;

import eu.fenvilix.mrlibcore.commands.MrLibCoreCommand;
import eu.fenvilix.mrlibcore.economy.MrLibVaultManager;
import eu.fenvilix.mrlibcore.gui.MrLibGUIManager;
import eu.fenvilix.mrlibcore.holograms.MrLibHologramFacade;
import eu.fenvilix.mrlibcore.placeholders.MrLibPlaceholderExpansion;
import eu.fenvilix.mrlibcore.utils.MrLibColors;
import eu.fenvilix.mrlibcore.utils.MrLibConsoleSayer;
import eu.fenvilix.mrlibcore.utils.MrLibUpdateChecker;

import java.awt.Color;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * MrLibCore - Core plugin for the library ecosystem
 */
public final class MrLibCore extends JavaPlugin {

    private static MrLibCore instance;

    @Override
    public void onEnable() {
        // Set first so that any code run below which calls getInstance gets this plugin rather
        // than null.
        instance = this;

        // Save default config if it doesn't exist
        saveDefaultConfig();

        // Initialize Vault manager
        MrLibVaultManager.getInstance();

        // Initialize Hologram integration
        MrLibHologramFacade hologramFacade = MrLibHologramFacade.getInstance();

        // Load preferred provider from config
        String preferredProvider = getConfig().getString("hologram-provider");
        // The config is read only after saveDefaultConfig, so a fresh install sees the bundled
        // default; a missing or empty key leaves the facade's own provider choice untouched.
        if (preferredProvider != null && !preferredProvider.isEmpty()) {
            hologramFacade.setPreferredProvider(preferredProvider);
        }

        // Register GUI listeners
        Bukkit.getPluginManager().registerEvents(new MrLibGUIManager(), this);

        // Register PlaceholderAPI expansion if available
        if (Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null) {
            // Skipped entirely when PlaceholderAPI is absent, so no success message is printed in
            // that case.
            new MrLibPlaceholderExpansion().register();
            MrLibConsoleSayer.MrSay_Success("PlaceholderAPI expansion registered!");
        }

        // Check for updates
        MrLibUpdateChecker checker = new MrLibUpdateChecker(this, "mrlibcore");
        checker.fetchLatestVersion(latestVersion -> {
            // The lookup reports through a callback, and a null result prints nothing.
            if (latestVersion != null) {
                MrLibConsoleSayer.MrSay_Info("Latest version available: " + latestVersion);
            }
        });

        // Display ASCII logo
        displayLogo();

        // Display startup messages
        MrLibConsoleSayer.MrSay_Success("MrLibCore is starting up...");
        MrLibConsoleSayer.MrSay_Success("MrLibCore enabled!");

        // Register command
        try {
            // A missing command entry makes getCommand return null and skips registration; the
            // Throwable catch means any error here leaves the plugin enabled without the command
            // rather than failing startup.
            if (getCommand("mrlibcore") != null) {
                MrLibCoreCommand cmd = new MrLibCoreCommand(this);
                getCommand("mrlibcore").setExecutor(cmd);
                getCommand("mrlibcore").setTabCompleter(cmd);
            }
        } catch (Throwable ignored) {
        }

    }

    @Override
    public void onDisable() {
        // Clean up all holograms
        try {
            // Cleanup failures are logged as a warning instead of thrown, so the disable message
            // below still prints.
            MrLibHologramFacade hologramFacade = MrLibHologramFacade.getInstance();
            if (hologramFacade != null) {
                hologramFacade.cleanupAllHolograms();
            }
        } catch (Exception e) {
            getLogger().warning("Error cleaning up holograms: " + e.getMessage());
        }

        MrLibConsoleSayer.MrSay_Info("MrLibCore disabled!");
    }

    /**
     * Returns null until onEnable has run.
     */
    public static MrLibCore getInstance() {
        return instance;
    }

    private void displayLogo() {
        String logo = " /$$      /$$           /$$       /$$ /$$\n" +
                "| $$$    /$$$          | $$      |__/| $$\n" +
                "| $$$$  /$$$$  /$$$$$$ | $$       /$$| $$$$$$$\n" +
                "| $$ $$/$$ $$ /$$__  $$| $$      | $$| $$__  $$\n" +
                "| $$  $$$| $$| $$  \\__/| $$      | $$| $$  \\ $$\n" +
                "| $$\\  $ | $$| $$      | $$      | $$| $$  | $$\n" +
                "| $$ \\/  | $$| $$      | $$$$$$$$| $$| $$$$$$$/\n" +
                "|__/     |__/|__/      |________/|__/|_______/";

        // Define gradient colors
        Color startColor = new Color(0x20272B);
        // The gradient runs from the dark start colour to the near-white end colour across the
        // whole logo string.
        Color endColor = new Color(0xFCFFFE);

        // Apply gradient to the logo
        String coloredLogo = MrLibColors.color(logo, startColor, endColor);

        // Split the colored logo by newlines and log each line
        String[] lines = coloredLogo.split("\n");
        // Colouring happens before splitting on newlines, so the gradient spans the logo as one
        // block while each console line is sent separately.
        for (String line : lines) {
            MrLibConsoleSayer.MrSay_Info(line);
        }
    }
}
