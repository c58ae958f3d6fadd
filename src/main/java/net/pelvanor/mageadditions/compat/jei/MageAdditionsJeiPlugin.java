/*
 * Keeps JEI's item list in step with client-side spell visibility and with each spell's configured
 * level range for scrolls. JEI hands over its runtime through onRuntimeAvailable, which resets all
 * cached state. After that, onClientTick compares two revision counters with the last applied ones
 * and rebuilds the list only when either has changed. updateVisibleScrolls indexes the current
 * single-spell scrolls by spell id, hides and stashes scrolls of disabled spells, and restores
 * stashes for spells disabled on the previous pass. reconcileScrollLevels then trims or fills each
 * enabled spell's levels, and all changes reach JEI in one remove call and one add call.
 */
package net.pelvanor.mageadditions.compat.jei;

import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.ISpellContainer;
import io.redspace.ironsspellbooks.api.spells.SpellSlot;
import io.redspace.ironsspellbooks.registries.ItemRegistry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.runtime.IIngredientManager;
import mezz.jei.api.runtime.IJeiRuntime;

import net.pelvanor.mageadditions.MageAdditions;
import net.pelvanor.mageadditions.client.ClientSpellLevelState;
import net.pelvanor.mageadditions.client.ClientSpellVisibilityState;
import net.pelvanor.mageadditions.config.SpellRarityLimits;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/** Applies player spell visibility directly to JEI's runtime list. */
@JeiPlugin
public final class MageAdditionsJeiPlugin implements IModPlugin {
    /**
     * Set only by the JEI lifecycle callbacks; while it is null, onClientTick does nothing.
     */
    private static IJeiRuntime runtime;
    /**
     * Integer.MIN_VALUE marks that nothing has been applied yet, so the first tick after a reset
     * refreshes whenever a revision differs from it.
     */
    private static int lastAppliedRevision = Integer.MIN_VALUE;
    private static int lastAppliedSpellLevelRevision = Integer.MIN_VALUE;
    /**
     * Copies of the scrolls hidden for each spell id, kept so they can be put back when the spell
     * is enabled again; an id's entry is removed when it is restored.
     */
    private static final Map<String, List<ItemStack>> suppressedScrolls = new HashMap<>();
    /**
     * Spell ids found disabled on the last completed update. The set is replaced wholesale at the
     * end of each update, so a spell that becomes enabled triggers a restore only once.
     */
    private static final Set<String> knownDisabled = new HashSet<>();

    @Override public ResourceLocation getPluginUid() {
        return ResourceLocation.fromNamespaceAndPath("mageadditions", "spell_visibility");
    }

    @Override public void onRuntimeAvailable(IJeiRuntime jeiRuntime) {
        runtime = jeiRuntime;
        // Resetting both revisions forces a full refresh against the new runtime's list on the
        // next tick, and stashes from an earlier runtime are dropped.
        lastAppliedRevision = Integer.MIN_VALUE;
        lastAppliedSpellLevelRevision = Integer.MIN_VALUE;
        suppressedScrolls.clear();
        knownDisabled.clear();
    }

    @Override public void onRuntimeUnavailable() {
        runtime = null;
        lastAppliedRevision = Integer.MIN_VALUE;
        lastAppliedSpellLevelRevision = Integer.MIN_VALUE;
        suppressedScrolls.clear();
        knownDisabled.clear();
    }

    public static void onClientTick() {
        IJeiRuntime jei = runtime;
        if (jei == null) return;
        int revision = ClientSpellVisibilityState.revision();
        int levelRevision = ClientSpellLevelState.revision();
        // Skips the work unless either revision changed since the last successful apply.
        if (revision == lastAppliedRevision && levelRevision == lastAppliedSpellLevelRevision) return;
        try {
            updateVisibleScrolls(jei.getIngredientManager());
            // The revisions are recorded only after the update succeeds, so a thrown
            // RuntimeException leaves them stale and the next tick retries.
            lastAppliedRevision = revision;
            lastAppliedSpellLevelRevision = levelRevision;
        } catch (RuntimeException exception) {
            MageAdditions.LOGGER.warn("Could not refresh JEI's disabled spell scrolls", exception);
        }
    }

    private static void updateVisibleScrolls(IIngredientManager manager) {
        // Copied into a new list so the loop works on a snapshot that later add and remove calls
        // on the manager do not touch.
        List<ItemStack> current = new ArrayList<>(manager.getAllIngredients(VanillaTypes.ITEM_STACK));
        Map<String, List<ItemStack>> existingBySpell = new HashMap<>();
        for (ItemStack stack : current) {
            String id = spellId(stack);
            // Only scrolls holding exactly one spell get an id; other stacks are ignored. The
            // copies stored here are what both the stash and the removal list receive.
            if (id != null) existingBySpell.computeIfAbsent(id, unused -> new ArrayList<>()).add(stack.copy());
        }
        List<ItemStack> remove = new ArrayList<>();
        List<ItemStack> add = new ArrayList<>();
        Set<String> disabledNow = new HashSet<>();
        for (AbstractSpell spell : SpellRegistry.REGISTRY) {
            if (spell == null || spell == SpellRegistry.none()) continue;
            String id = spell.getSpellId();
            if (!ClientSpellVisibilityState.isEnabled(spell)) {
                disabledNow.add(id);
                // A disabled spell with no scrolls in the list is still recorded as disabled so it
                // is restored later; when scrolls are present, they are both stashed and queued
                // for removal.
                List<ItemStack> existing = existingBySpell.getOrDefault(id, List.of());
                if (!existing.isEmpty()) {
                    suppressedScrolls.computeIfAbsent(id, unused -> new ArrayList<>()).addAll(existing);
                    remove.addAll(existing);
                }
            } else if (knownDisabled.contains(id)) {
                List<ItemStack> restore = suppressedScrolls.remove(id);
                if (restore == null || restore.isEmpty()) restore = createScrollLevels(spell);
                if (!existingBySpell.containsKey(id)) add.addAll(restore);
            }
        }
        // Runs after the visibility pass so it can drop out-of-range entries from both lists and
        // fill in missing levels, including those of spells just restored.
        reconcileScrollLevels(existingBySpell, add, remove);
        if (!remove.isEmpty()) manager.removeIngredientsAtRuntime(VanillaTypes.ITEM_STACK, remove);
        if (!add.isEmpty()) manager.addIngredientsAtRuntime(VanillaTypes.ITEM_STACK, add);
        // Reached only after both JEI calls return; if either throws, knownDisabled keeps the
        // previous pass's set.
        knownDisabled.clear();
        knownDisabled.addAll(disabledNow);
        if (!remove.isEmpty() || !add.isEmpty()) {
            MageAdditions.LOGGER.info("JEI scroll visibility: hid {} variants, restored {} variants", remove.size(), add.size());
        }
    }

    /** Keeps each enabled spell's scroll variants within its configured level range. */
    private static void reconcileScrollLevels(Map<String, List<ItemStack>> indexed, List<ItemStack> add, List<ItemStack> remove) {
        for (AbstractSpell spell : SpellRegistry.REGISTRY) {
            if (spell == null || spell == SpellRegistry.none() || !ClientSpellVisibilityState.isEnabled(spell)) continue;
            // The configured maximum is clamped to 1..1000, so a configured 0 gives max 1 and 5000
            // gives 1000.
            int max = Math.min(1000, Math.max(1, SpellRarityLimits.configuredMaxLevel(spell)));
            Set<Integer> present = new HashSet<>();
            // Existing scrolls outside minLevel..max are queued for removal once; in-range levels
            // that are not already queued count as present.
            for (ItemStack stack : indexed.getOrDefault(spell.getSpellId(), List.of())) {
                int level = scrollLevel(stack, spell);
                if (level < 0) continue;
                if (level > max || level < spell.getMinLevel()) {
                    if (!remove.contains(stack)) remove.add(stack);
                } else if (!remove.contains(stack)) present.add(level);
            }
            // Loops over a copy of add because out-of-range items are removed from add inside the
            // loop; pending restores count as present so they are not duplicated.
            for (ItemStack stack : new ArrayList<>(add)) {
                int level = scrollLevel(stack, spell);
                if (level < 0) continue;
                if (level > max || level < spell.getMinLevel()) add.remove(stack); else present.add(level);
            }
            // Each missing level from max(1, minLevel) to max gets a fresh scroll. For example,
            // with minLevel 3, max 5 and only level 4 present, levels 3 and 5 are added.
            for (int level = Math.max(1, spell.getMinLevel()); level <= max; level++) {
                if (present.contains(level)) continue;
                ItemStack scroll = new ItemStack(ItemRegistry.SCROLL.get());
                ISpellContainer.createScrollContainer(spell, level, scroll);
                add.add(scroll);
            }
        }
    }

    /**
     * Returns the level of a scroll holding exactly this one spell, or -1 for any other stack so
     * callers skip it.
     */
    private static int scrollLevel(ItemStack stack, AbstractSpell spell) {
        if (stack == null || stack.isEmpty() || !stack.is(ItemRegistry.SCROLL.get()) || !ISpellContainer.isSpellContainer(stack)) return -1;
        SpellSlot[] slots = ISpellContainer.get(stack).getAllSpells();
        return slots != null && slots.length == 1 && slots[0] != null && slots[0].getSpell() == spell ? slots[0].getLevel() : -1;
    }

    /**
     * Builds one scroll per level from max(1, minLevel) up to the configured max capped at 1000; a
     * configured max below the starting level yields an empty list.
     */
    private static List<ItemStack> createScrollLevels(AbstractSpell spell) {
        List<ItemStack> stacks = new ArrayList<>();
        int max = Math.min(1000, SpellRarityLimits.configuredMaxLevel(spell));
        for (int level = Math.max(1, spell.getMinLevel()); level <= max; level++) {
            ItemStack scroll = new ItemStack(ItemRegistry.SCROLL.get());
            ISpellContainer.createScrollContainer(spell, level, scroll);
            stacks.add(scroll);
        }
        return stacks;
    }

    /**
     * Returns the id for the same single-spell scrolls that scrollLevel accepts, and null for
     * everything else.
     */
    private static String spellId(ItemStack stack) {
        if (stack == null || stack.isEmpty() || !stack.is(ItemRegistry.SCROLL.get()) || !ISpellContainer.isSpellContainer(stack)) return null;
        SpellSlot[] slots = ISpellContainer.get(stack).getAllSpells();
        return slots == null || slots.length != 1 || slots[0] == null || slots[0].getSpell() == null ? null : slots[0].getSpell().getSpellId();
    }
}
