// Stand-in for Iron's SpellPreCastEvent (stubs/): posted on NeoForge.EVENT_BUS before a player casts; cancelling stops the cast.
package io.redspace.ironsspellbooks.api.events;

import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class SpellPreCastEvent extends PlayerEvent implements ICancellableEvent {
    private final String spellId;
    public SpellPreCastEvent(Player player, String spellId) { super(player); this.spellId = spellId; }
    public String getSpellId() { return spellId; }
}
