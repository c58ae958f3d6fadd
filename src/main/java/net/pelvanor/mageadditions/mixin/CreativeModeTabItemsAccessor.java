/*
 * Mixin accessor interface exposing setters for a creative tab's displayed item collection and its
 * search-tab item set, so other code can replace both.
 */
package net.pelvanor.mageadditions.mixin;

import java.util.Collection;
import java.util.Set;

import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(CreativeModeTab.class)
public interface CreativeModeTabItemsAccessor {
    @Accessor("displayItems")
    void mageadditions$setDisplayItems(Collection<ItemStack> displayItems);

    @Accessor("displayItemsSearchTab")
    void mageadditions$setSearchItems(Set<ItemStack> searchItems);
}
