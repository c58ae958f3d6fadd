// Stand-in for Minecraft's PlayerTeam (stubs/): a named team on a scoreboard.
package net.minecraft.world.scores;

public class PlayerTeam {
    private final String name;
    public PlayerTeam(Scoreboard scoreboard, String name) { this.name = name; }
    public String getName() { return name; }
}
