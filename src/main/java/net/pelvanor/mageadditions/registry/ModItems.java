/*
 * Registers the mod's items in the mageadditions namespace through one deferred register; register
 * hands it to the mod event bus, and the suppliers below run only when the item registry is
 * filled.
 */
package net.pelvanor.mageadditions.registry;

import net.pelvanor.mageadditions.item.DomainRelicItem;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModItems {
    private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(Registries.ITEM, "mageadditions");

    /**
     * Typed as Item; callers cast to DomainRelicItem for its stack helpers.
     */
    public static final DeferredHolder<Item, Item> DOMAIN_RELIC = ITEMS.register(
            "domain_relic",
            () -> new DomainRelicItem(new Item.Properties().stacksTo(1))
    );

    /**
     * ModBlocks.HEX_BLOCK is read inside the supplier, not when this class loads, so the block is
     * resolved only at item registration.
     */
    public static final DeferredHolder<Item, BlockItem> HEX_BLOCK = ITEMS.register(
            "hex_block",
            () -> new BlockItem(ModBlocks.HEX_BLOCK.get(), new Item.Properties())
    );

    private ModItems() {}

    public static void register(IEventBus bus) {
        ITEMS.register(bus);
    }
}
