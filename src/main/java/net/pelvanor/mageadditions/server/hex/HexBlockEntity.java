/*
 * Stores the owner's UUID and scoreboard name plus an ordered list of unique hexed spell ids, and
 * saves them to NBT. It registers with HexBlockManager when loaded on a server level and
 * unregisters on chunk unload or removal. blocks decides whether a caster is stopped. In EVERYONE
 * mode it stops everyone, owner included. Otherwise the owner and players on the owner's team are
 * exempt.
 */
package net.pelvanor.mageadditions.server.hex;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.pelvanor.mageadditions.registry.ModBlockEntities;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.scores.PlayerTeam;

public final class HexBlockEntity extends BlockEntity {
    /**
     * Null until setOwner runs, and null again after loading NBT without an Owner entry.
     */
    private UUID owner;
    /**
     * Kept so team membership can still be looked up through the scoreboard when the owner is
     * offline.
     */
    private String ownerName = "";
    private final List<ResourceLocation> hexedSpells = new ArrayList<>();

    public HexBlockEntity(BlockPos pos, BlockState state) { super(ModBlockEntities.HEX_BLOCK.get(), pos, state); }

    public void setOwner(Player player) {
        owner = player.getUUID();
        ownerName = player.getScoreboardName();
        setChanged();
    }

    /**
     * Returns a copy, so callers cannot change the stored list.
     */
    public List<ResourceLocation> spells() { return List.copyOf(hexedSpells); }
    public boolean addSpell(ResourceLocation spell) {
        // Returns false for null, duplicate or over-capacity ids, and callers rely on that to
        // decide whether to spend the scroll.
        if (spell == null || hexedSpells.contains(spell) || hexedSpells.size() >= HexConfig.maxSpells()) return false;
        hexedSpells.add(spell); setChanged(); return true;
    }

    /** True when this block stops a cast: the spell is hexed here and the caster is not exempt. */
    public boolean blocks(ServerPlayer caster, ResourceLocation spell) {
        if (!hexedSpells.contains(spell)) return false;
        // In EVERYONE mode even the owner is stopped.
        if (HexConfig.targetMode() == HexConfig.TargetMode.EVERYONE) return true;
        // The owner's own block never affects them.
        if (owner != null && owner.equals(caster.getUUID())) return false;
        // Players on the owner's team are exempt.
        PlayerTeam team = caster.getTeam();
        // A caster without a team skips this check and is stopped unless they are the owner.
        if (team != null && caster.getServer() != null) {
            ServerPlayer onlineOwner = owner != null ? caster.getServer().getPlayerList().getPlayer(owner) : null;
            // Uses the online owner's live team, otherwise the scoreboard team stored under
            // ownerName. If the owner has no team, the match fails and the caster is stopped.
            PlayerTeam ownerTeam = onlineOwner != null ? onlineOwner.getTeam() : caster.getServer().getScoreboard().getPlayersTeam(ownerName);
            if (team == ownerTeam) return false;
        }
        return true;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // Owner is written only when set, and loading maps its absence back to null.
        if (owner != null) tag.putUUID("Owner", owner);
        tag.putString("OwnerName", ownerName);
        ListTag list = new ListTag(); for (ResourceLocation id : hexedSpells) list.add(StringTag.valueOf(id.toString()));
        tag.put("HexSpells", list);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        owner = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;
        ownerName = tag.getString("OwnerName");
        hexedSpells.clear();
        ListTag list = tag.getList("HexSpells", Tag.TAG_STRING);
        for (int i = 0; i < list.size(); i++) {
            ResourceLocation id = ResourceLocation.tryParse(list.getString(i));
            // Unparsable ids and duplicates are skipped, and at most 10 entries are kept,
            // independent of HexConfig.maxSpells().
            if (id != null && !hexedSpells.contains(id) && hexedSpells.size() < 10) hexedSpells.add(id);
        }
    }

    /**
     * Registration happens only on a server level, so client copies never enter the manager's
     * index.
     */
    @Override public void onLoad() { super.onLoad(); if (level instanceof ServerLevel serverLevel) HexBlockManager.register(serverLevel, this); }
    /**
     * Unregisters before the superclass call, while the level and position are still available.
     */
    @Override public void onChunkUnloaded() { if (level instanceof ServerLevel serverLevel) HexBlockManager.unregister(serverLevel, this); super.onChunkUnloaded(); }
    @Override public void setRemoved() { if (level instanceof ServerLevel serverLevel) HexBlockManager.unregister(serverLevel, this); super.setRemoved(); }
}
