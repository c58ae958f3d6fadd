/*
 * Persists echoes keyed by player UUID as world saved data, marking itself dirty on every put and
 * on each remove that finds an entry, so the game writes it out. snapshot captures a live player's
 * name, dimension id, position, rotation, first textures property, and copies of the six SLOTS
 * items. load and save map the echoes to and from an "Echoes" NBT list, one compound per echo,
 * with equipment stored by position in SLOTS order.
 */
package net.pelvanor.mageadditions.server.offlineecho;

import com.mojang.authlib.properties.Property;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.saveddata.SavedData;

public final class OfflineEchoSavedData extends SavedData {
    public static final String NAME = "mageadditions_offline_player_echoes";
    public static final Factory<OfflineEchoSavedData> FACTORY = new Factory<>(OfflineEchoSavedData::new, OfflineEchoSavedData::load);
    /**
     * The index of each slot here is its index in Echo.equipment and in the saved Equipment list,
     * so reordering changes how existing saves are read.
     */
    public static final List<EquipmentSlot> SLOTS = List.of(EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND, EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST, EquipmentSlot.HEAD);
    public record Echo(UUID uuid, String name, String dimension, double x, double y, double z, float yaw, float pitch, String skinValue, String skinSignature, List<ItemStack> equipment) {
        /**
         * Deep-copies each stack into an unmodifiable list so later changes to the player's items
         * leave the echo unchanged.
         */
        public Echo { equipment = List.copyOf(equipment.stream().map(ItemStack::copy).toList()); }
    }
    private final Map<UUID, Echo> echoes = new LinkedHashMap<>();
    /**
     * Returns an unmodifiable copy whose iteration order is unspecified and need not follow
     * insertion order.
     */
    public Map<UUID, Echo> echoes() { return Map.copyOf(echoes); }
    public void put(Echo echo) { echoes.put(echo.uuid(), echo); setDirty(); }
    /**
     * Returns true and marks dirty only when an echo for that UUID existed.
     */
    public boolean remove(UUID uuid) { if (echoes.remove(uuid) != null) { setDirty(); return true; } return false; }
    public static Echo snapshot(ServerPlayer player) {
        // With no textures property both skin strings are empty; a property without a signature
        // leaves only the signature empty.
        Property skin = player.getGameProfile().getProperties().get("textures").stream().findFirst().orElse(null);
        return new Echo(player.getUUID(), player.getGameProfile().getName(), player.serverLevel().dimension().location().toString(), player.getX(), player.getY(), player.getZ(), player.getYRot(), player.getXRot(), skin == null ? "" : skin.value(), skin == null || skin.signature() == null ? "" : skin.signature(), SLOTS.stream().map(slot -> player.getItemBySlot(slot).copy()).toList());
    }
    public static OfflineEchoSavedData load(CompoundTag tag, HolderLookup.Provider lookup) {
        OfflineEchoSavedData data = new OfflineEchoSavedData();
        for (Tag entry : tag.getList("Echoes", Tag.TAG_COMPOUND)) {
            CompoundTag row = (CompoundTag) entry;
            // Any runtime exception while reading a row drops only that row; the other rows still
            // load.
            try {
                UUID uuid = row.getUUID("UUID");
                String dim = row.getString("Dimension");
                // Rows whose dimension is not a valid resource location are skipped.
                if (ResourceLocation.tryParse(dim) == null) continue;
                ListTag stored = row.getList("Equipment", Tag.TAG_COMPOUND);
                List<ItemStack> equipment = new ArrayList<>();
                // Always yields one stack per slot: missing entries become EMPTY and extras are
                // ignored, so four stored entries leave CHEST and HEAD empty.
                for (int i = 0; i < SLOTS.size(); i++) equipment.add(i < stored.size() ? ItemStack.parseOptional(lookup, stored.getCompound(i)) : ItemStack.EMPTY);
                data.echoes.put(uuid, new Echo(uuid, row.getString("Name"), dim, row.getDouble("X"), row.getDouble("Y"), row.getDouble("Z"), row.getFloat("Yaw"), row.getFloat("Pitch"), row.getString("Skin"), row.getString("SkinSignature"), equipment));
            } catch (RuntimeException ignored) {}
        }
        return data;
    }
    @Override public CompoundTag save(CompoundTag tag, HolderLookup.Provider lookup) {
        ListTag list = new ListTag();
        for (Echo echo : echoes.values()) {
            CompoundTag row = new CompoundTag();
            row.putUUID("UUID", echo.uuid()); row.putString("Name", echo.name()); row.putString("Dimension", echo.dimension());
            row.putDouble("X", echo.x()); row.putDouble("Y", echo.y()); row.putDouble("Z", echo.z()); row.putFloat("Yaw", echo.yaw()); row.putFloat("Pitch", echo.pitch());
            row.putString("Skin", echo.skinValue()); row.putString("SkinSignature", echo.skinSignature());
            ListTag equipment = new ListTag();
            // A non-compound encoding is replaced by an empty compound so each slot keeps its
            // index for load.
            for (ItemStack stack : echo.equipment()) { Tag encoded = stack.saveOptional(lookup); equipment.add(encoded instanceof CompoundTag compound ? compound : new CompoundTag()); }
            row.put("Equipment", equipment); list.add(row);
        }
        tag.put("Echoes", list);
        return tag;
    }
}
