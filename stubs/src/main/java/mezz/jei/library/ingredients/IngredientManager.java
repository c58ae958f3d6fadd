// Stand-in for JEI's ingredient manager (stubs/): in-memory lists per type; item stacks match by item and components.
package mezz.jei.library.ingredients;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.runtime.IIngredientManager;
import net.minecraft.world.item.ItemStack;

public class IngredientManager implements IIngredientManager {
    private final Map<IIngredientType<?>, List<Object>> ingredients = new HashMap<>();

    @SuppressWarnings("unchecked")
    private <V> List<V> list(IIngredientType<V> type) { return (List<V>) ingredients.computeIfAbsent(type, t -> new ArrayList<>()); }
    private static boolean same(Object a, Object b) {
        return a instanceof ItemStack x && b instanceof ItemStack y ? ItemStack.isSameItemSameComponents(x, y) : a.equals(b);
    }
    @Override public <V> Collection<V> getAllIngredients(IIngredientType<V> type) { return List.copyOf(list(type)); }
    @Override public <V> void addIngredientsAtRuntime(IIngredientType<V> type, Collection<V> added) {
        List<V> list = list(type);
        for (V v : added) if (list.stream().noneMatch(o -> same(o, v))) list.add(v);
    }
    @Override public <V> void removeIngredientsAtRuntime(IIngredientType<V> type, Collection<V> removed) {
        list(type).removeIf(o -> removed.stream().anyMatch(r -> same(o, r)));
    }
}
