// Stand-in for Minecraft's Level (stubs/): a block map (air by default), block entities, an entity list and a clock.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_nether"));
    public final boolean isClientSide;
    protected final List<Entity> entities = new ArrayList<>();
    protected long gameTime;
    private final ResourceKey<Level> dimension;
    private final RegistryAccess registryAccess;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private final ChunkSource chunkSource = new ChunkSource();
    private final WorldBorder worldBorder = new WorldBorder();

    protected Level(ResourceKey<Level> dimension, RegistryAccess registryAccess, boolean isClientSide) {
        this.dimension = dimension; this.registryAccess = registryAccess; this.isClientSide = isClientSide;
    }
    public ResourceKey<Level> dimension() { return dimension; }
    public RegistryAccess registryAccess() { return registryAccess; }
    @Override public boolean isClientSide() { return isClientSide; }
    public MinecraftServer getServer() { return null; }
    public long getGameTime() { return gameTime; }
    /**
     * Fixed at -64 to 320 for every dimension; Minecraft's Level takes the range from its
     * dimension type, so the nether runs from 0 to 256 there.
     */
    public int getMinBuildHeight() { return -64; }
    public int getMaxBuildHeight() { return 320; }
    public ChunkSource getChunkSource() { return chunkSource; }
    public WorldBorder getWorldBorder() { return worldBorder; }
    @Override public boolean hasChunkAt(BlockPos pos) { return chunkSource.hasChunk(pos.getX() >> 4, pos.getZ() >> 4); }
    /** Loads the chunk holding pos, as the game does on request. */
    public LevelChunk getChunkAt(BlockPos pos) { chunkSource.setLoaded(pos.getX() >> 4, pos.getZ() >> 4, true); return new LevelChunk(); }
    @Override public BlockState getBlockState(BlockPos pos) { return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState()); }
    /** The placed blocks by position, which the host keeps across a server restart. */
    public Map<BlockPos, BlockState> blockMap() { return blocks; }
    @Override public BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos); }

    /**
     * The flags are ignored, so no neighbour updates, block callbacks or client sync happen;
     * Minecraft's Level uses them to choose which of those to run.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (pos.getY() < getMinBuildHeight() || pos.getY() >= getMaxBuildHeight()) return false;
        BlockState old = getBlockState(pos);
        if (old == state) return false;
        BlockPos key = pos.immutable();
        if (state.isAir()) blocks.remove(key); else blocks.put(key, state);
        BlockEntity entity = blockEntities.get(key);
        if (entity != null && old.getBlock() != state.getBlock()) { blockEntities.remove(key); entity.setRemoved(); entity = null; }
        if (entity != null) entity.setBlockState(state);
        else if (state.getBlock() instanceof EntityBlock block && (entity = block.newBlockEntity(key, state)) != null) {
            entity.setLevel(this); blockEntities.put(key, entity); entity.onLoad();
        }
        return true;
    }

    public boolean addFreshEntity(Entity entity) { entities.add(entity); return true; }
    public Entity getEntity(int id) { for (Entity e : entities) if (e.getId() == id && !e.isRemoved()) return e; return null; }
    public List<? extends Player> players() { return getEntitiesOfClass(Player.class, null, p -> true); }
    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter) {
        return getEntitiesOfClass(Entity.class, box, e -> e != except && filter.test(e));
    }
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity e : entities) if (type.isInstance(e) && !e.isRemoved() && (box == null || box.intersects(e.getBoundingBox())) && filter.test(type.cast(e))) found.add(type.cast(e));
        return found;
    }

    // Steps through the blocks the ray crosses, one grid cell at a time, and stops at the first shape the context sees.
    public BlockHitResult clip(ClipContext context) {
        Vec3 a = context.getFrom(), b = context.getTo();
        double dx = b.x - a.x, dy = b.y - a.y, dz = b.z - a.z;
        int x = (int) Math.floor(a.x), y = (int) Math.floor(a.y), z = (int) Math.floor(a.z);
        int sx = dx > 0 ? 1 : -1, sy = dy > 0 ? 1 : -1, sz = dz > 0 ? 1 : -1;
        double tx = dx == 0 ? 2 : ((sx > 0 ? x + 1 : x) - a.x) / dx, ty = dy == 0 ? 2 : ((sy > 0 ? y + 1 : y) - a.y) / dy, tz = dz == 0 ? 2 : ((sz > 0 ? z + 1 : z) - a.z) / dz;
        double ax = Math.abs(dx), ay = Math.abs(dy), az = Math.abs(dz), t = 0;
        Direction back = ax >= ay && ax >= az ? (sx > 0 ? Direction.WEST : Direction.EAST) : ay >= az ? (sy > 0 ? Direction.DOWN : Direction.UP) : (sz > 0 ? Direction.NORTH : Direction.SOUTH);
        Direction face = back;
        boolean inside = true;
        while (t <= 1) {
            BlockPos pos = new BlockPos(x, y, z);
            // The hit point is where the ray enters the cell, not where it meets the shape;
            // Minecraft's Level clips the ray against the shape itself.
            if (!context.getBlockShape(getBlockState(pos), this, pos).isEmpty()) return new BlockHitResult(a.add(dx * t, dy * t, dz * t), face, pos, inside);
            inside = false;
            if (tx <= ty && tx <= tz) { t = tx; x += sx; tx += 1 / ax; face = sx > 0 ? Direction.WEST : Direction.EAST; }
            else if (ty <= tz) { t = ty; y += sy; ty += 1 / ay; face = sy > 0 ? Direction.DOWN : Direction.UP; }
            else { t = tz; z += sz; tz += 1 / az; face = sz > 0 ? Direction.NORTH : Direction.SOUTH; }
        }
        return BlockHitResult.miss(b, back, BlockPos.containing(b));
    }
}
