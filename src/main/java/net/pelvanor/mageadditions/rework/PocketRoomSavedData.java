/*
 * Persists each pocket room's built and active radius per room id as saved world data.
 * PocketRoomRework reads and writes rooms through room and update, and the data is written as a
 * list of compound tags under "Rooms". Loading clamps both radii to at least BASE_RADIUS and keeps
 * active within built.
 */
package net.pelvanor.mageadditions.rework;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.saveddata.SavedData;

public final class PocketRoomSavedData extends SavedData {
    public static final String NAME = "mageadditions_pocket_rooms";
    public static final Factory<PocketRoomSavedData> FACTORY = new Factory<>(PocketRoomSavedData::new, PocketRoomSavedData::load);
    /**
     * Component order is built then active, the reverse of the client's StoredArea.
     */
    public record Room(int builtRadius, int activeRadius) {}
    private final Map<Integer, Room> rooms = new HashMap<>();

    public Room room(int id) { return rooms.get(id); }
    /**
     * Returns an unmodifiable copy, so callers can iterate while rooms are updated.
     */
    public Map<Integer, Room> rooms() { return Map.copyOf(rooms); }

    public void update(int id, int builtRadius, int activeRadius) {
        Room room = new Room(builtRadius, activeRadius);
        // The data is marked dirty only when the stored value actually changes, compared by record
        // equality.
        if (!room.equals(rooms.put(id, room))) setDirty();
    }

    public static PocketRoomSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        PocketRoomSavedData data = new PocketRoomSavedData();
        ListTag list = tag.getList("Rooms", Tag.TAG_COMPOUND);
        for (Tag element : list) {
            CompoundTag entry = (CompoundTag) element;
            int id = entry.getInt("Id");
            // A missing key reads as 0 and is raised to BASE_RADIUS, e.g. Built 8 and Active 12
            // load as built 8, active 8.
            int built = Math.max(PocketRoomRework.BASE_RADIUS, entry.getInt("Built"));
            int active = Math.max(PocketRoomRework.BASE_RADIUS, entry.getInt("Active"));
            data.rooms.put(id, new Room(built, Math.min(built, active)));
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        rooms.forEach((id, room) -> {
            CompoundTag entry = new CompoundTag();
            entry.putInt("Id", id);
            entry.putInt("Built", room.builtRadius());
            entry.putInt("Active", room.activeRadius());
            list.add(entry);
        });
        tag.put("Rooms", list);
        return tag;
    }
}
