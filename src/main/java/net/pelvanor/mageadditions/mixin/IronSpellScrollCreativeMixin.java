/*
 * Rebuilds the contents of Iron's creative scroll tab so it follows client spell visibility and
 * configured maximum levels. One redirect swaps the spell list used to fill tabs for every
 * registered spell the client shows as enabled. Another swaps the spell's own max level for the
 * configured one inside the fill lambda. Once filling ends, the scrolls tab is reconciled: scrolls
 * for hidden spells or out-of-range levels are removed, and any missing level of each enabled
 * spell is added.
 */
package net.pelvanor.mageadditions.mixin;

import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.ISpellContainer;
import io.redspace.ironsspellbooks.api.spells.SpellSlot;
import io.redspace.ironsspellbooks.registries.CreativeTabRegistry;
import io.redspace.ironsspellbooks.registries.ItemRegistry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.pelvanor.mageadditions.client.ClientSpellVisibilityState;
import net.pelvanor.mageadditions.config.SpellRarityLimits;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = CreativeTabRegistry.class, remap = false)
public abstract class IronSpellScrollCreativeMixin {
    @Redirect(
            method = "fillCreativeTabs",
            at = @At(value = "INVOKE", target = "Lio/redspace/ironsspellbooks/api/registry/SpellRegistry;getEnabledSpells()Ljava/util/List;"),
            remap = false)
    private static List<AbstractSpell> mageadditions$filterDisabledCreativeScrolls() {
        // Starts from the whole registry, not Iron's enabled list, skipping null and the empty
        // "none" spell, then keeps only spells the client state marks enabled.
        return SpellRegistry.REGISTRY.stream()
                .filter(spell -> spell != null && spell != SpellRegistry.none())
                .filter(ClientSpellVisibilityState::isEnabled)
                .toList();
    }

    /**
     * require = 0 lets loading go on if this lambda name is absent, in which case the original max
     * level is used there.
     */
    @Redirect(
            method = "lambda$fillCreativeTabs$13",
            at = @At(value = "INVOKE", target = "Lio/redspace/ironsspellbooks/api/spells/AbstractSpell;getMaxLevel()I", remap = false),
            remap = false,
            require = 0)
    private static int mageadditions$creativeConfiguredMaxLevel(AbstractSpell spell) {
        return SpellRarityLimits.configuredMaxLevel(spell);
    }

    @Inject(method = "fillCreativeTabs", at = @At("TAIL"), remap = false)
    private static void mageadditions$reconcileCreativeScrollLevels(
            BuildCreativeModeTabContentsEvent event,
            CallbackInfo ci) {
        // Only the scrolls tab is reconciled; other tabs leave here untouched.
        if (event.getTab() != CreativeTabRegistry.SCROLLS_TAB.get()) {
            return;
        }

        Map<AbstractSpell, Set<Integer>> present = new HashMap<>();
        // Iterates a copy of the entries so removing stacks inside the loop does not disturb the
        // iteration.
        for (ItemStack stack : new ArrayList<>(event.getParentEntries())) {
            if (!stack.is(ItemRegistry.SCROLL.get()) || !ISpellContainer.isSpellContainer(stack)) {
                continue;
            }

            SpellSlot[] slots = ISpellContainer.get(stack).getAllSpells();
            // Only scrolls holding exactly one non-empty slot are checked; any other scroll stays
            // in the tab as it is.
            if (slots == null || slots.length != 1 || slots[0] == null || slots[0].getSpell() == null) {
                continue;
            }

            AbstractSpell spell = slots[0].getSpell();
            int level = slots[0].getLevel();
            // The configured max is capped at 1000 so the fill loop below stays bounded; a config
            // of 5000 yields levels up to 1000.
            int max = Math.min(1000, SpellRarityLimits.configuredMaxLevel(spell));
            // Removes the scroll if its spell is hidden or its level falls outside minLevel to the
            // capped max, e.g. level 7 when the configured max is 5.
            if (!ClientSpellVisibilityState.isEnabled(spell) || level < spell.getMinLevel() || level > max) {
                event.remove(stack, CreativeModeTab.TabVisibility.PARENT_AND_SEARCH_TABS);
                continue;
            }
            // Records each kept level per spell so the second pass adds only the levels not yet in
            // the tab.
            present.computeIfAbsent(spell, unused -> new HashSet<>()).add(level);
        }

        for (AbstractSpell spell : SpellRegistry.REGISTRY) {
            if (spell == null || spell == SpellRegistry.none() || !ClientSpellVisibilityState.isEnabled(spell)) {
                continue;
            }
            int max = Math.min(1000, SpellRarityLimits.configuredMaxLevel(spell));
            Set<Integer> existing = present.getOrDefault(spell, Set.of());
            // Starts at 1 even if the spell's min level is lower; if min exceeds max the loop adds
            // nothing.
            for (int level = Math.max(1, spell.getMinLevel()); level <= max; level++) {
                if (existing.contains(level)) {
                    continue;
                }
                ItemStack stack = new ItemStack(ItemRegistry.SCROLL.get());
                ISpellContainer.createScrollContainer(spell, level, stack);
                event.accept(stack, CreativeModeTab.TabVisibility.PARENT_AND_SEARCH_TABS);
            }
        }
    }
}
