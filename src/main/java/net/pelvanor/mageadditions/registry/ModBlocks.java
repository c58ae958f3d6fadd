package net.pelvanor.mageadditions.registry;

import net.pelvanor.mageadditions.server.hex.HexBlock;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModBlocks {
    /**
     * Entries exist only after register hooks this into the mod event bus.
     */
    private static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(Registries.BLOCK, "mageadditions");

    /**
     * The hex block copies stone's properties; its item is registered separately in ModItems.
     */
    public static final DeferredHolder<Block, HexBlock> HEX_BLOCK = BLOCKS.register(
            "hex_block",
            () -> new HexBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.STONE))
    );

    /**
     * Temporary floor placed by the Frostwave rework; the rework restores the original block, so it
     * needs no behaviour of its own beyond ice's properties.
     */
    public static final DeferredHolder<Block, Block> FROSTWAVE_ICE = BLOCKS.register(
            "frostwave_ice",
            () -> new Block(BlockBehaviour.Properties.ofFullCopy(Blocks.ICE))
    );

    private ModBlocks() {}

    /**
     * Must be given the mod event bus during construction, or neither block is registered.
     */
    public static void register(IEventBus bus) {
        BLOCKS.register(bus);
    }
}
