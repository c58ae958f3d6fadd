// Stand-in for Minecraft's AbstractClientPlayer (stubs/): a player as the client sees it, with its skin and game mode.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

public abstract class AbstractClientPlayer extends Player {
    public GameType gameMode = GameType.SURVIVAL;
    public AbstractClientPlayer(ClientLevel level, GameProfile profile) { super(level, BlockPos.ZERO, 0.0F, profile); }
    public PlayerSkin getSkin() { return Minecraft.getInstance().getSkinManager().getInsecureSkin(getGameProfile()); }
    /**
     * Both read the public field here; Minecraft reads the player list entry's game mode.
     */
    @Override public boolean isSpectator() { return gameMode == GameType.SPECTATOR; }
    @Override public boolean isCreative() { return gameMode == GameType.CREATIVE; }
}
