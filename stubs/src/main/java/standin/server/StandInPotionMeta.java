/* Stand-in server part: the meta of a potion item (item meta plus the base potion type). */
package standin.server;

import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.potion.PotionType;

public class StandInPotionMeta extends StandInItemMeta implements PotionMeta {

    private PotionType basePotionType;

    @Override
    public PotionType getBasePotionType() {
        return basePotionType;
    }

    @Override
    public void setBasePotionType(PotionType type) {
        this.basePotionType = type;
    }
}
