// Stand-in for Minecraft's LootContextParamSet (stubs/): the kind of context a loot table is rolled in, compared by identity.
package net.minecraft.world.level.storage.loot.parameters;

public class LootContextParamSet {
    private final String name;
    public LootContextParamSet(String name) { this.name = name; }
    @Override public String toString() { return name; }
}
