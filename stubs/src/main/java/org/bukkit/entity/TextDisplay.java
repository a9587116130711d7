/* Stand-in for the Bukkit API: TextDisplay (the text is set on the implementation, see standin.server.StandInTextDisplay). */
package org.bukkit.entity;

public interface TextDisplay extends Display {

    void setAlignment(TextAlignment alignment);

    enum TextAlignment {
        CENTER, LEFT, RIGHT
    }
}
