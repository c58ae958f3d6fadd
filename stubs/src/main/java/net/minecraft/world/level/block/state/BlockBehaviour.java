// Stand-in for Minecraft's BlockBehaviour (stubs/): a block's properties and the behaviour blocks override.
package net.minecraft.world.level.block.state;

import com.mojang.serialization.MapCodec;
import java.util.function.Function;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.phys.BlockHitResult;

public abstract class BlockBehaviour {
    protected final Properties properties;
    protected BlockBehaviour(Properties properties) { this.properties = properties; }
    // The stand-in never encodes blocks, so a block codec only names the type.
    protected static <B extends Block> MapCodec<B> simpleCodec(Function<Properties, B> factory) { return new MapCodec<>() {}; }
    protected abstract MapCodec<? extends Block> codec();
    protected RenderShape getRenderShape(BlockState state) { return RenderShape.MODEL; }
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) { return InteractionResult.PASS; }

    public static class Properties {
        float destroyTime, explosionResistance, friction = 0.6F;
        boolean hasCollision = true, isAir;
        public static Properties of() { return new Properties(); }
        public static Properties ofFullCopy(BlockBehaviour block) {
            Properties p = new Properties(), o = block.properties;
            p.destroyTime = o.destroyTime; p.explosionResistance = o.explosionResistance; p.friction = o.friction; p.hasCollision = o.hasCollision; p.isAir = o.isAir;
            return p;
        }
        /**
         * Both values are stored as given, unlike Minecraft, whose Properties raises a negative
         * explosion resistance to zero.
         */
        public Properties strength(float destroyTime, float explosionResistance) { this.destroyTime = destroyTime; this.explosionResistance = explosionResistance; return this; }
        public Properties strength(float strength) { return strength(strength, strength); }
        public Properties friction(float friction) { this.friction = friction; return this; }
        public Properties noCollission() { hasCollision = false; return this; }
        public Properties air() { isAir = true; return this; }
    }
}
