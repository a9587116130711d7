/*
 * Holds mutable static library defaults: a &-coded message prefix, an auto-update flag and
 * language settings.
 */
package eu.fenvilix.mrlibcore.configs;

public class MrLibConfig {

    public static String messagesPrefix = "&8[&aMrLibCore&8] &7";
    public static boolean autoUpdate = true;

    public static String language = "english";
    public static String languageDownload = "true";
}
