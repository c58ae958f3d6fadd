/*
 * Vets each spell cast on the server before it starts, cancelling it when HexBlockManager reports
 * it blocked for the player or when configuration disables it. Non-server players, and ids that
 * fail to parse or resolve to no real spell, pass unchecked. Each rejection tells the player why.
 */
package net.pelvanor.mageadditions.spell;

import io.redspace.ironsspellbooks.api.events.SpellPreCastEvent;
import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;

import net.pelvanor.mageadditions.MageAdditions;
import net.pelvanor.mageadditions.compat.irons.IronsSpellConfigBridge;
import net.pelvanor.mageadditions.config.CastTimeOverrides;
import net.pelvanor.mageadditions.server.hex.HexBlockManager;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

public final class SpellAvailabilityServerEvents {

	private SpellAvailabilityServerEvents() {
	}

	public static void onSpellPreCast(SpellPreCastEvent event) {
		if (!(event.getEntity() instanceof ServerPlayer serverPlayer)) {
			return;
		}

		ResourceLocation spellId = ResourceLocation.tryParse(event.getSpellId());
		if (spellId == null) {
			return;
		}

		AbstractSpell spell = SpellRegistry.getSpell(spellId);
		// The registry's none() sentinel stands for no real spell, so it is let through like a
		// missing one.
		if (spell == null || spell == SpellRegistry.none()) {
			return;
		}

		// The hex check runs first, so a spell that is both hexed and disabled shows only the hex
		// message.
		if (HexBlockManager.blocks(serverPlayer, spellId)) {
			event.setCanceled(true);
			// The true flag shows the text on the action bar instead of chat.
			serverPlayer.displayClientMessage(Component.literal("A nearby Hex Block suppresses this spell.")
					.withStyle(ChatFormatting.DARK_PURPLE), true);
			return;
		}

		boolean allowed;
		// Spells in this mod's own namespace read the custom usability setting; every other
		// namespace uses the spell's enabled flag from its config.
		if ("mageadditions".equals(spellId.getNamespace())) {
			allowed = CastTimeOverrides.configuredCustomSpellUsable(spell);
		} else {
			allowed = IronsSpellConfigBridge.read(spell).enabled();
		}

		if (allowed) {
			return;
		}

		event.setCanceled(true);
		serverPlayer.displayClientMessage(Component.literal("This spell is disabled.")
				.withStyle(ChatFormatting.RED), true);
		MageAdditions.LOGGER.debug("Rejected disabled spell {} for player {} on server", spellId, serverPlayer.getGameProfile().getName());
	}
}
