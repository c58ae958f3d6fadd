// Stand-in for Iron's PocketDimensionSpell (stubs/): enters the caster's 7x7 voidstone room; cast inside the pocket, the caster stays.
package io.redspace.ironsspellbooks.spells.eldritch;

import io.redspace.ironsspellbooks.api.config.DefaultConfig;
import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.spells.*;
import io.redspace.ironsspellbooks.capabilities.magic.PocketDimensionManager;
import io.redspace.ironsspellbooks.registries.BlockRegistry;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

public class PocketDimensionSpell extends AbstractSpell {
    private static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("irons_spellbooks", "pocket_dimension");
    private final DefaultConfig config = new DefaultConfig().setMinRarity(SpellRarity.EPIC).setMaxLevel(1).build();
    @Override public ResourceLocation getSpellResource() { return ID; }
    @Override public DefaultConfig getDefaultConfig() { return config; }
    @Override public CastType getCastType() { return CastType.INSTANT; }

    @Override public void onCast(Level level, int spellLevel, LivingEntity caster, CastSource source, MagicData data) {
        ServerLevel pocket = caster.getServer() == null ? null : caster.getServer().getLevel(PocketDimensionManager.POCKET_DIMENSION);
        if (caster instanceof ServerPlayer player && pocket != null) {
            if (level != pocket) {
                int cz = 7 + PocketDimensionManager.INSTANCE.idFor(player) * 256;
                if (pocket.getBlockState(new BlockPos(7, 1, cz)).isAir()) {
                    for (int dx = -4; dx <= 4; dx++) for (int dz = -4; dz <= 4; dz++) for (int y = 1; y <= 5; y++) {
                        boolean wall = Math.max(Math.abs(dx), Math.abs(dz)) == 4 || y == 5;
                        if (wall || y == 1) pocket.setBlock(new BlockPos(7 + dx, y, cz + dz), (wall ? Blocks.BARRIER : BlockRegistry.VOIDSTONE.get()).defaultBlockState(), 3);
                    }
                }
                player.teleportTo(pocket, 7.5, 2.0, cz + 0.5, player.getYRot(), player.getXRot());
            }
        }
        super.onCast(level, spellLevel, caster, source, data);
    }
}
