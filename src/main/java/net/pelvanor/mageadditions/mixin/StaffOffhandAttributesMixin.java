/*
 * Lets a staff, matched by the StaffItem class or the irons_spellbooks:staff item tag, grant its
 * main-hand attribute modifiers while held in the off hand. At the head of forEachModifier for the
 * off-hand slot, each main-hand modifier is passed to the consumer under a new id. Attack damage,
 * attack speed, and any modifier the stack already declares for the off hand are skipped. The
 * original method then runs as usual and reports the stack's own off-hand modifiers after these
 * copies.
 */
package net.pelvanor.mageadditions.mixin;

import io.redspace.ironsspellbooks.item.weapons.StaffItem;

import java.util.HashSet;
import java.util.Set;
import java.util.function.BiConsumer;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ItemStack.class)
public abstract class StaffOffhandAttributesMixin {
    @Unique
    private static final TagKey<Item> MAGEADDITIONS$STAFF_TAG = TagKey.create(Registries.ITEM, ResourceLocation.fromNamespaceAndPath("irons_spellbooks", "staff"));

    @Inject(method = "forEachModifier(Lnet/minecraft/world/entity/EquipmentSlot;Ljava/util/function/BiConsumer;)V", at = @At("HEAD"))
    private void mageadditions$staffAttributesInOffhand(
            EquipmentSlot slot,
            BiConsumer<Holder<Attribute>, AttributeModifier> consumer,
            CallbackInfo ci
    ) {
        if (slot != EquipmentSlot.OFFHAND)
            return;

        ItemStack stack = (ItemStack) (Object) this;
        if (!(stack.getItem() instanceof StaffItem) && !stack.is(MAGEADDITIONS$STAFF_TAG))
            return;

        // A key pairs an attribute with a modifier id. A main-hand modifier is skipped only when
        // the same attribute already has an off-hand modifier with the same id, which prevents
        // reporting it twice.
        Set<ModifierKey> nativeOffhand = new HashSet<>();
        stack.getAttributeModifiers().forEach(EquipmentSlot.OFFHAND, (attribute, modifier) ->
                nativeOffhand.add(new ModifierKey(attribute, modifier.id())));

        stack.getAttributeModifiers().forEach(EquipmentSlot.MAINHAND, (attribute, modifier) -> {
            // Melee attack damage and attack speed stay main-hand only.
            if (attribute.equals(Attributes.ATTACK_DAMAGE) || attribute.equals(Attributes.ATTACK_SPEED)) {
                return;
            }
            if (nativeOffhand.contains(new ModifierKey(attribute, modifier.id()))) {
                return;
            }

            // The copy keeps the amount and operation but uses a derived id, so it cannot share an
            // id with the main-hand original.
            consumer.accept(attribute, new AttributeModifier(
                    mageadditions$offhandId(modifier.id()),
                    modifier.amount(),
                    modifier.operation()
            ));
        });
    }

    @Unique
    private static ResourceLocation mageadditions$offhandId(ResourceLocation original) {
        // Example: an id "a:b/c" becomes "mageadditions:offhand_staff/a/b/c". Keeping the original
        // namespace in the path means ids from different namespaces stay distinct.
        return ResourceLocation.fromNamespaceAndPath(
                "mageadditions",
                "offhand_staff/" + original.getNamespace() + "/" + original.getPath()
        );
    }

    @Unique
    private record ModifierKey(Holder<Attribute> attribute, ResourceLocation id) {
    }
}
