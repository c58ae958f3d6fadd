package net.pelvanor.mageadditions.mixin;

import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Setter for the parameters the creative tabs were last built with; null forces the next rebuild.
 */
@Mixin(CreativeModeTabs.class)
public interface CreativeModeTabsAccessor {
    @Accessor("CACHED_PARAMETERS")
    static void mageadditions$setCachedParameters(CreativeModeTab.ItemDisplayParameters parameters) {
        // Mixin replaces this body with the CACHED_PARAMETERS setter; the throw only runs if the
        // accessor was never applied.
        throw new AssertionError();
    }
}
