package net.pelvanor.mageadditions.client.state;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;

/** Client-side id of the entity that has captured the local player, or -1 when not captured. */
public final class ClientCaptureState {
    /**
     * Written and read on the client main thread only; the payload handler queues its update there.
     */
    private static int capturerId = -1;

    private ClientCaptureState() {}

    /** A negative id ends the capture. */
    public static void set(int entityId) {
        // Any negative id is stored as -1, e.g. -5 becomes -1, so isCaptured only has to check the
        // sign.
        capturerId = Math.max(-1, entityId);
    }

    public static boolean isCaptured() {
        return capturerId >= 0;
    }

    /** The capturer in the current client level, or null when there is none or it is not loaded. */
    public static Entity capturerEntity() {
        Minecraft minecraft = Minecraft.getInstance();
        // Looked up on each call rather than cached, so an unloaded capturer or a changed level
        // gives null.
        return capturerId < 0 || minecraft.level == null ? null : minecraft.level.getEntity(capturerId);
    }

    public static void clear() {
        capturerId = -1;
    }
}
