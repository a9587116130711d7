/* Stand-in server part: a text display; public setText(Component)/setText(String) as on Paper/Spigot. */
package standin.server;

import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.TextDisplay;

/**
 * A text display; its text is kept as a legacy (section sign) string.
 */
public class StandInTextDisplay extends StandInEntity implements TextDisplay {

    private String text = "";
    private Billboard billboard = Billboard.FIXED;
    private TextAlignment alignment = TextAlignment.CENTER;

    public StandInTextDisplay(Location location) {
        super(EntityType.TEXT_DISPLAY, location);
    }

    private StandInTextDisplay(UUID id, Location location) {
        super(id, EntityType.TEXT_DISPLAY, location);
    }

    /**
     * @return a new object for this entity (same UUID, place and text), as a chunk reload makes
     */
    StandInTextDisplay reloaded() {
        StandInTextDisplay copy = new StandInTextDisplay(getUniqueId(), getLocation());
        copy.text = text;
        return copy;
    }

    public void setText(Component component) {
        this.text = component == null ? "" : LegacyComponentSerializer.legacySection().serialize(component);
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
    }

    /**
     * @return the text with its colour codes (section signs)
     */
    public String getText() {
        return text;
    }

    /**
     * @return the text without colour codes
     */
    public String getPlainText() {
        return ChatColor.stripColor(text);
    }

    @Override
    public void setBillboard(Billboard billboard) {
        this.billboard = billboard;
    }

    @Override
    public void setAlignment(TextAlignment alignment) {
        this.alignment = alignment;
    }
}
