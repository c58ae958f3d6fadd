// Stand-in for Minecraft's Item (stubs/): an item kind with its stack size, attribute modifiers and use action.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

public class Item implements ItemLike {
    final int maxStackSize;
    private final ItemAttributeModifiers attributeModifiers;

    public Item(Properties properties) { maxStackSize = properties.maxStackSize; attributeModifiers = properties.attributeModifiers; }
    @Override public Item asItem() { return this; }
    public ItemAttributeModifiers getDefaultAttributeModifiers() { return attributeModifiers; }
    /**
     * Always passes; Minecraft's Item.use starts eating when the stack has a food component.
     */
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) { return InteractionResultHolder.pass(player.getItemInHand(hand)); }
    public String getDescriptionId() { ResourceLocation id = BuiltInRegistries.ITEM.getKey(this); return id == null ? "item.unregistered" : "item." + id.getNamespace() + "." + id.getPath(); }
    public Component getName(ItemStack stack) { return Component.translatable(getDescriptionId()); }
    @Override public String toString() { ResourceLocation id = BuiltInRegistries.ITEM.getKey(this); return id == null ? super.toString() : id.toString(); }

    public static class Properties {
        int maxStackSize = 64;
        ItemAttributeModifiers attributeModifiers = ItemAttributeModifiers.EMPTY;
        public Properties stacksTo(int size) { maxStackSize = size; return this; }
        public Properties attributes(ItemAttributeModifiers modifiers) { attributeModifiers = modifiers; return this; }
    }
}
