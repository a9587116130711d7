package eu.fenvilix.mrcommunityquest.utils;

import org.bukkit.Bukkit;

/**
 * Every answer is fixed once, when the class is initialised, from the string Bukkit.getVersion()
 * returns at that moment.
 */
public class VersionDetector {

    /**
     * This is read at class load, so the class must not be touched before the Bukkit server
     * exists.
     */
    private static final String VERSION = Bukkit.getVersion();
    /**
     * It must stay below VERSION, because static fields are initialised in textual order. Above
     * it, VERSION would still be null, the lookup would throw, and the catch would make this
     * false.
     */
    private static final boolean IS_1_21_OR_HIGHER = isVersion1_21OrHigher();

    /**
     * Check if the server is running Minecraft 1.21 or higher
     */
    public static boolean is1_21OrHigher() {
        return IS_1_21_OR_HIGHER;
    }

    /**
     * Check if the server is running Minecraft 1.20 or lower
     */
    public static boolean is1_20() {
        return !IS_1_21_OR_HIGHER;
    }

    /**
     * Get the full version string
     */
    public static String getVersion() {
        return VERSION;
    }

    /**
     * Check if a block type is available in the current version
     * Returns true if the block should work (either 1.21+ or doesn't exist in 1.21)
     */
    public static boolean isBlockAvailable(String blockType) {
        // On 1.21 or higher every name passes, including names that are not in the list.
        if (IS_1_21_OR_HIGHER) {
            return true;
        }

        // Check for 1.21-specific blocks that don't exist in 1.20
        return !is1_21SpecificBlock(blockType);
    }

    /**
     * The match ignores case and looks at the name only. A null blockType matches nothing, so
     * isBlockAvailable reports it as available. The array is rebuilt on every call.
     */
    private static boolean is1_21SpecificBlock(String blockType) {
        // Copper variants (many were added in 1.21)
        String[] blocks1_21 = {
                // Copper bulbs, doors, grates and trapdoors
                "COPPER_BULB", "COPPER_DOOR", "COPPER_GRATE", "COPPER_TRAPDOOR",
                "EXPOSED_COPPER_BULB", "EXPOSED_COPPER_DOOR", "EXPOSED_COPPER_GRATE", "EXPOSED_COPPER_TRAPDOOR",
                "WEATHERED_COPPER_BULB", "WEATHERED_COPPER_DOOR", "WEATHERED_COPPER_GRATE", "WEATHERED_COPPER_TRAPDOOR",
                "OXIDIZED_COPPER_BULB", "OXIDIZED_COPPER_DOOR", "OXIDIZED_COPPER_GRATE", "OXIDIZED_COPPER_TRAPDOOR",
                "WAXED_COPPER_BULB", "WAXED_COPPER_DOOR", "WAXED_COPPER_GRATE", "WAXED_COPPER_TRAPDOOR",
                "WAXED_EXPOSED_COPPER_BULB", "WAXED_EXPOSED_COPPER_DOOR", "WAXED_EXPOSED_COPPER_GRATE", "WAXED_EXPOSED_COPPER_TRAPDOOR",
                "WAXED_WEATHERED_COPPER_BULB", "WAXED_WEATHERED_COPPER_DOOR", "WAXED_WEATHERED_COPPER_GRATE", "WAXED_WEATHERED_COPPER_TRAPDOOR",
                "WAXED_OXIDIZED_COPPER_BULB", "WAXED_OXIDIZED_COPPER_DOOR", "WAXED_OXIDIZED_COPPER_GRATE", "WAXED_OXIDIZED_COPPER_TRAPDOOR",

                // Trial Chambers & new mobs
                "TRIAL_SPAWNER", "VAULT", "TRIAL_KEY", "OMINOUS_TRIAL_KEY",
                "BREEZE_ROD", "MACE", "WIND_CHARGE",

                // New armor trims
                "FLOW_ARMOR_TRIM_SMITHING_TEMPLATE", "BOLT_ARMOR_TRIM_SMITHING_TEMPLATE",

                // Others
                "HEAVY_CORE", "BREEZE_SPAWN_EGG", "BOGGED_SPAWN_EGG"
        };

        for (String block : blocks1_21) {
            if (block.equalsIgnoreCase(blockType)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Check if an entity type is available in the current version
     */
    public static boolean isEntityAvailable(String entityType) {
        if (IS_1_21_OR_HIGHER) {
            return true;
        }

        return !is1_21SpecificEntity(entityType);
    }

    /**
     * Same matching rules as is1_21SpecificBlock, applied to the two entity names.
     */
    private static boolean is1_21SpecificEntity(String entityType) {
        String[] entities1_21 = {
                "BREEZE", "BOGGED"
        };

        for (String entity : entities1_21) {
            if (entity.equalsIgnoreCase(entityType)) {
                return true;
            }
        }

        return false;
    }

    /**
     * These are plain substring tests on the lower-cased whole version string, not a parsed
     * number. Any "1.21" anywhere, such as "1.21.4", is enough; "2." counts only where it starts
     * a number, so "1.12.2" is not taken for 2.x.
     */
    private static boolean isVersion1_21OrHigher() {
        try {
            String version = VERSION.toLowerCase();
            if (version.contains("1.21")) {
                return true;
            }

            if (version.contains("1.22") || version.contains("1.23") || version.contains("1.24") ||
                    version.contains("1.25") || version.matches(".*\\b2\\.\\d.*")) {
                return true;
            }

            return false;
        } catch (Exception e) {
            // Any failure is treated as 1.20 or lower.
            return false;
        }
    }
}
