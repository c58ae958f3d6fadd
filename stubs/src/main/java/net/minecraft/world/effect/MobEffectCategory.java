// Stand-in for Minecraft's MobEffectCategory (stubs/): whether an effect helps or harms.
package net.minecraft.world.effect;

public enum MobEffectCategory { BENEFICIAL, HARMFUL, NEUTRAL }
