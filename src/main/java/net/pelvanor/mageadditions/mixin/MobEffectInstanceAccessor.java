/*
 * Gives write access to MobEffectInstance's duration field through a setter.
 */
package net.pelvanor.mageadditions.mixin;

import net.minecraft.world.effect.MobEffectInstance;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(MobEffectInstance.class)
public interface MobEffectInstanceAccessor {
    @Accessor("duration")
    void mageadditions$setDuration(int duration);
}
