// Stand-in for JEI's IJeiRuntime (stubs/): the running JEI's ingredient manager.
package mezz.jei.api.runtime;

public interface IJeiRuntime {
    IIngredientManager getIngredientManager();
}
