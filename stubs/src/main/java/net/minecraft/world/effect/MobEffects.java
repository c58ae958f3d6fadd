// Stand-in for Minecraft's MobEffects (stubs/): the vanilla effects this mod uses.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

public final class MobEffects {
    public static final Holder<MobEffect> MOVEMENT_SLOWDOWN = Holder.direct(new MobEffect(MobEffectCategory.HARMFUL, 0x8BAFE0));
    private MobEffects() {}
}
