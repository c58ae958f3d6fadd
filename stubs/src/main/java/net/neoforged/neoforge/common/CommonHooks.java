// Stand-in for NeoForge's CommonHooks (stubs/): the loot hook running the global loot modifiers, and the block break event.
package net.neoforged.neoforge.common;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootContext;
import net.neoforged.neoforge.event.level.BlockEvent;

public final class CommonHooks {
    private CommonHooks() {}
    /** NeoForge's global loot modifiers, each applied in turn to every table's loot. */
    public static final java.util.List<java.util.function.BiFunction<ObjectArrayList<ItemStack>, LootContext, ObjectArrayList<ItemStack>>> LOOT_MODIFIERS = new java.util.ArrayList<>();
    public static ObjectArrayList<ItemStack> modifyLoot(ResourceLocation lootTableId, ObjectArrayList<ItemStack> generatedLoot, LootContext context) {
        for (var modifier : LOOT_MODIFIERS) generatedLoot = modifier.apply(generatedLoot, context);
        return generatedLoot;
    }
    // Spectators and adventure-mode players may not break blocks, so their event starts cancelled.
    public static BlockEvent.BreakEvent fireBlockBreak(Level level, GameType gameType, ServerPlayer player, BlockPos pos, BlockState state) {
        BlockEvent.BreakEvent event = new BlockEvent.BreakEvent(level, pos, state, player);
        // NeoForge also starts the event cancelled when the held item cannot attack the block;
        // this stub does not.
        event.setCanceled(gameType.isBlockPlacingRestricted());
        return NeoForge.EVENT_BUS.post(event);
    }
}
