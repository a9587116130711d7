/* Stand-in for the Bukkit API: EntityType, common entity types. */
package org.bukkit.entity;

/**
 * This stub lists only some types. Bukkit's enum has more, including UNKNOWN, and further methods
 * such as isSpawnable.
 */
public enum EntityType {
    PLAYER(true), ITEM(false), EXPERIENCE_ORB(false), ARROW(false), ARMOR_STAND(true), TEXT_DISPLAY(false),
    ITEM_DISPLAY(false), BLOCK_DISPLAY(false), FISHING_BOBBER(false), ITEM_FRAME(false), MINECART(false),
    BOAT(false), FIREWORK_ROCKET(false), LIGHTNING_BOLT(false),
    ZOMBIE(true), ZOMBIE_VILLAGER(true), HUSK(true), DROWNED(true), SKELETON(true), STRAY(true), WITHER_SKELETON(true),
    CREEPER(true), SPIDER(true), CAVE_SPIDER(true), ENDERMAN(true), WITCH(true), SLIME(true), MAGMA_CUBE(true),
    BLAZE(true), GHAST(true), PHANTOM(true), PILLAGER(true), VINDICATOR(true), EVOKER(true), RAVAGER(true),
    GUARDIAN(true), ELDER_GUARDIAN(true), SHULKER(true), SILVERFISH(true), ENDERMITE(true), PIGLIN(true),
    PIGLIN_BRUTE(true), ZOMBIFIED_PIGLIN(true), HOGLIN(true), ZOGLIN(true), WARDEN(true), BREEZE(true),
    WITHER(true), ENDER_DRAGON(true),
    COW(true), MOOSHROOM(true), PIG(true), SHEEP(true), CHICKEN(true), RABBIT(true), HORSE(true), DONKEY(true),
    MULE(true), LLAMA(true), GOAT(true), CAMEL(true), SNIFFER(true), ARMADILLO(true), WOLF(true), CAT(true),
    OCELOT(true), FOX(true), PARROT(true), PANDA(true), POLAR_BEAR(true), BEE(true), TURTLE(true), FROG(true),
    AXOLOTL(true), BAT(true), VILLAGER(true), WANDERING_TRADER(true), IRON_GOLEM(true), SNOW_GOLEM(true),
    STRIDER(true), ALLAY(true), DOLPHIN(true), SQUID(true), GLOW_SQUID(true),
    COD(true), SALMON(true), TROPICAL_FISH(true), PUFFERFISH(true), TADPOLE(true);

    private final boolean alive;

    EntityType(boolean alive) {
        this.alive = alive;
    }

    public boolean isAlive() {
        return alive;
    }
}
