/* Stand-in server part: an online player; what it receives is printed and recorded. */
package standin.server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.vexsoftware.votifier.model.VotifierEvent;

import eu.fenvilix.mrultimatejobs.events.JobLevelUpEvent;
import eu.fenvilix.mrultimatejobs.events.JobMoneyEarnedEvent;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.enchantment.EnchantItemEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.inventory.FurnaceExtractEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerFishEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.potion.PotionType;

/**
 * A player. Every line it receives is recorded (colour codes stripped) as "chat: ...",
 * "title: title | subtitle", "actionbar: ...", "sound: name", "bossbar: ...", "inventory: open
 * title (size)" followed by "slot n: MATERIAL xamount[ name=...][ lore=[...]]" per filled slot, and
 * "inventory: close"; each is also printed as "[name] line".
 */
public class StandInPlayer extends StandInLivingEntity implements Player {

    private final StandInServer server;
    private final String name;
    private volatile boolean online;
    private boolean op;
    private final Set<String> permissions = ConcurrentHashMap.newKeySet();
    private final StandInPlayerInventory inventory;
    private Inventory openTop;
    private int level;
    private int expPoints;
    private int totalExperience;
    private final Map<String, Integer> jobLevels = new HashMap<>();
    private final List<String> received = Collections.synchronizedList(new ArrayList<>());
    private final Spigot spigot = new Spigot() {
        @Override
        public void sendMessage(ChatMessageType position, BaseComponent... components) {
            String text = BaseComponent.toLegacyText(components);
            receive(position == ChatMessageType.ACTION_BAR ? "actionbar" : "chat", text);
        }
    };

    StandInPlayer(StandInServer server, String name, Location location) {
        super(uuidOf(name), EntityType.PLAYER, location);
        this.server = server;
        this.name = name;
        this.inventory = new StandInPlayerInventory(this);
    }

    /**
     * @return the offline-mode UUID of a name
     */
    public static UUID uuidOf(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    // ---------- what the player receives ----------

    /**
     * Records and prints one line per text line as "kind: text" (colour codes stripped).
     */
    public void receive(String kind, String text) {
        String[] lines = (text == null ? "" : text).split("\n", -1);
        for (String line : lines) {
            String entry = kind + ": " + ChatColor.stripColor(line);
            received.add(entry);
            server.playerPrint(name, entry);
        }
    }

    /**
     * @return every line received so far, in order
     */
    public List<String> getReceived() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    public void clearReceived() {
        received.clear();
    }

    @Override
    public void sendMessage(String message) {
        if (message != null) {
            receive("chat", message);
        }
    }

    @Override
    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        String line = "title: " + ChatColor.stripColor(title == null ? "" : title) + " | "
                + ChatColor.stripColor(subtitle == null ? "" : subtitle);
        received.add(line);
        server.playerPrint(name, line);
    }

    @Override
    public void playSound(Location location, String sound, float volume, float pitch) {
        receive("sound", sound);
    }

    @Override
    public Spigot spigot() {
        return spigot;
    }

    // ---------- identity, permissions ----------

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    void setOnline(boolean online) {
        this.online = online;
    }

    @Override
    public Player getPlayer() {
        return online ? this : null;
    }

    @Override
    public void setOp(boolean value) {
        this.op = value;
    }

    public void addPermission(String permission) {
        permissions.add(permission);
    }

    /**
     * Op: every permission. Otherwise one granted with {@link #addPermission(String)}, or one a
     * plugin.yml declares with default true (or "not op").
     */
    @Override
    public boolean hasPermission(String permission) {
        if (op || permissions.contains(permission)) {
            return true;
        }
        return server.permissionDefault(permission, false);
    }

    // ---------- experience ----------

    private static int expToLevel(int level) {
        if (level >= 30) {
            return 112 + (level - 30) * 9;
        }
        if (level >= 15) {
            return 37 + (level - 15) * 5;
        }
        return 7 + level * 2;
    }

    @Override
    public int getLevel() {
        return level;
    }

    @Override
    public void setLevel(int level) {
        this.level = Math.max(0, level);
    }

    @Override
    public int getTotalExperience() {
        return totalExperience;
    }

    @Override
    public float getExp() {
        return (float) expPoints / expToLevel(level);
    }

    @Override
    public int getExpToLevel() {
        return expToLevel(level);
    }

    /**
     * Adds points to the total and to the progress, moving the level up or down by Minecraft's
     * points-per-level (7 + 2L below 15, 37 + 5(L-15) below 30, 112 + 9(L-30) after).
     */
    @Override
    public void giveExp(int amount) {
        totalExperience = Math.max(0, totalExperience + amount);
        expPoints += amount;
        while (expPoints >= expToLevel(level)) {
            expPoints -= expToLevel(level);
            level++;
        }
        while (expPoints < 0 && level > 0) {
            level--;
            expPoints += expToLevel(level);
        }
        if (expPoints < 0) {
            expPoints = 0;
        }
    }

    @Override
    public void giveExpLevels(int amount) {
        setLevel(level + amount);
    }

    // ---------- inventory ----------

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    /**
     * Opens the inventory as the menu (closing an open one first) and records its contents.
     */
    @Override
    public InventoryView openInventory(Inventory inv) {
        if (openTop != null) {
            closeInventory();
        }
        openTop = inv;
        String title = inv instanceof StandInInventory s ? s.getTitle() : "Inventory";
        receive("inventory", "open " + title + " (" + inv.getSize() + ")");
        ItemStack[] contents = inv.getContents();
        for (int i = 0; i < contents.length; i++) {
            ItemStack item = contents[i];
            if (item == null || item.getType().isAir()) {
                continue;
            }
            StringBuilder line = new StringBuilder("slot " + i + ": " + item.getType().name() + " x" + item.getAmount());
            ItemMeta meta = item.getItemMeta();
            if (meta != null && meta.hasDisplayName()) {
                line.append(" name=").append(meta.getDisplayName());
            }
            if (meta != null && meta.hasLore()) {
                line.append(" lore=").append(meta.getLore());
            }
            receive("inventory", line.toString());
        }
        return getOpenInventory();
    }

    @Override
    public InventoryView getOpenInventory() {
        Inventory top = openTop;
        if (top == null) {
            return new InventoryView(this, inventory, inventory, "Crafting");
        }
        return new InventoryView(this, top, inventory, top instanceof StandInInventory s ? s.getTitle() : "Inventory");
    }

    /**
     * @return the open menu, or null
     */
    public Inventory getOpenTopInventory() {
        return openTop;
    }

    /**
     * Fires InventoryCloseEvent for the open menu, then closes it.
     */
    @Override
    public void closeInventory() {
        Inventory top = openTop;
        if (top == null) {
            return;
        }
        server.getPluginManager().callEvent(new InventoryCloseEvent(this, top));
        if (openTop == top) {
            openTop = null;
        }
        receive("inventory", "close");
    }

    /**
     * Clicks a slot of the open view: slots below the menu's size are the menu's, the next ones
     * the player's own inventory (slot - menu size).
     *
     * @return the fired event
     * @throws IllegalStateException when no menu is open
     */
    public InventoryClickEvent click(int slot) {
        Inventory top = openTop;
        if (top == null) {
            throw new IllegalStateException(name + " has no menu open");
        }
        InventoryClickEvent event = slot < top.getSize()
                ? new InventoryClickEvent(this, top, slot)
                : new InventoryClickEvent(this, inventory, slot - top.getSize());
        server.getPluginManager().callEvent(event);
        return event;
    }

    // ---------- actions (used by the console and tests) ----------

    /**
     * Adds items to the inventory (the first lands in the main hand when it is empty).
     *
     * @return what did not fit
     */
    public HashMap<Integer, ItemStack> give(Material material, int amount) {
        return inventory.addItem(new ItemStack(material, amount));
    }

    private Location here() {
        return getLocation();
    }

    public BlockBreakEvent breakBlock(Material material) {
        BlockBreakEvent event = new BlockBreakEvent(new StandInBlock(here(), material), this);
        server.getPluginManager().callEvent(event);
        return event;
    }

    public BlockPlaceEvent placeBlock(Material material) {
        BlockPlaceEvent event = new BlockPlaceEvent(new StandInBlock(here(), material), this);
        server.getPluginManager().callEvent(event);
        return event;
    }

    /**
     * Picks up a dropped stack; when not cancelled it goes into the inventory.
     */
    public PlayerPickupItemEvent pickup(Material material, int amount) {
        StandInItem item = new StandInItem(here(), new ItemStack(material, amount));
        PlayerPickupItemEvent event = new PlayerPickupItemEvent(this, item);
        server.getPluginManager().callEvent(event);
        if (!event.isCancelled()) {
            inventory.addItem(item.getItemStack().clone());
        }
        return event;
    }

    /**
     * Crafts one result; when not cancelled it goes into the inventory.
     */
    public CraftItemEvent craft(Material material, int amount) {
        CraftItemEvent event = new CraftItemEvent(new StandInRecipe(new ItemStack(material, amount)), this);
        server.getPluginManager().callEvent(event);
        if (!event.isCancelled()) {
            inventory.addItem(new ItemStack(material, amount));
        }
        return event;
    }

    /**
     * Takes smelted items out of a furnace into the inventory.
     */
    public FurnaceExtractEvent smelt(Material material, int amount) {
        FurnaceExtractEvent event = new FurnaceExtractEvent(this, new StandInBlock(here(), Material.FURNACE), material, amount);
        server.getPluginManager().callEvent(event);
        inventory.addItem(new ItemStack(material, amount));
        return event;
    }

    public EnchantItemEvent enchant(Material material) {
        EnchantItemEvent event = new EnchantItemEvent(this, new ItemStack(material));
        server.getPluginManager().callEvent(event);
        return event;
    }

    /**
     * Opens a brewing stand, takes a brewed potion of the type out of its first potion slot and
     * closes the stand again.
     */
    public InventoryClickEvent brew(PotionType type) {
        ItemStack potion = new ItemStack(Material.POTION);
        PotionMeta meta = (PotionMeta) potion.getItemMeta();
        meta.setBasePotionType(type);
        potion.setItemMeta(meta);
        StandInInventory stand = new StandInInventory(null, 5, "Brewing Stand", InventoryType.BREWING);
        stand.setItem(0, potion);
        openInventory(stand);
        InventoryClickEvent event = click(0);
        closeInventory();
        return event;
    }

    /**
     * Kills a living entity of the type near the player.
     */
    public EntityDeathEvent kill(EntityType type) {
        StandInLivingEntity victim = new StandInLivingEntity(type, here());
        victim.setKiller(this);
        EntityDeathEvent event = new EntityDeathEvent(victim);
        server.getPluginManager().callEvent(event);
        return event;
    }

    public EntityDeathEvent killPlayer(StandInPlayer victim) {
        victim.setKiller(this);
        EntityDeathEvent event = new EntityDeathEvent(victim);
        server.getPluginManager().callEvent(event);
        return event;
    }

    /**
     * Catches an entity of the type (an ITEM is a caught cod item).
     */
    public PlayerFishEvent fish(EntityType type) {
        Entity caught = type == EntityType.ITEM
                ? new StandInItem(here(), new ItemStack(Material.COD))
                : type.isAlive() ? new StandInLivingEntity(type, here()) : new StandInEntity(type, here());
        PlayerFishEvent event = new PlayerFishEvent(this, caught, PlayerFishEvent.State.CAUGHT_FISH);
        server.getPluginManager().callEvent(event);
        return event;
    }

    public VotifierEvent vote() {
        return server.vote(name);
    }

    public JobMoneyEarnedEvent jobMoney(String job, double amount) {
        JobMoneyEarnedEvent event = new JobMoneyEarnedEvent(this, job, amount);
        server.getPluginManager().callEvent(event);
        return event;
    }

    /**
     * Raises the player's level in the job by one (jobs start at 0) and fires the event.
     */
    public JobLevelUpEvent jobLevel(String job) {
        int newLevel;
        synchronized (jobLevels) {
            newLevel = jobLevels.merge(job, 1, Integer::sum);
        }
        JobLevelUpEvent event = new JobLevelUpEvent(this, job, newLevel);
        server.getPluginManager().callEvent(event);
        return event;
    }

    @Override
    public String toString() {
        return "StandInPlayer{" + name + "}";
    }
}
