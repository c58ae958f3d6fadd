/*
 * Stores each player's extra rarity tier (0 to 2) in the overworld's saved data, so it persists
 * with the world. get loads or creates the single instance under a fixed name. grant updates the
 * map and marks the data dirty, and save and read turn the map into and out of a list of UUID and
 * tier compounds.
 */
package net.pelvanor.mageadditions.compat.restrictions;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/** Server-authoritative per-player grants for the Mythic (1) and Ancient (2) tiers. */
public final class ExtraTierSavedData extends SavedData {
    private static final String NAME = "mageadditions_extra_rarity_unlocks";
    /**
     * read restores a saved instance; the no-argument constructor creates an empty one when
     * nothing is stored yet.
     */
    private static final Factory<ExtraTierSavedData> FACTORY = new Factory<>(ExtraTierSavedData::new, ExtraTierSavedData::read);

    private final Map<UUID, Integer> unlocks = new HashMap<>();

    public static ExtraTierSavedData get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(FACTORY, NAME);
    }

    /**
     * Players absent from the map are tier 0.
     */
    public int tier(UUID player) { return unlocks.getOrDefault(player, 0); }

    /**
     * A tier of 0 or less removes the entry, and marks the data dirty only if an entry existed;
     * higher tiers are stored capped at 2, so 5 stores 2.
     */
    public void grant(UUID player, int tier) {
        if (tier <= 0) {
            if (unlocks.remove(player) != null) setDirty();
        } else if (!Integer.valueOf(tier).equals(unlocks.put(player, Math.min(tier, 2)))) setDirty();
    }

    private static ExtraTierSavedData read(CompoundTag root, HolderLookup.Provider lookup) {
        ExtraTierSavedData data = new ExtraTierSavedData();
        for (Tag element : root.getList("Players", Tag.TAG_COMPOUND)) {
            CompoundTag tag = (CompoundTag) element;
            if (tag.hasUUID("UUID")) {
                // Saved tiers are clamped to 0..2 and zero entries are dropped, so a hand-edited
                // file cannot go beyond Ancient; entries without a UUID are skipped.
                int tier = Math.max(0, Math.min(2, tag.getInt("Tier")));
                if (tier > 0) data.unlocks.put(tag.getUUID("UUID"), tier);
            }
        }
        return data;
    }

    @Override public CompoundTag save(CompoundTag root, HolderLookup.Provider lookup) {
        ListTag entries = new ListTag();
        unlocks.forEach((uuid, tier) -> {
            CompoundTag tag = new CompoundTag(); tag.putUUID("UUID", uuid); tag.putInt("Tier", tier); entries.add(tag);
        });
        root.put("Players", entries);
        return root;
    }
}
