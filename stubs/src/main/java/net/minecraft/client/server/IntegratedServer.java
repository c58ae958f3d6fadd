// Stand-in for Minecraft's IntegratedServer (stubs/): the server a single-player client runs.
package net.minecraft.client.server;

import java.util.List;
import java.util.Map;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;

public class IntegratedServer extends MinecraftServer {
    public IntegratedServer(Map<String, Map<String, CompoundTag>> savedData, List<ResourceKey<Level>> dimensions) { super(savedData, dimensions); }
}
