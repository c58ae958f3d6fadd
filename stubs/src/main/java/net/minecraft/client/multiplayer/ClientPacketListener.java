// Stand-in for Minecraft's ClientPacketListener (stubs/): the client's connection state this mod reads.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;
import net.minecraft.world.flag.FeatureFlagSet;

public class ClientPacketListener {
    private final GameProfile localGameProfile;
    private final FeatureFlagSet enabledFeatures;
    private final SessionSearchTrees searchTrees = new SessionSearchTrees();

    public ClientPacketListener(GameProfile localGameProfile, FeatureFlagSet enabledFeatures) {
        this.localGameProfile = localGameProfile;
        this.enabledFeatures = enabledFeatures;
    }
    public GameProfile getLocalGameProfile() { return localGameProfile; }
    public FeatureFlagSet enabledFeatures() { return enabledFeatures; }
    public SessionSearchTrees searchTrees() { return searchTrees; }
}
