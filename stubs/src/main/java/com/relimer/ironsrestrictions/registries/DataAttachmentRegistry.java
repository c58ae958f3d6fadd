// Stand-in for Iron's Restrictions' DataAttachmentRegistry (stubs/): the player's unlocked-rarity attachment.
package com.relimer.ironsrestrictions.registries;

import com.relimer.ironsrestrictions.network.spells.SyncedRarityData;
import java.util.function.Supplier;
import net.neoforged.neoforge.attachment.AttachmentType;

public final class DataAttachmentRegistry {
    /**
     * Built without registering, whereas NeoForge refuses attachment types missing from its
     * registry.
     */
    private static final AttachmentType<SyncedRarityData> RARITY_TYPE = AttachmentType.builder(SyncedRarityData::new).build();
    public static final Supplier<AttachmentType<SyncedRarityData>> RARITY_DATA = () -> RARITY_TYPE;
    private DataAttachmentRegistry() {}
}
