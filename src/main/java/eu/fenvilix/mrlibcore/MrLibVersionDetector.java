package eu.fenvilix.mrlibcore;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;

/**
 * Centralized version detection utility for MrLib ecosystem.
 * Parses Bukkit version string to extract Minecraft version information.
 * 
 * Example Bukkit version: "1.21.8-b769-fda6c4d-aBRIC97 (MC: 1.21.8)"
 */
public class MrLibVersionDetector {

    // Regex pattern to extract Minecraft version from Bukkit string
    private static final Pattern VERSION_PATTERN = Pattern.compile("\\(MC: (\\d+)\\.(\\d+)(?:\\.(\\d+))?\\)");


    /**
     * Stays null until a match succeeds. A failed parse is not cached, so "Unknown" is recomputed
     * on every call.
     */
    private static String cachedVersion = null;
    /**
     * For "(MC: 1.21.8)" this becomes {1, 21, 8}. Without a third number it has two elements, such
     * as {1, 21}.
     */
    private static int[] cachedVersionParts = null;

    /**
     * Get full Bukkit version string
     * @return Full version string from Bukkit.getVersion()
     */
    public static String getFullVersion() {
        return Bukkit.getVersion();
    }

    /**
     * Get Minecraft version (e.g., "1.21", "1.20.4", "1.19.3")
     * @return Minecraft version string (major.minor or major.minor.patch)
     */
    public static String getVersion() {
        if (cachedVersion != null) {
            return cachedVersion;
        }

        String version = Bukkit.getVersion();
        Matcher matcher = VERSION_PATTERN.matcher(version);

        // find() takes the first "(MC: x.y[.z])" anywhere in the string. Text before or after it
        // is ignored.
        if (matcher.find()) {
            String major = matcher.group(1);
            String minor = matcher.group(2);
            String patch = matcher.group(3);

            cachedVersion = major + "." + minor + (patch != null ? "." + patch : "");
            return cachedVersion;
        }

        return "Unknown";
    }

    /**
     * Get major version number (e.g., 21 for "1.21.8")
     * @return Major version number
     */
    public static int getMajorVersion() {
        // This returns the second number, for example 21 for 1.21.8. It returns 0 when the version
        // string has no match.
        parseVersion();
        return cachedVersionParts != null ? cachedVersionParts[1] : 0;
    }

    /**
     * Get minor version number (e.g., 8 for "1.21.8")
     * Returns 0 if no minor version (e.g., "1.21")
     * @return Minor version number
     */
    public static int getMinorVersion() {
        parseVersion();
        // Returns the third number, or 0 when it is absent or nothing matched.
        return (cachedVersionParts != null && cachedVersionParts.length > 2) ? cachedVersionParts[2] : 0;
    }

    /**
     * Check if current version is at least the specified major version
     * @param major Major version to check (e.g., 21)
     * @return true if current version >= specified version
     */
    public static boolean isAtLeast(int major) {
        return getMajorVersion() >= major;
    }

    /**
     * Check if current version is at least the specified major and minor version
     * @param major Major version to check (e.g., 21)
     * @param minor Minor version to check (e.g., 8)
     * @return true if current version >= specified version
     */
    public static boolean isAtLeast(int major, int minor) {
        // Compares the second number and then the third. On 1.21.8, isAtLeast(21, 5) is true and
        // isAtLeast(21, 9) is false.
        int serverMajor = getMajorVersion();
        int serverMinor = getMinorVersion();

        if (serverMajor > major) {
            return true;
        }
        if (serverMajor < major) {
            return false;
        }
        // serverMajor == major
        return serverMinor >= minor;
    }

    /**
     * Check if current version is within the supported range
     * @param minMajor Minimum major version (inclusive)
     * @param maxMajor Maximum major version (inclusive)
     * @return true if version is within range
     */
    public static boolean isInRange(int minMajor, int maxMajor) {
        // Both bounds are inclusive. An unmatched version reads as 0 and fails any range with
        // minMajor above 0.
        int version = getMajorVersion();
        return version >= minMajor && version <= maxMajor;
    }

    /**
     * Check if running on Minecraft 1.19.x
     * @return true if 1.19.x
     */
    public static boolean is1_19() {
        return getMajorVersion() == 19;
    }

    /**
     * Check if running on Minecraft 1.20.x
     * @return true if 1.20.x
     */
    public static boolean is1_20() {
        return getMajorVersion() == 20;
    }

    /**
     * Check if running on Minecraft 1.21.x
     * @return true if 1.21.x
     */
    public static boolean is1_21() {
        return getMajorVersion() == 21;
    }

    /**
     * Check if running on supported Minecraft version (1.19.x - 1.21.9)
     * @return true if version is supported
     */
    public static boolean isSupported() {
        // An unmatched version gives 0 and is unsupported. For example, 1.21.10 is rejected
        // because 10 > 9, while 1.19.0 passes.
        int version = getMajorVersion();
        int minor = getMinorVersion();

        if (version < 19) {
            return false;
        }

        if (version > 21) {
            return false;
        }

        if (version == 21 && minor > 9) {
            return false;
        }

        return true;
    }

    /**
     * Get version as a numeric value for easy comparison
     * Format: major * 100000 + minor * 1000 + patch
     * Examples: 1.21.8 = 121008, 1.20.4 = 120004, 1.19.0 = 119000
     * @return Numeric version value
     */
    public static int getVersionNumber() {
        // For "(MC: 1.21.8)": 1*100000 + 21*1000 + 8 = 121008. An unmatched version gives 0.
        parseVersion();
        if (cachedVersionParts == null) {
            return 0;
        }

        int major = cachedVersionParts[0];
        int minor = cachedVersionParts[1];
        int patch = cachedVersionParts.length > 2 ? cachedVersionParts[2] : 0;

        return major * 100000 + minor * 1000 + patch;
    }
    /**
     * Caches only after a successful match. An unmatched string is re-read and re-matched on every
     * call.
     */
    private static void parseVersion() {
        if (cachedVersionParts != null) {
            return;
        }

        String version = Bukkit.getVersion();
        Matcher matcher = VERSION_PATTERN.matcher(version);

        if (matcher.find()) {
            String major = matcher.group(1);
            String minor = matcher.group(2);
            String patch = matcher.group(3);

            if (patch != null) {
                cachedVersionParts = new int[]{
                        Integer.parseInt(major),
                        Integer.parseInt(minor),
                        Integer.parseInt(patch)
                };
            } else {
                cachedVersionParts = new int[]{
                        Integer.parseInt(major),
                        Integer.parseInt(minor)
                };
            }
        }
    }
}
