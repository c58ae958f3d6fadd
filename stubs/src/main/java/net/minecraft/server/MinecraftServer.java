// Stand-in for Minecraft's MinecraftServer (stubs/): its levels, players, scoreboard, tick counter and task queue.
package net.minecraft.server;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.function.BooleanSupplier;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;

public class MinecraftServer implements Executor {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private final ServerScoreboard scoreboard = new ServerScoreboard();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private int tickCount;

    // savedData holds each dimension's saved data tags by dimension id; pass the same map again to load a saved world.
    public MinecraftServer(Map<String, Map<String, CompoundTag>> savedData, List<ResourceKey<Level>> dimensions) {
        for (ResourceKey<Level> key : dimensions) levels.put(key, new ServerLevel(this, key, savedData.computeIfAbsent(key.location().toString(), k -> new HashMap<>())));
    }
    /**
     * This is always RegistryAccess.EMPTY, while Minecraft's server returns its loaded registries.
     */
    public RegistryAccess registryAccess() { return RegistryAccess.EMPTY; }
    public ServerLevel getLevel(ResourceKey<Level> key) { return levels.get(key); }
    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }
    public Iterable<ServerLevel> getAllLevels() { return levels.values(); }
    public PlayerList getPlayerList() { return playerList; }
    public ServerScoreboard getScoreboard() { return scoreboard; }
    public int getTickCount() { return tickCount; }
    // Tasks from any thread wait for the next server tick, as on the server thread's queue.
    @Override public void execute(Runnable task) { tasks.add(task); }
    public void tickServer(BooleanSupplier hasTimeLeft) {
        tickCount++;
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
        for (ServerLevel level : levels.values()) level.tick(hasTimeLeft);
    }
    /**
     * The flags are ignored and only saved data is written, while Minecraft also saves chunks.
     */
    public void saveAllChunks(boolean suppressLog, boolean flush, boolean forced) { for (ServerLevel level : levels.values()) level.getDataStorage().save(); }
}
