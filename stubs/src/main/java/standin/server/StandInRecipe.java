/* Stand-in server part: a recipe with only its result. */
package standin.server;

import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;

public class StandInRecipe implements Recipe {

    private final ItemStack result;

    public StandInRecipe(ItemStack result) {
        this.result = result;
    }

    @Override
    public ItemStack getResult() {
        return result.clone();
    }
}
