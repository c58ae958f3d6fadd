/*
 * Lets other code call LivingEntity's blockUsingShield and blockedByShield with an attacking
 * entity as the argument.
 */
package net.pelvanor.mageadditions.mixin;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(LivingEntity.class)
public interface LivingEntityShieldInvoker {
    @Invoker("blockUsingShield")
    void mageadditions$invokeBlockUsingShield(LivingEntity attacker);

    @Invoker("blockedByShield")
    void mageadditions$invokeBlockedByShield(LivingEntity attacker);
}
