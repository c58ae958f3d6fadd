/*
 * Handles right-clicks made while holding a domain relic and ignores every other item. Sneaking
 * toggles the shape stored on the stack and reports the new shape. Otherwise, on the server, it
 * asks DomainManager to start collapsing the player's own domain.
 */
package net.pelvanor.mageadditions.server.domain;

import net.pelvanor.mageadditions.item.DomainRelicItem;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

public final class DomainRelicInteractionEvents {
    private DomainRelicInteractionEvents() {
    }

    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        ItemStack stack = event.getItemStack();
        if (!(stack.getItem() instanceof DomainRelicItem)) {
            return;
        }

        if (event.getEntity().isShiftKeyDown()) {
            if (!event.getLevel().isClientSide()) {
                DomainShape shape = DomainRelicItem.toggleShape(stack);
                event.getEntity().displayClientMessage(Component.literal("Domain Shape: " + shape.name()).withStyle(ChatFormatting.AQUA), true);
            }
            // Canceled on both sides so normal item use does not run after the toggle, but the
            // toggle and message happen only on the server.
            event.setCancellationResult(InteractionResult.SUCCESS);
            event.setCanceled(true);
            return;
        }

        // When beginOwnedDomainCollapseCast returns false, the event stays uncanceled and normal
        // item use goes ahead.
        if (!event.getLevel().isClientSide()
                && event.getEntity() instanceof ServerPlayer player
                && DomainManager.beginOwnedDomainCollapseCast(player, stack, event.getHand())) {
            player.displayClientMessage(Component.literal("Closing Domain...").withStyle(ChatFormatting.AQUA), true);
            event.setCancellationResult(InteractionResult.CONSUME);
            event.setCanceled(true);
        }
    }
}
