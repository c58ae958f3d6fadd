/*
 * Defines an instant, single-level spell that starts a CobblestoneDisintegration chain at the
 * cobblestone block the caster looks at within eight blocks. checkPreCastConditions raycasts and
 * refuses, telling a player why, unless that block is cobblestone. onCast raycasts again on the
 * server and hands the hit position to CobblestoneDisintegration.begin, then runs the base cast
 * handling whether or not a chain started.
 */
package net.pelvanor.mageadditions.spell;

import io.redspace.ironsspellbooks.api.config.DefaultConfig;
import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.registry.SchoolRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.CastType;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;
import io.redspace.ironsspellbooks.api.util.Utils;
import io.redspace.ironsspellbooks.registries.SoundRegistry;

import java.util.List;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

/** Dissolves the cobblestone connected to the targeted block. */
public final class DisintegrateCobbleSpell extends AbstractSpell {
    private static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath(
            "mageadditions", "disintegrate_cobble");
    /**
     * Ray length in blocks; the tooltip shows it truncated to an int, 8.
     */
    private static final double RANGE = 8.0D;

    /**
     * Nature school, rare at minimum, one level, and a five-second cooldown.
     */
    private final DefaultConfig config = new DefaultConfig()
            .setSchoolResource(SchoolRegistry.NATURE_RESOURCE)
            .setMinRarity(SpellRarity.RARE)
            .setMaxLevel(1)
            .setCooldownSeconds(5D)
            .build();

    public DisintegrateCobbleSpell() {
        // A flat 35 mana, since there is only one level and no per-level cost.
        this.baseManaCost = 35;
        this.manaCostPerLevel = 0;
        this.castTime = 0;
    }

    @Override
    public ResourceLocation getSpellResource() {
        return ID;
    }

    @Override
    public DefaultConfig getDefaultConfig() {
        return config;
    }

    @Override
    public CastType getCastType() {
        return CastType.INSTANT;
    }

    @Override
    public Optional<SoundEvent> getCastFinishSound() {
        return Optional.of(SoundRegistry.TOUCH_DIG_CAST.get());
    }

    @Override
    public List<MutableComponent> getUniqueInfo(int spellLevel, LivingEntity caster) {
        // Tooltip lines: the range and the per-cast cap on positions a chain may queue.
        return List.of(Component.translatable(
                        "spell.mageadditions.disintegrate_cobble.range",
                        (int) RANGE),
                Component.translatable(
                        "spell.mageadditions.disintegrate_cobble.max_blocks",
                        CobblestoneDisintegration.MAX_BLOCKS_PER_CAST));
    }

    private BlockHitResult target(Level level, LivingEntity caster) {
        // Fluids are ignored by the clip, so the ray passes through water to the block behind it.
        return Utils.getTargetBlock(level, caster, ClipContext.Fluid.NONE, RANGE);
    }

    @Override
    public boolean checkPreCastConditions(Level level, int spellLevel,
                                          LivingEntity caster, MagicData data) {
        // A miss, or any block other than cobblestone, fails the check; only a server player gets
        // the message.
        BlockHitResult hit = target(level, caster);
        if (hit.getType() == HitResult.Type.BLOCK
                && level.getBlockState(hit.getBlockPos()).is(Blocks.COBBLESTONE)) {
            return true;
        }
        if (caster instanceof ServerPlayer player) {
            player.displayClientMessage(Component.translatable(
                    "message.mageadditions.disintegrate_cobble.target"), true);
        }
        return false;
    }

    @Override
    public void onCast(Level level, int spellLevel, LivingEntity caster,
                       CastSource source, MagicData data) {
        // Only the server side with a player caster starts a chain; other casters do nothing here.
        if (level instanceof ServerLevel serverLevel && caster instanceof ServerPlayer player) {
            BlockHitResult hit = target(serverLevel, player);
            // Checked again because the block may have changed since the pre-cast check.
            if (hit.getType() == HitResult.Type.BLOCK
                    && serverLevel.getBlockState(hit.getBlockPos()).is(Blocks.COBBLESTONE)) {
                // begin can still refuse, either silently or with a busy message.
                CobblestoneDisintegration.begin(serverLevel, player, hit.getBlockPos());
            }
        }
        super.onCast(level, spellLevel, caster, source, data);
    }
}
