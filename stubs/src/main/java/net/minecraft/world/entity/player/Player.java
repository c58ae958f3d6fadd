// Stand-in for Minecraft's Player (stubs/): a living entity with a game profile, sneaking and shown messages.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private boolean shiftKeyDown;
    public final List<Component> shownMessages = new ArrayList<>();

    public Player(Level level, BlockPos pos, float yRot, GameProfile gameProfile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = gameProfile;
        setUUID(gameProfile.getId());
        teleportTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        setYRot(yRot);
    }
    public GameProfile getGameProfile() { return gameProfile; }
    @Override public String getScoreboardName() { return gameProfile.getName(); }
    public abstract boolean isSpectator();
    public abstract boolean isCreative();
    public boolean canUseGameMasterBlocks() { return isCreative() && getPermissionLevel() >= 2; }
    public void startFallFlying() { fallFlying = true; }
    public boolean isShiftKeyDown() { return shiftKeyDown; }
    public void setShiftKeyDown(boolean down) { shiftKeyDown = down; }
    /**
     * Records the message in shownMessages; Minecraft's Player does nothing here, and its server
     * subclass sends it to the client.
     */
    public void displayClientMessage(Component message, boolean overlay) { shownMessages.add(message); }
}
