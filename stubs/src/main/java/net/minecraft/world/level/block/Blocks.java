// Stand-in for Minecraft's Blocks (stubs/): the vanilla blocks this mod and its stand-ins name.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;

public class Blocks {
    public static final Block AIR = register("air", Properties.of().noCollission().air());
    public static final Block STONE = register("stone", Properties.of().strength(1.5F, 6.0F));
    public static final Block COBBLESTONE = register("cobblestone", Properties.of().strength(2.0F, 6.0F));
    public static final Block ICE = register("ice", Properties.of().friction(0.98F).strength(0.5F));
    public static final Block BARRIER = register("barrier", Properties.of().strength(-1.0F, 3600000.8F));
    private static Block register(String name, Properties properties) { return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(name), new Block(properties)); }
}
