// Stand-in for Minecraft's Scoreboard (stubs/): teams by name and the team of each player name.
package net.minecraft.world.scores;

import java.util.HashMap;
import java.util.Map;

public class Scoreboard {
    private final Map<String, PlayerTeam> teams = new HashMap<>(), teamsByPlayer = new HashMap<>();
    public PlayerTeam addPlayerTeam(String name) {
        if (teams.containsKey(name)) throw new IllegalArgumentException("A team with the name '" + name + "' already exists!");
        PlayerTeam team = new PlayerTeam(this, name); teams.put(name, team); return team;
    }
    /**
     * Always true; Minecraft reports a new membership.
     */
    public boolean addPlayerToTeam(String player, PlayerTeam team) { teamsByPlayer.put(player, team); return true; }
    public PlayerTeam getPlayersTeam(String player) { return teamsByPlayer.get(player); }
}
