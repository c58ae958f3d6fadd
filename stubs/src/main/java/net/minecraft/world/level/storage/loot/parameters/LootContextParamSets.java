// Stand-in for Minecraft's LootContextParamSets (stubs/): the context kinds this mod compares against.
package net.minecraft.world.level.storage.loot.parameters;

public class LootContextParamSets {
    public static final LootContextParamSet EMPTY = new LootContextParamSet("empty");
    public static final LootContextParamSet CHEST = new LootContextParamSet("chest");
}
