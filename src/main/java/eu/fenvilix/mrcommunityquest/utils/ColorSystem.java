package eu.fenvilix.mrcommunityquest.utils;

import eu.fenvilix.mrlibcore.utils.MrLibColors;

/**
 * Colour codes for MrCommunityQuest texts, handled by MrLibCore.
 */
public class ColorSystem {

    public static String colorize(String text) {
        return MrLibColors.colorize(text);
    }
}
