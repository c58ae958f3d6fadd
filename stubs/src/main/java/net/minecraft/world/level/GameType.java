// Stand-in for Minecraft's GameType (stubs/): the game modes.
package net.minecraft.world.level;

public enum GameType {
    SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR;
    public boolean isBlockPlacingRestricted() { return this == ADVENTURE || this == SPECTATOR; }
}
