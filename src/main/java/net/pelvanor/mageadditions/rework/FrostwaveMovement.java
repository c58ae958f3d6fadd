/*
 * Remembers, per player, the last tick they stood on Frostwave ice and the air strength and
 * duration that applied there. adjustedFlyingSpeed then scales the player's flying speed by that
 * strength while they are airborne within that many ticks. recordGroundContact must run while the
 * player is grounded to refresh or clear the entry that adjustedFlyingSpeed reads. A WeakHashMap
 * holds the entries, so they do not keep player objects reachable.
 */
package net.pelvanor.mageadditions.rework;

import java.util.WeakHashMap;

import net.pelvanor.mageadditions.registry.ModBlocks;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;

/** Reduced air steering for players who last stood on Frostwave ice. */
public final class FrostwaveMovement {
    private record Contact(long tick, float strength, int duration) {}

    private static final WeakHashMap<Player, Contact> CONTACTS = new WeakHashMap<>();

    private FrostwaveMovement() {
    }

    public static void recordGroundContact(Player player) {
        if (!player.onGround() || player.isPassenger() || player.isSpectator()) {
            return;
        }
        final BlockPos below = player.getBlockPosBelowThatAffectsMyMovement();
        if (!player.level().getBlockState(below).is(ModBlocks.FROSTWAVE_ICE.get())
                || FrostwaveRework.casterImmune(player, below)
                || !FrostwaveRework.reduceAirAt(player, below)) {
            // Standing on any other block, on ice where the caster is immune, or where air
            // reduction is off, ends the effect at once.
            CONTACTS.remove(player);
            return;
        }
        CONTACTS.put(player, new Contact(
                player.level().getGameTime(),
                FrostwaveRework.airStrengthAt(player, below),
                FrostwaveRework.airTicksAt(player, below)));
    }

    public static float adjustedFlyingSpeed(Player player, float original) {
        if (player.onGround() || player.isPassenger() || player.isFallFlying()
                || player.isInWaterOrBubble() || player.isInLava()) {
            return original;
        }
        final Contact contact = CONTACTS.get(player);
        if (contact == null) {
            return original;
        }
        final long elapsed = player.level().getGameTime() - contact.tick();
        // The duration is inclusive, e.g. 8 allows elapsed 0 through 8. A negative elapsed means
        // game time is below the recorded tick, and that entry is dropped.
        if (elapsed < 0L || elapsed > contact.duration()) {
            CONTACTS.remove(player);
            return original;
        }
        // E.g. a strength of 0.25 turns 0.02 into 0.005.
        return original * contact.strength();
    }
}
