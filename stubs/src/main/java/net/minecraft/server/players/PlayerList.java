// Stand-in for Minecraft's PlayerList (stubs/): the players online.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final List<ServerPlayer> players = new ArrayList<>();
    public List<ServerPlayer> getPlayers() { return players; }
    public ServerPlayer getPlayer(UUID id) { for (ServerPlayer p : players) if (p.getUUID().equals(id)) return p; return null; }
    /**
     * Only lists and places the player; Minecraft also sends login packets.
     */
    public void placeNewPlayer(ServerPlayer player) { players.add(player); player.serverLevel().addNewPlayer(player); }
    public void remove(ServerPlayer player) { players.remove(player); player.serverLevel().removePlayerImmediately(player); }
}
