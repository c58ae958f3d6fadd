// Stand-in for Minecraft's ServerPlayerGameMode (stubs/): a player's game mode.
package net.minecraft.server.level;

import net.minecraft.world.level.GameType;

public class ServerPlayerGameMode {
    private GameType gameModeForPlayer = GameType.SURVIVAL;
    public GameType getGameModeForPlayer() { return gameModeForPlayer; }
    public boolean changeGameModeForPlayer(GameType type) { if (type == gameModeForPlayer) return false; gameModeForPlayer = type; return true; }
}
