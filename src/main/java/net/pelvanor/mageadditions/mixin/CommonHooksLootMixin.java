/*
 * Hooks the return of CommonHooks.modifyLoot and edits the returned list in place, so the caller
 * receives the cleaned loot. Nothing changes unless the config flag is on and the table id's
 * namespace is irons_spellbooks. A null or empty result is left as it is. Unwanted stacks are
 * filtered out first, and then each remaining plain potion is replaced at its own index.
 */
package net.pelvanor.mageadditions.mixin;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.pelvanor.mageadditions.config.CastTimeOverrides;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.storage.loot.LootContext;
import net.neoforged.neoforge.common.CommonHooks;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * After NeoForge's loot modifiers have run on an Iron's Spellbooks loot table,
 * copper ingots and copper spell books are removed and plain potions are
 * turned into splash potions.
 */
@Mixin(value = CommonHooks.class, remap = false)
public abstract class CommonHooksLootMixin {
    /**
     * Matched against each stack's registry key, so the spell book is recognised by its id and no
     * item constant is needed.
     */
    private static final ResourceLocation COPPER_SPELL_BOOK =
            ResourceLocation.fromNamespaceAndPath("irons_spellbooks", "copper_spell_book");

    /**
     * The full descriptor selects the one modifyLoot overload that takes a table id, a loot list
     * and a context.
     */
    @Inject(
            method = "modifyLoot(Lnet/minecraft/resources/ResourceLocation;Lit/unimi/dsi/fastutil/objects/ObjectArrayList;Lnet/minecraft/world/level/storage/loot/LootContext;)Lit/unimi/dsi/fastutil/objects/ObjectArrayList;",
            at = @At("RETURN")
    )
    private static void mageadditions$applyManhuntLootCleanup(
            ResourceLocation lootTableId,
            ObjectArrayList<ItemStack> generatedLoot,
            LootContext context,
            CallbackInfoReturnable<ObjectArrayList<ItemStack>> cir
    ) {
        if (!CastTimeOverrides.copperAndSplashCleanupEnabled()
                || lootTableId == null
                || !"irons_spellbooks".equals(lootTableId.getNamespace())) {
            return;
        }
        // The list that modifyLoot returns is edited, not the generatedLoot argument, because the
        // returned list is what the caller gets.
        ObjectArrayList<ItemStack> finalLoot = cir.getReturnValue();
        if (finalLoot == null || finalLoot.isEmpty()) {
            return;
        }

        // Every matching stack is dropped, whatever its count.
        finalLoot.removeIf(stack -> stack.is(Items.COPPER_INGOT)
                || COPPER_SPELL_BOOK.equals(BuiltInRegistries.ITEM.getKey(stack.getItem())));
        for (int index = 0; index < finalLoot.size(); index++) {
            ItemStack stack = finalLoot.get(index);
            if (stack.is(Items.POTION)) {
                // transmuteCopy keeps the stack's count and data components, so the potion's
                // contents carry over to the splash potion.
                finalLoot.set(index, stack.transmuteCopy(Items.SPLASH_POTION));
            }
        }
    }
}
