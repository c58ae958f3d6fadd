/*
 * Removes disabled spell scrolls from the creative inventory's visible item list after each search
 * refresh, tab refresh and container tick. At the start of every tick, the revision counters of
 * the synced spell-visibility and spell-level state are compared with the values seen last. On a
 * change, the cached creative tab parameters are nulled, so the next check of those parameters no
 * longer matches. The filter at the end of the tick then removes scrolls from whatever contents
 * are now shown.
 */
package net.pelvanor.mageadditions.mixin;

import net.pelvanor.mageadditions.MageAdditions;
import net.pelvanor.mageadditions.client.ClientSpellLevelState;
import net.pelvanor.mageadditions.client.ClientSpellVisibilityState;
import net.pelvanor.mageadditions.client.DisabledSpellCreativeFilter;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(CreativeModeInventoryScreen.class)
public abstract class CreativeInventoryDisabledSpellMixin {
    /**
     * The last revisions seen. They start at -1, so the first tick normally counts as a change.
     */
    @Unique
    private int mageadditions$lastVisibilityRevision = -1;
    @Unique
    private int mageadditions$lastSpellLevelRevision = -1;

    @Inject(method = "refreshSearchResults", at = @At("TAIL"))
    private void mageadditions$filterSearchResults(CallbackInfo ci) {
        this.mageadditions$filterVisibleItems("search");
    }

    @Inject(method = "refreshCurrentTabContents", at = @At("TAIL"))
    private void mageadditions$filterTabResults(CallbackInfo ci) {
        this.mageadditions$filterVisibleItems("tab");
    }

    /**
     * Runs at HEAD so that invalidation happens before the tick's own work, and the TAIL hook
     * filters afterwards.
     */
    @Inject(method = "containerTick", at = @At("HEAD"))
    private void mageadditions$rebuildOnSyncedEnabledChange(CallbackInfo ci) {
        int revision = ClientSpellVisibilityState.revision();
        int levelRevision = ClientSpellLevelState.revision();
        if (revision != this.mageadditions$lastVisibilityRevision || levelRevision != this.mageadditions$lastSpellLevelRevision) {
            this.mageadditions$lastVisibilityRevision = revision;
            this.mageadditions$lastSpellLevelRevision = levelRevision;
            CreativeModeTabsAccessor.mageadditions$setCachedParameters(null);
        }
    }

    @Inject(method = "containerTick", at = @At("TAIL"))
    private void mageadditions$filterAfterTabRefresh(CallbackInfo ci) {
        this.mageadditions$filterVisibleItems("synced-update");
    }

    @Unique
    private void mageadditions$filterVisibleItems(String source) {
        CreativeModeInventoryScreen screen = (CreativeModeInventoryScreen) (Object) this;
        if (screen.getMenu() == null) {
            return;
        }
        NonNullList<ItemStack> items = screen.getMenu().items;
        int removed = 0;
        // Walks backwards so that removing an entry does not shift indices that are still to be
        // visited.
        for (int index = items.size() - 1; index >= 0; index--) {
            if (DisabledSpellCreativeFilter.isDisabledSpellScroll(items.get(index))) {
                items.remove(index);
                removed++;
            }
        }
        if (removed > 0) {
            // Scrolls back to the top because the list got shorter and the old offset may point
            // past its new end.
            screen.getMenu().scrollTo(0.0F);
            MageAdditions.LOGGER.debug("Removed {} disabled scroll entries from Creative {} display", removed, source);
        }
    }
}
