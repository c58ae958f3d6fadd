// Stand-in for Iron's ISpellContainer (stubs/): the spells a scroll holds, a list of {id, level} in the stack's custom data.
package io.redspace.ironsspellbooks.api.spells;

import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

public interface ISpellContainer {
    SpellSlot[] getAllSpells();

    static ISpellContainer createScrollContainer(AbstractSpell spell, int spellLevel, ItemStack stack) {
        CompoundTag slot = new CompoundTag();
        slot.putString("id", spell.getSpellId()); slot.putInt("level", spellLevel);
        ListTag spells = new ListTag(); spells.add(slot);
        // This stub keeps a scroll's spells as an ISB_Spells list in the stack's custom data,
        // while Iron's stores the spell container in its own registered data component.
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.put("ISB_Spells", spells));
        return get(stack);
    }

    static boolean isSpellContainer(ItemStack stack) { return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).contains("ISB_Spells"); }

    static ISpellContainer get(ItemStack stack) {
        ListTag list = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().getList("ISB_Spells", Tag.TAG_COMPOUND);
        SpellSlot[] slots = new SpellSlot[list.size()];
        for (int i = 0; i < slots.length; i++) slots[i] = new SpellSlot(SpellRegistry.getSpell(ResourceLocation.tryParse(list.getCompound(i).getString("id"))), list.getCompound(i).getInt("level"));
        return () -> slots;
    }
}
