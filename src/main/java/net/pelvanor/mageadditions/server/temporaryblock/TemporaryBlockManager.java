/*
 * Swaps world blocks for temporary states and records, per dimension and position, the owner id
 * and the block it replaced. The records are kept as saved data on the overworld, so originals can
 * be put back after a restart. replace writes the world first and records only if the write
 * succeeds. restore checks the owner, the loaded chunk and that the temporary state is still in
 * place before it writes the original back and drops the record. Every static method reaches the
 * same record map through data(server).
 */
package net.pelvanor.mageadditions.server.temporaryblock;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Places blocks that are meant to be put back later and remembers what they replaced, so the
 * original blocks survive a restart.
 */
public final class TemporaryBlockManager {
    /**
     * RESTORED and CHANGED drop the record, NOT_OWNED leaves any record alone, and CHUNK_UNLOADED
     * and FAILED keep it for a later pass.
     */
    public enum RestoreResult { RESTORED, CHANGED, NOT_OWNED, CHUNK_UNLOADED, FAILED }
    /**
     * processed counts the records dropped in one batch; remaining is true when an owned record in
     * the level's dimension was left, either because of the cap or because it could not be
     * restored.
     */
    public record RestoreBatch(int processed, boolean remaining) {}

    private TemporaryBlockManager() {}

    /**
     * computeIfAbsent loads the data on first use or creates an empty Data, and returns the same
     * instance on later calls.
     */
    public static Data data(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(Data.FACTORY, Data.NAME);
    }

    private static String dimension(ServerLevel level) { return level.dimension().location().toString(); }

    /**
     * Returns true only when the block was changed and recorded; a position already recorded by
     * any owner, in an unloaded chunk, or holding a block entity is refused before anything is
     * written.
     */
    public static boolean replace(ServerLevel level, BlockPos pos, UUID owner, BlockState state) {
        Data data = data(level.getServer());
        String dimension = dimension(level);
        // A block entity's data is not recorded, so a position holding one is left alone.
        if (data.get(dimension, pos).isPresent() || !level.hasChunkAt(pos) || level.getBlockEntity(pos) != null) return false;
        BlockState original = level.getBlockState(pos);
        // setBlock is false when nothing changed, so an already matching block is never recorded.
        if (!level.setBlock(pos, state, Block.UPDATE_ALL)) return false;
        // immutable() stops a mutable position from a caller's loop from changing the stored key
        // afterwards.
        data.put(new TemporaryBlockRecord(dimension, pos.immutable(), owner, original, state));
        return true;
    }

    /**
     * A missing record and a record held by another owner both give NOT_OWNED, and the world is
     * not touched.
     */
    public static RestoreResult restore(ServerLevel level, BlockPos pos, UUID owner) {
        Data data = data(level.getServer());
        TemporaryBlockRecord record = data.get(dimension(level), pos).orElse(null);
        if (record == null || !record.ownerId().equals(owner)) return RestoreResult.NOT_OWNED;
        if (!level.hasChunkAt(pos)) return RestoreResult.CHUNK_UNLOADED;
        // Something else replaced the temporary block; the world is left as it is now.
        if (!level.getBlockState(pos).equals(record.temporaryState())) {
            data.remove(record);
            return RestoreResult.CHANGED;
        }
        // A failed set keeps the record so a later pass can try again.
        if (!level.setBlock(pos, record.originalState(), Block.UPDATE_ALL)) return RestoreResult.FAILED;
        data.remove(record);
        return RestoreResult.RESTORED;
    }

    /**
     * Walks a copy of the records in insertion order. Example with max 2 and owned records far
     * (chunk unloaded), p, p+z and p+2z in that order: far marks remaining without counting, p and
     * p+z are restored, and p+2z meets the cap, giving (2, true).
     */
    public static RestoreBatch restoreOwned(ServerLevel level, UUID owner, int max) {
        String dimension = dimension(level);
        int processed = 0;
        boolean remaining = false;
        // Only records that are dropped count toward max; unloaded or failed ones stay remaining.
        for (TemporaryBlockRecord record : data(level.getServer()).all()) {
            if (!record.ownerId().equals(owner) || !record.dimension().equals(dimension)) continue;
            // The cap is checked only when another owned record turns up, so reaching max exactly
            // on the last record does not set remaining.
            if (processed >= max) { remaining = true; break; }
            RestoreResult result = restore(level, record.pos(), owner);
            if (result == RestoreResult.RESTORED || result == RestoreResult.CHANGED) processed++;
            else remaining = true;
        }
        return new RestoreBatch(processed, remaining);
    }

    /**
     * Searches the records of every dimension, not just one level.
     */
    public static boolean hasOwner(MinecraftServer server, UUID owner) {
        return data(server).records.values().stream().anyMatch(record -> record.ownerId().equals(owner));
    }

    public static boolean isOwnedBy(ServerLevel level, BlockPos pos, UUID owner) {
        return data(level.getServer()).get(dimension(level), pos).map(record -> record.ownerId().equals(owner)).orElse(false);
    }

    public static boolean isTemporary(ServerLevel level, BlockPos pos) {
        return data(level.getServer()).get(dimension(level), pos).isPresent();
    }

    /** The records, stored in overworld data storage under NAME. */
    public static final class Data extends SavedData {
        public static final String NAME = "mageadditions_temporary_blocks";
        public static final Factory<Data> FACTORY = new Factory<>(Data::new, Data::load);
        private record Key(String dimension, BlockPos pos) {}
        /**
         * Insertion order fixes the order in which restoreOwned visits records and save writes
         * them; a put on an existing key replaces the value but keeps its position.
         */
        private final Map<Key, TemporaryBlockRecord> records = new LinkedHashMap<>();

        public Optional<TemporaryBlockRecord> get(String dimension, BlockPos pos) {
            return Optional.ofNullable(records.get(new Key(dimension, pos.immutable())));
        }

        /** Returns a copy, so callers may restore while iterating. */
        public List<TemporaryBlockRecord> all() { return new ArrayList<>(records.values()); }

        private void put(TemporaryBlockRecord record) {
            records.put(new Key(record.dimension(), record.pos()), record);
            setDirty();
        }

        private void remove(TemporaryBlockRecord record) {
            if (records.remove(new Key(record.dimension(), record.pos())) != null) setDirty();
        }

        /**
         * Block states are resolved against the block registry of the given lookup; a row that
         * throws a runtime exception while being read is dropped and the rest still load.
         */
        public static Data load(CompoundTag tag, HolderLookup.Provider registries) {
            Data data = new Data();
            HolderGetter<Block> blocks = registries.lookupOrThrow(Registries.BLOCK);
            for (Tag element : tag.getList("Blocks", Tag.TAG_COMPOUND)) {
                CompoundTag row = (CompoundTag) element;
                try {
                    BlockPos pos = new BlockPos(row.getInt("X"), row.getInt("Y"), row.getInt("Z"));
                    data.records.put(new Key(row.getString("Dimension"), pos), new TemporaryBlockRecord(row.getString("Dimension"), pos,
                            row.getUUID("Owner"), NbtUtils.readBlockState(blocks, row.getCompound("Original")),
                            NbtUtils.readBlockState(blocks, row.getCompound("Temporary"))));
                } catch (RuntimeException ignored) {}
            }
            return data;
        }

        /**
         * Writes each record as one row under the names load reads back, in the map's insertion
         * order.
         */
        @Override
        public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
            ListTag list = new ListTag();
            for (TemporaryBlockRecord record : records.values()) {
                CompoundTag row = new CompoundTag();
                row.putString("Dimension", record.dimension());
                row.putInt("X", record.pos().getX()); row.putInt("Y", record.pos().getY()); row.putInt("Z", record.pos().getZ());
                row.putUUID("Owner", record.ownerId());
                row.put("Original", NbtUtils.writeBlockState(record.originalState()));
                row.put("Temporary", NbtUtils.writeBlockState(record.temporaryState()));
                list.add(row);
            }
            tag.put("Blocks", list);
            return tag;
        }
    }
}
