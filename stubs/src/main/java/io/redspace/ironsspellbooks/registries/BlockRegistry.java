// Stand-in for Iron's BlockRegistry (stubs/): the block this mod touches.
package io.redspace.ironsspellbooks.registries;

import io.redspace.ironsspellbooks.block.VoidstoneBlock;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class BlockRegistry {
    private static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(Registries.BLOCK, "irons_spellbooks");
    public static final DeferredHolder<Block, VoidstoneBlock> VOIDSTONE = BLOCKS.register("voidstone", () -> new VoidstoneBlock(BlockBehaviour.Properties.of().strength(-1.0F, 3600000.0F)));
    private BlockRegistry() {}
    public static void register(IEventBus modBus) { BLOCKS.register(modBus); }
}
