// Stand-in for Minecraft's ItemStack (stubs/): an item, a count and a map of data components.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.ItemLike;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null, 0, new HashMap<>());
    // Written as count, then the item id and the custom data (the one component the stand-in can encode).
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> OPTIONAL_STREAM_CODEC = StreamCodec.of((buf, stack) -> {
        buf.writeVarInt(stack.isEmpty() ? 0 : stack.count);
        if (stack.isEmpty()) return;
        // Writes the item as a text resource location; Minecraft's codec sends it as a numeric
        // registry id.
        buf.writeResourceLocation(BuiltInRegistries.ITEM.getKey(stack.item));
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        buf.writeNbt(data == null ? null : data.copyTag());
    }, buf -> {
        int count = buf.readVarInt();
        if (count <= 0) return EMPTY;
        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(buf.readResourceLocation()), count);
        CompoundTag data = buf.readNbt();
        if (data != null) stack.set(DataComponents.CUSTOM_DATA, CustomData.of(data));
        return stack;
    });
    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components;

    private ItemStack(Item item, int count, Map<DataComponentType<?>, Object> components) { this.item = item; this.count = count; this.components = components; }
    public ItemStack(ItemLike item) { this(item, 1); }
    /**
     * Starts with no components; Minecraft's ItemStack starts from the item's default components,
     * so get and has there also see those defaults.
     */
    public ItemStack(ItemLike item, int count) { this(item == null ? null : item.asItem(), count, new HashMap<>()); }

    public boolean isEmpty() { return this == EMPTY || item == null || item == Items.AIR || count <= 0; }
    public Item getItem() { return isEmpty() ? Items.AIR : item; }
    public int getCount() { return isEmpty() ? 0 : count; }
    public void shrink(int amount) { count -= amount; }
    public Component getHoverName() { return getItem().getName(this); }
    public boolean is(Item other) { return getItem() == other; }
    public boolean is(TagKey<Item> tag) {
        for (Holder<Item> holder : BuiltInRegistries.ITEM.getTagOrEmpty(tag)) if (holder.value() == getItem()) return true;
        return false;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) { return (T) components.get(type); }
    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) { T value = get(type); return value == null ? fallback : value; }
    public boolean has(DataComponentType<?> type) { return components.containsKey(type); }
    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<? super T> type, T value) { return (T) (value == null ? components.remove(type) : components.put(type, value)); }
    @SuppressWarnings("unchecked")
    public <T> T remove(DataComponentType<? extends T> type) { return (T) components.remove(type); }

    public ItemStack copy() { return isEmpty() ? EMPTY : new ItemStack(item, count, new HashMap<>(components)); }
    public ItemStack transmuteCopy(ItemLike newItem) { return isEmpty() ? EMPTY : new ItemStack(newItem.asItem(), count, new HashMap<>(components)); }
    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) { return a.getItem() == b.getItem() && (a.isEmpty() && b.isEmpty() || a.components.equals(b.components)); }
    public static int hashItemAndComponents(ItemStack stack) { return stack.isEmpty() ? 0 : 31 * stack.item.hashCode() + stack.components.hashCode(); }

    /**
     * Always the item's default, even when the stack's own map holds attribute modifiers;
     * Minecraft's ItemStack reads the stack's attribute modifiers component, which starts from
     * that default.
     */
    public ItemAttributeModifiers getAttributeModifiers() { return getItem().getDefaultAttributeModifiers(); }
    public void forEachModifier(EquipmentSlot slot, BiConsumer<Holder<Attribute>, AttributeModifier> action) { getAttributeModifiers().forEach(slot, action); }

    // Saved as {id, count, components: {"minecraft:custom_data": ...}}; an empty stack saves as an empty tag.
    public Tag saveOptional(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        if (isEmpty()) return tag;
        tag.putString("id", BuiltInRegistries.ITEM.getKey(item).toString());
        tag.putInt("count", count);
        CustomData data = get(DataComponents.CUSTOM_DATA);
        // Only custom data is saved; Minecraft writes every component the stack changes from its
        // item's defaults.
        if (data != null) { CompoundTag parts = new CompoundTag(); parts.put("minecraft:custom_data", data.copyTag()); tag.put("components", parts); }
        return tag;
    }
    public static ItemStack parseOptional(HolderLookup.Provider registries, CompoundTag tag) {
        ResourceLocation id = tag.isEmpty() ? null : ResourceLocation.tryParse(tag.getString("id"));
        Item item = id == null ? null : BuiltInRegistries.ITEM.get(id);
        if (item == null) return EMPTY;
        ItemStack stack = new ItemStack(item, tag.contains("count") ? tag.getInt("count") : 1);
        CompoundTag data = tag.getCompound("components").getCompound("minecraft:custom_data");
        if (!data.isEmpty()) stack.set(DataComponents.CUSTOM_DATA, CustomData.of(data));
        return stack;
    }
    @Override public String toString() { return getCount() + " " + getItem(); }
}
