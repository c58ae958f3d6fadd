// Stand-in for Minecraft's ServerLevel (stubs/): a server-side level with its server, saved data and players.
package net.minecraft.server.level;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, Map<String, CompoundTag> savedData) {
        super(dimension, server.registryAccess(), false);
        this.server = server;
        dataStorage = new DimensionDataStorage(savedData, server.registryAccess());
    }
    @Override public MinecraftServer getServer() { return server; }
    public DimensionDataStorage getDataStorage() { return dataStorage; }
    @Override public List<ServerPlayer> players() { return getEntitiesOfClass(ServerPlayer.class, null, p -> true); }
    public Entity getEntity(UUID id) { for (Entity e : entities) if (e.getUUID().equals(id) && !e.isRemoved()) return e; return null; }
    public void addNewPlayer(ServerPlayer player) { entities.add(player); }
    public void removePlayerImmediately(ServerPlayer player) { entities.remove(player); }
    // Nothing is drawn; returns how many players are close enough (32 blocks) to be sent the particles.
    public <T extends ParticleOptions> int sendParticles(T type, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        return (int) players().stream().filter(p -> p.distanceToSqr(x, y, z) <= 1024).count();
    }
    // Advances the clock and ticks every entity but players, whose ticks come from their connection.
    public void tick(BooleanSupplier hasTimeLeft) {
        gameTime++;
        for (Entity e : List.copyOf(entities)) if (!(e instanceof Player) && !e.isRemoved()) e.tick();
        entities.removeIf(Entity::isRemoved);
    }
}
