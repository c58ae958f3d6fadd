// Stand-in for Minecraft's BlockStateProperties (stubs/): the shared properties this mod uses.
package net.minecraft.world.level.block.state.properties;

public class BlockStateProperties {
    public static final BooleanProperty LIT = BooleanProperty.create("lit");
}
