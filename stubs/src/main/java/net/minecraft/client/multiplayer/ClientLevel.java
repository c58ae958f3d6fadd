// Stand-in for Minecraft's ClientLevel (stubs/): the client's copy of a level, with its own clock.
package net.minecraft.client.multiplayer;

import java.util.function.BooleanSupplier;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel(ResourceKey<Level> dimension, RegistryAccess registryAccess) { super(dimension, registryAccess, true); }
    /**
     * Only counts gameTime here; Minecraft's also ticks the world border and chunks.
     */
    public void tick(BooleanSupplier hasTimeLeft) { gameTime++; }
}
