// Stand-in for JEI's runtime (stubs/): holds the ingredient manager handed to plugins.
package mezz.jei.library.runtime;

import mezz.jei.api.runtime.IIngredientManager;
import mezz.jei.api.runtime.IJeiRuntime;

public class JeiRuntime implements IJeiRuntime {
    private final IIngredientManager ingredientManager;
    public JeiRuntime(IIngredientManager ingredientManager) { this.ingredientManager = ingredientManager; }
    @Override public IIngredientManager getIngredientManager() { return ingredientManager; }
}
