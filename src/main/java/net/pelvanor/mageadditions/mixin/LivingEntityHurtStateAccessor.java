/*
 * Exposes LivingEntity's lastHurt field through a getter and a setter for code outside the class.
 */
package net.pelvanor.mageadditions.mixin;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(LivingEntity.class)
public interface LivingEntityHurtStateAccessor {
    @Accessor("lastHurt")
    float mageadditions$getLastHurt();

    @Accessor("lastHurt")
    void mageadditions$setLastHurt(float value);
}
