package net.pelvanor.mageadditions.item;

import net.pelvanor.mageadditions.server.domain.DomainManager;
import net.pelvanor.mageadditions.server.domain.DomainShape;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;

/** A relic whose use opens a domain; its spell level (1 to 5) and shape live in the stack's custom data. */
public class DomainRelicItem extends Item {
    /**
     * Keys inside the stack's custom data; renaming them makes existing relics read as level 1 and
     * SPHERE.
     */
    private static final String LEVEL_KEY = "SpellLevel";
    private static final String SHAPE_KEY = "Shape";

    public DomainRelicItem(Properties properties) {
        super(properties);
    }

    public ItemStack createStack(int spellLevel) {
        ItemStack stack = new ItemStack(this);
        // Clamped on write too, e.g. 9 stores 5 and 0 stores 1.
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.putInt(LEVEL_KEY, Mth.clamp(spellLevel, 1, 5)));
        return stack;
    }

    private static CompoundTag data(ItemStack stack) {
        // The tag is only for reading; every write goes through CustomData.update.
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
    }

    /** A missing or out-of-range level reads as the nearest of 1 to 5. */
    private static int spellLevel(ItemStack stack) {
        // getInt gives 0 for a missing key, which clamps to 1.
        return Mth.clamp(data(stack).getInt(LEVEL_KEY), 1, 5);
    }

    /** SPHERE until toggled; an unknown stored name also reads as SPHERE. */
    private static DomainShape shape(ItemStack stack) {
        return DomainShape.CUBE.name().equals(data(stack).getString(SHAPE_KEY)) ? DomainShape.CUBE : DomainShape.SPHERE;
    }

    public static DomainShape toggleShape(ItemStack stack) {
        DomainShape next = shape(stack) == DomainShape.SPHERE ? DomainShape.CUBE : DomainShape.SPHERE;
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.putString(SHAPE_KEY, next.name()));
        return next;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The client cannot see domains and answers success; the server opens one only for a
        // player who has none.
        if (level.isClientSide()) return InteractionResultHolder.success(stack);
        // A player who already has a domain gets pass, and no second domain opens.
        if (!(player instanceof ServerPlayer serverPlayer) || DomainManager.hasDomain(serverPlayer)) return InteractionResultHolder.pass(stack);
        DomainManager.open(serverPlayer, spellLevel(stack), shape(stack));
        // consume marks the relic as used; the stack is not shrunk here.
        return InteractionResultHolder.consume(stack);
    }
}
