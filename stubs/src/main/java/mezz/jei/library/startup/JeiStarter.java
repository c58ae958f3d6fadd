// Stand-in for JEI's client start (stubs/): on joining a world, lists every creative tab item and hands the runtime to each @JeiPlugin.
package mezz.jei.library.startup;

import java.util.Set;
import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.library.ingredients.IngredientManager;
import mezz.jei.library.runtime.JeiRuntime;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackLinkedSet;

public final class JeiStarter {
    private JeiStarter() {}

    public static JeiRuntime start(String... pluginClasses) throws ReflectiveOperationException {
        Set<ItemStack> items = ItemStackLinkedSet.createTypeAndComponentsSet();
        for (CreativeModeTab tab : CreativeModeTabs.allTabs()) items.addAll(tab.getDisplayItems());
        IngredientManager manager = new IngredientManager();
        manager.addIngredientsAtRuntime(VanillaTypes.ITEM_STACK, items);
        JeiRuntime runtime = new JeiRuntime(manager);
        for (String name : pluginClasses) {
            Class<?> type = Class.forName(name);
            // A listed class without @JeiPlugin is skipped; JEI itself finds plugins by scanning
            // for the annotation.
            if (type.isAnnotationPresent(JeiPlugin.class)) ((IModPlugin) type.getDeclaredConstructor().newInstance()).onRuntimeAvailable(runtime);
        }
        return runtime;
    }
}
