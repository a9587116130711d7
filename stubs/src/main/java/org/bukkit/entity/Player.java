/* Stand-in for the Bukkit API: Player. */
package org.bukkit.entity;

import java.util.UUID;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;

/**
 * An online player.
 */
public interface Player extends HumanEntity, OfflinePlayer, CommandSender {

    @Override
    String getName();

    @Override
    UUID getUniqueId();

    int getLevel();

    void setLevel(int level);

    int getTotalExperience();

    /**
     * @return the progress into the next level, as a share of getExpToLevel
     */
    float getExp();

    int getExpToLevel();

    /**
     * Adds experience points (negative takes them), moving the level as needed.
     */
    void giveExp(int amount);

    void giveExpLevels(int amount);

    void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut);

    void playSound(Location location, String sound, float volume, float pitch);

    Spigot spigot();

    /**
     * Spigot's extra player methods.
     */
    class Spigot {

        public void sendMessage(ChatMessageType position, BaseComponent... components) {
            throw new UnsupportedOperationException("Not supported yet.");
        }
    }
}
