/*
 * Adds a chance-based Domain Relic drop to chest loot. The injection runs as getRandomItems
 * returns and checks the table's parameter set, the config toggle and the chance in turn. It then
 * appends one relic with a random spell level to the list being returned.
 */
package net.pelvanor.mageadditions.mixin;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.pelvanor.mageadditions.config.CastTimeOverrides;
import net.pelvanor.mageadditions.item.DomainRelicItem;
import net.pelvanor.mageadditions.registry.ModItems;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSet;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * After a chest loot table ({@link LootContextParamSets#CHEST}) has generated its items, adds one
 * Domain Relic to the result with the configured chance.
 */
@Mixin(LootTable.class)
public abstract class LootTableDomainRelicMixin {

    /**
     * The table's parameter set, shadowed so chest tables can be told apart from all other loot
     * tables.
     */
    @Shadow @Final private LootContextParamSet paramSet;

    @Inject(
        method = "getRandomItems(Lnet/minecraft/world/level/storage/loot/LootContext;)Lit/unimi/dsi/fastutil/objects/ObjectArrayList;",
        at = @At("RETURN")
    )
    private void mageadditions$rollDomainRelic(LootContext context, CallbackInfoReturnable<ObjectArrayList<ItemStack>> cir) {
        if (this.paramSet != LootContextParamSets.CHEST || !CastTimeOverrides.domainRelicLootEnabled()) {
            return;
        }

        double chance = CastTimeOverrides.domainRelicLootChance();
        // A chance of zero or below returns before any random draw is made.
        if (chance <= 0.0D) {
            return;
        }

        // nextDouble is in [0, 1), so a chance of 0.25 passes about one roll in four and any
        // chance of 1 or more always passes.
        if (context.getRandom().nextDouble() >= chance) {
            return;
        }

        ObjectArrayList<ItemStack> generated = cir.getReturnValue();
        if (generated == null) {
            return;
        }

        // nextInt(5) gives 0 to 4, so the relic's spell level is 1 to 5, each equally likely.
        int spellLevel = 1 + context.getRandom().nextInt(5);
        // Adds to the list the caller receives, so the relic shows up alongside the table's own
        // items; the registered item must be a DomainRelicItem for the cast to hold.
        generated.add(((DomainRelicItem) ModItems.DOMAIN_RELIC.get()).createStack(spellLevel));
    }
}
