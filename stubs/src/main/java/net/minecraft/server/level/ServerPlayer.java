// Stand-in for Minecraft's ServerPlayer (stubs/): a player on the server with its game mode and connection.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode();
    public ServerGamePacketListenerImpl connection;
    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, BlockPos.ZERO, 0.0F, profile);
        this.server = server;
        // Built here; Minecraft sets it when the player list places the player.
        connection = new ServerGamePacketListenerImpl(this);
    }
    public ServerLevel serverLevel() { return (ServerLevel) level(); }
    @Override public MinecraftServer getServer() { return server; }
    @Override public boolean isSpectator() { return gameMode.getGameModeForPlayer() == GameType.SPECTATOR; }
    @Override public boolean isCreative() { return gameMode.getGameModeForPlayer() == GameType.CREATIVE; }
    public boolean setGameMode(GameType type) { return gameMode.changeGameModeForPlayer(type); }
    public void teleportTo(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        // Only swaps entity lists, without Minecraft's dimension-change packets.
        if (level != serverLevel()) { serverLevel().removePlayerImmediately(this); setLevel(level); level.addNewPlayer(this); }
        teleportTo(x, y, z); setYRot(yRot); setXRot(xRot);
    }
}
