// Stand-in for Minecraft's MobCategory (stubs/): the spawn group of an entity kind.
package net.minecraft.world.entity;

public enum MobCategory { MONSTER, CREATURE, MISC }
