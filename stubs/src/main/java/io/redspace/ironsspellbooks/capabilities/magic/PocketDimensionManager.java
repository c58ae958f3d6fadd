// Stand-in for Iron's PocketDimensionManager (stubs/): the pocket dimension key and a room id per player.
package io.redspace.ironsspellbooks.capabilities.magic;

import java.util.*;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class PocketDimensionManager {
    public static final ResourceKey<Level> POCKET_DIMENSION = ResourceKey.create(Registries.DIMENSION, ResourceLocation.fromNamespaceAndPath("irons_spellbooks", "pocket_dimension"));
    public static final PocketDimensionManager INSTANCE = new PocketDimensionManager();
    private final Map<UUID, Integer> ids = new HashMap<>();
    public synchronized int idFor(Player player) { return ids.computeIfAbsent(player.getUUID(), uuid -> ids.size()); }
}
