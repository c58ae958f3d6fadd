/*
 * A block whose HexBlockEntity holds a list of hexed spell ids. Using a scroll with exactly one
 * spell on it adds that spell, spends one scroll and lights the block. The checks and changes run
 * only on the server, and the client returns early with success. Placing the block records a
 * player placer as owner, which HexBlockEntity.blocks uses for exemptions. Using the block with an
 * empty hand reports the configured target mode, radius and bound spells.
 */
package net.pelvanor.mageadditions.server.hex;

import com.mojang.serialization.MapCodec;

import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.ISpellContainer;
import io.redspace.ironsspellbooks.api.spells.SpellSlot;
import io.redspace.ironsspellbooks.registries.ItemRegistry;

import net.pelvanor.mageadditions.config.CastTimeOverrides;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Spell-hex anchor.
 *
 * <p>A single-spell scroll is sacrificed to add that spell to this block's hex set.
 * Right-clicking with an empty hand reports the target mode, radius and hexed spells.</p>
 */
public final class HexBlock extends BaseEntityBlock {
    /**
     * simpleCodec rebuilds the block from its properties alone.
     */
    private static final MapCodec<HexBlock> CODEC = simpleCodec(HexBlock::new);
    public static final BooleanProperty LIT = BlockStateProperties.LIT;

    public HexBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // New blocks start unlit, and LIT becomes true only after a spell is added.
        registerDefaultState(stateDefinition.any().setValue(LIT, false));
    }

    @Override protected MapCodec<? extends BaseEntityBlock> codec() { return CODEC; }
    @Override protected RenderShape getRenderShape(BlockState state) { return RenderShape.MODEL; }
    @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> state) { state.add(LIT); }
    @Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new HexBlockEntity(pos, state); }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // An owner is recorded only on the server and only for a player, so other placers leave
        // the block without an owner.
        if (!level.isClientSide && placer instanceof Player player && level.getBlockEntity(pos) instanceof HexBlockEntity hex) {
            hex.setOwner(player);
        }
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        // Items other than scrolls fall through to the default block interaction.
        if (!stack.is(ItemRegistry.SCROLL.get())) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        // While the hex system is disabled, the message is shown on the server and both sides
        // still report success.
        if (!CastTimeOverrides.serverAdditionsEnabled() || !HexConfig.enabled()) {
            if (!level.isClientSide) notify(player, "Hex Blocks are disabled.", ChatFormatting.RED);
            return ItemInteractionResult.sidedSuccess(level.isClientSide);
        }
        // The client stops here, and the server performs every check below.
        if (level.isClientSide) return ItemInteractionResult.SUCCESS;
        // Returns FAIL when the expected block entity is missing.
        if (!(level.getBlockEntity(pos) instanceof HexBlockEntity hex)) return ItemInteractionResult.FAIL;
        if (!ISpellContainer.isSpellContainer(stack)) {
            notify(player, "That scroll has no spell.", ChatFormatting.RED); return ItemInteractionResult.CONSUME;
        }

        SpellSlot[] spells = ISpellContainer.get(stack).getAllSpells();
        // Scrolls with zero or several slots, or an empty slot, are rejected without spending the
        // scroll.
        if (spells.length != 1 || spells[0] == null || spells[0].getSpell() == null) {
            notify(player, "Sacrifice a scroll containing exactly one spell.", ChatFormatting.RED);
            return ItemInteractionResult.CONSUME;
        }
        AbstractSpell spell = spells[0].getSpell();
        ResourceLocation id = spell.getSpellResource();
        // The registry's empty spell is rejected silently without spending the scroll.
        if (spell == SpellRegistry.none()) return ItemInteractionResult.CONSUME;
        // Duplicates are checked before capacity, so a full block still reports a duplicate as
        // already hexed.
        if (hex.spells().contains(id)) {
            notify(player, "This spell is already hexed here.", ChatFormatting.YELLOW);
            return ItemInteractionResult.CONSUME;
        }
        if (hex.spells().size() >= HexConfig.maxSpells()) {
            notify(player, "This Hex Block is full ("+HexConfig.maxSpells()+" spells).", ChatFormatting.RED);
            return ItemInteractionResult.CONSUME;
        }

        // addSpell repeats the duplicate and capacity checks, and the scroll shrinks by one only
        // when it returns true.
        if (hex.addSpell(id)) {
            stack.shrink(1);
            // The state is set only on the first lit change, and UPDATE_ALL notifies neighbours
            // and clients.
            if (!state.getValue(LIT)) level.setBlock(pos, state.setValue(LIT, true), Block.UPDATE_ALL);
            // The path is shown with underscores as spaces, for example "some_spell" becomes "some
            // spell".
            notify(player, "Hexed " + id.getPath().replace('_', ' ') + " within "+HexConfig.radius()+" blocks (" + hex.spells().size() + "/" + HexConfig.maxSpells() + ").", ChatFormatting.LIGHT_PURPLE);
        }
        return ItemInteractionResult.CONSUME;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // Informational only: reports the current hex set.
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof HexBlockEntity hex) {
            // Names are joined with ", ". The orElse case cannot occur because the list is
            // non-empty here.
            String names = hex.spells().isEmpty() ? "No spells bound" :
                    hex.spells().stream().map(id -> id.getPath().replace('_', ' '))
                            .reduce((a, b) -> a + ", " + b).orElse("");
            notify(player, "Hex ["+HexConfig.targetMode()+", radius "+HexConfig.radius()+", "+hex.spells().size()+"/"+HexConfig.maxSpells()+"]: " + names, ChatFormatting.LIGHT_PURPLE);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    /**
     * The true flag shows the message on the action bar rather than in chat.
     */
    private static void notify(Player player, String message, ChatFormatting color) {
        player.displayClientMessage(Component.literal(message).withStyle(color), true);
    }
}
