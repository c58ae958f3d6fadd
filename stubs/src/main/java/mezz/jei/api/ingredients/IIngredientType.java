// Stand-in for JEI's IIngredientType (stubs/): a kind of ingredient, by its class.
package mezz.jei.api.ingredients;

public interface IIngredientType<T> {
    Class<? extends T> getIngredientClass();
}
