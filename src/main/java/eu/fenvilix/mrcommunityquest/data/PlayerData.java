/*
 * Holds one player's quest counters and a participated flag. Every setter, incrementer and adder
 * for a counter calls checkParticipation, which turns participated on once blocks, donations, exp,
 * levels or items go above zero. entitiesKilled is not part of that check. setParticipated skips
 * the check and can set the flag either way.
 */
package eu.fenvilix.mrcommunityquest.data;

import java.util.UUID;

public class PlayerData {
    private final UUID playerId;
    private int blocksBroken;
    private int entitiesKilled;
    /**
     * Only this counter is a double, so donations can be fractional; the other counters are ints.
     */
    private double donateAmount;
    private int expDonateAmount;
    private int levelDonateAmount;
    private int itemDonateAmount;
    /**
     * Latched on by checkParticipation; only setParticipated can turn it back off.
     */
    private boolean participated;

    /**
     * Every counter starts at zero and participated starts false, so a new record counts as not
     * participated.
     */
    public PlayerData(UUID playerId) {
        this.playerId = playerId;
        this.blocksBroken = 0;
        this.entitiesKilled = 0;
        this.donateAmount = 0.0;
        this.expDonateAmount = 0;
        this.levelDonateAmount = 0;
        this.itemDonateAmount = 0;
        this.participated = false;
    }

    public UUID getPlayerId() {
        return playerId;
    }

    public int getBlocksBroken() {
        return blocksBroken;
    }

    public int getEntitiesKilled() {
        return entitiesKilled;
    }

    public double getDonateAmount() {
        return donateAmount;
    }

    public int getExpDonateAmount() {
        return expDonateAmount;
    }

    public int getLevelDonateAmount() {
        return levelDonateAmount;
    }

    public boolean hasParticipated() {
        return participated;
    }

    public void setBlocksBroken(int blocksBroken) {
        this.blocksBroken = blocksBroken;
        checkParticipation();
    }

    public void setEntitiesKilled(int entitiesKilled) {
        this.entitiesKilled = entitiesKilled;
        checkParticipation();
    }

    public void setDonateAmount(double donateAmount) {
        this.donateAmount = donateAmount;
        checkParticipation();
    }

    public void setExpDonateAmount(int expDonateAmount) {
        this.expDonateAmount = expDonateAmount;
        checkParticipation();
    }

    public void setLevelDonateAmount(int levelDonateAmount) {
        this.levelDonateAmount = levelDonateAmount;
        checkParticipation();
    }

    /**
     * Assigns directly with no participation check, so it can clear the flag even when counters
     * are positive.
     */
    public void setParticipated(boolean participated) {
        this.participated = participated;
    }

    public void incrementBlocksBroken() {
        this.blocksBroken++;
        checkParticipation();
    }

    public void incrementEntitiesKilled() {
        this.entitiesKilled++;
        checkParticipation();
    }

    /**
     * The amount is not checked, so a negative value lowers the total; participated stays true
     * once it has been set.
     */
    public void addDonateAmount(double amount) {
        this.donateAmount += amount;
        checkParticipation();
    }

    public void addExpDonateAmount(int amount) {
        this.expDonateAmount += amount;
        checkParticipation();
    }

    public void addLevelDonateAmount(int amount) {
        this.levelDonateAmount += amount;
        checkParticipation();
    }

    public int getItemDonateAmount() {
        return itemDonateAmount;
    }

    public void setItemDonateAmount(int itemDonateAmount) {
        this.itemDonateAmount = itemDonateAmount;
        checkParticipation();
    }

    public void addItemDonateAmount(int amount) {
        this.itemDonateAmount += amount;
        checkParticipation();
    }

    /**
     * Only moves false to true. For example, incrementBlocksBroken from 0 gives 1 > 0, so
     * participated becomes true. incrementEntitiesKilled alone leaves it false because
     * entitiesKilled is not tested.
     */
    private void checkParticipation() {
        if (!participated && (blocksBroken > 0 || donateAmount > 0 || expDonateAmount > 0 || levelDonateAmount > 0 || itemDonateAmount > 0)) {
            participated = true;
        }
    }
}
