/*
 * Registers the hex block's block entity type in the mageadditions namespace through a deferred
 * register. register must be given the mod event bus so the entry is created when registry events
 * fire.
 */
package net.pelvanor.mageadditions.registry;

import net.pelvanor.mageadditions.server.hex.HexBlockEntity;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModBlockEntities {
    private static final DeferredRegister<BlockEntityType<?>> TYPES = DeferredRegister.create(
            Registries.BLOCK_ENTITY_TYPE, "mageadditions"
    );

    /**
     * The supplier runs only when the registry fires, so ModBlocks.HEX_BLOCK is resolved then, not
     * at class load. The null passed to build means no data-fixer type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<HexBlockEntity>> HEX_BLOCK = TYPES.register(
            "hex_block",
            () -> BlockEntityType.Builder.of(HexBlockEntity::new, ModBlocks.HEX_BLOCK.get()).build(null)
    );

    private ModBlockEntities() {}

    /**
     * Attaches the deferred register to the bus; HEX_BLOCK cannot be resolved until this has run
     * and registration has taken place.
     */
    public static void register(IEventBus bus) {
        TYPES.register(bus);
    }
}
