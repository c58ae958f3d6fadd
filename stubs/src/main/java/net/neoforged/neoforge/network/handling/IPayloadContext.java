// Stand-in for NeoForge's IPayloadContext (stubs/): what a payload handler gets with the payload.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;
import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    CompletableFuture<Void> enqueueWork(Runnable task);
    Player player();
}
