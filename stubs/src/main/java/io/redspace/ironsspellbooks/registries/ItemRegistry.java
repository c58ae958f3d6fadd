// Stand-in for Iron's ItemRegistry (stubs/): the scroll item and the copper spell book.
package io.redspace.ironsspellbooks.registries;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ItemRegistry {
    private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(Registries.ITEM, "irons_spellbooks");
    /**
     * The scroll is a plain Item in this stub, so using it casts nothing, unlike Iron's scroll,
     * which casts its spell.
     */
    public static final DeferredHolder<Item, Item> SCROLL = ITEMS.register("scroll", () -> new Item(new Item.Properties()));
    public static final DeferredHolder<Item, Item> COPPER_SPELL_BOOK = ITEMS.register("copper_spell_book", () -> new Item(new Item.Properties().stacksTo(1)));
    private ItemRegistry() {}
    public static void register(IEventBus modBus) { ITEMS.register(modBus); }
}
