// Stand-in for Iron's CreativeTabRegistry (stubs/): the scroll tab, filled with every level of every enabled spell.
package io.redspace.ironsspellbooks.registries;

import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.ISpellContainer;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class CreativeTabRegistry {
    private static final DeferredRegister<CreativeModeTab> TABS = DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "irons_spellbooks");
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> SCROLLS_TAB = TABS.register("spellbook_scrolls_tab", () -> CreativeModeTab.builder()
            .title(Component.translatable("itemGroup.irons_spellbooks.spellbook_scrolls_tab")).icon(() -> new ItemStack(ItemRegistry.SCROLL.get())).build());
    private CreativeTabRegistry() {}

    public static void register(IEventBus modBus) {
        TABS.register(modBus);
        modBus.addListener(BuildCreativeModeTabContentsEvent.class, CreativeTabRegistry::fillCreativeTabs);
    }

    public static void fillCreativeTabs(BuildCreativeModeTabContentsEvent event) {
        if (event.getTab() != SCROLLS_TAB.get()) return;
        SpellRegistry.getEnabledSpells().forEach(spell -> {
            for (int level = spell.getMinLevel(); level <= spell.getMaxLevel(); level++) {
                ItemStack scroll = new ItemStack(ItemRegistry.SCROLL.get());
                ISpellContainer.createScrollContainer(spell, level, scroll);
                event.accept(scroll, CreativeModeTab.TabVisibility.PARENT_AND_SEARCH_TABS);
            }
        });
    }
}
