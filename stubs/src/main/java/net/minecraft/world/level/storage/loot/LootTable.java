// Stand-in for Minecraft's LootTable (stubs/): draws a number of rolls from one pool, then runs NeoForge's loot modifiers.
package net.minecraft.world.level.storage.loot;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import java.util.List;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSet;
import net.neoforged.neoforge.common.CommonHooks;

public class LootTable {
    private final LootContextParamSet paramSet;
    private final ResourceLocation lootTableId;
    private final int rolls;
    private final List<ItemStack> pool;
    public LootTable(LootContextParamSet paramSet, ResourceLocation lootTableId, int rolls, List<ItemStack> pool) { this.paramSet = paramSet; this.lootTableId = lootTableId; this.rolls = rolls; this.pool = pool; }
    public ObjectArrayList<ItemStack> getRandomItems(LootContext context) {
        ObjectArrayList<ItemStack> items = new ObjectArrayList<>();
        for (int i = 0; i < rolls && !pool.isEmpty(); i++) items.add(pool.get(context.getRandom().nextInt(pool.size())).copy());
        return CommonHooks.modifyLoot(lootTableId, items, context);
    }
}
