// Stand-in for Iron's MobEffectRegistry (stubs/): the effect this mod reads.
package io.redspace.ironsspellbooks.registries;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class MobEffectRegistry {
    private static final DeferredRegister<MobEffect> EFFECTS = DeferredRegister.create(Registries.MOB_EFFECT, "irons_spellbooks");
    public static final DeferredHolder<MobEffect, MobEffect> PLANAR_SIGHT = EFFECTS.register("planar_sight", () -> new MobEffect(MobEffectCategory.BENEFICIAL, 0xC4C4FF) {});
    private MobEffectRegistry() {}
    public static void register(IEventBus modBus) { EFFECTS.register(modBus); }
}
