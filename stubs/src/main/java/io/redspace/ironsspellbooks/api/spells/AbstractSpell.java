// Stand-in for Iron's AbstractSpell (stubs/): id, config-driven levels/rarity, cast hooks; plus Iron's Restrictions' check.
package io.redspace.ironsspellbooks.api.spells;

import com.relimer.ironsrestrictions.registries.DataAttachmentRegistry;
import io.redspace.ironsspellbooks.api.config.DefaultConfig;
import io.redspace.ironsspellbooks.api.config.SpellConfigManager;
import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.capabilities.magic.RecastInstance;
import io.redspace.ironsspellbooks.capabilities.magic.RecastResult;
import java.util.List;
import java.util.Optional;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public abstract class AbstractSpell {
    protected int baseManaCost, manaCostPerLevel, castTime;

    public abstract ResourceLocation getSpellResource();
    public abstract DefaultConfig getDefaultConfig();
    public abstract CastType getCastType();
    public String getSpellId() { return getSpellResource().toString(); }
    public Optional<SoundEvent> getCastFinishSound() { return Optional.empty(); }
    public List<MutableComponent> getUniqueInfo(int spellLevel, LivingEntity caster) { return List.of(); }

    public boolean isEnabled() { return SpellConfigManager.getSpellConfigValue(this).enabled(); }
    public int getMinLevel() { return 1; }
    public int getMaxLevel() { return SpellConfigManager.getSpellConfigValue(this).maxLevel(); }
    public SpellRarity getMinRarity() { return SpellConfigManager.getSpellConfigValue(this).minRarity(); }

    // The rarities from the minimum one up to LEGENDARY split the levels 1..max into equal bands.
    public SpellRarity getRarity(int level) {
        int min = Math.min(getMinRarity().ordinal(), SpellRarity.LEGENDARY.ordinal()), max = Math.max(1, getMaxLevel());
        int band = (Math.max(1, Math.min(level, max)) - 1) * (SpellRarity.LEGENDARY.ordinal() - min + 1) / max;
        return SpellRarity.values()[Math.max(getMinRarity().ordinal(), min + band)];
    }

    public boolean checkPreCastConditions(Level level, int spellLevel, LivingEntity caster, MagicData data) { return true; }
    public void onCast(Level level, int spellLevel, LivingEntity caster, CastSource source, MagicData data) {}
    public void onRecastFinished(ServerPlayer player, RecastInstance recastInstance, RecastResult result, ICastDataSerializable castData) {}

    // Iron's Restrictions: a player may cast this spell at a level whose rarity is at most the one they unlocked.
    public boolean irons_Restrictions$hasUnlockedRarity(AbstractSpell spell, int level, Player player) {
        return spell.getRarity(level).compareTo(player.getData(DataAttachmentRegistry.RARITY_DATA).getConfigurableRarity()) <= 0;
    }
}
