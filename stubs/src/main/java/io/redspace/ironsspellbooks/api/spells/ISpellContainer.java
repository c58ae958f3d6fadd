// Stand-in for Iron's ISpellContainer (stubs/): the spell a scroll holds, kept in the stack's custom data.
package io.redspace.ironsspellbooks.api.spells;

import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

public interface ISpellContainer {
    SpellSlot[] getAllSpells();

    static ISpellContainer createScrollContainer(AbstractSpell spell, int spellLevel, ItemStack stack) {
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> { tag.putString("ISB_Spell", spell.getSpellId()); tag.putInt("ISB_Level", spellLevel); });
        return get(stack);
    }

    static boolean isSpellContainer(ItemStack stack) { return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).contains("ISB_Spell"); }

    static ISpellContainer get(ItemStack stack) {
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        SpellSlot[] slots = !tag.contains("ISB_Spell") ? new SpellSlot[0]
                : new SpellSlot[] {new SpellSlot(SpellRegistry.getSpell(ResourceLocation.tryParse(tag.getString("ISB_Spell"))), tag.getInt("ISB_Level"))};
        return () -> slots;
    }
}
