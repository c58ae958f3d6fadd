// Stand-in for Minecraft's EntityRenderDispatcher (stubs/): the player renderers per skin model.
package net.minecraft.client.renderer.entity;

import java.util.Map;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.world.entity.player.Player;

public class EntityRenderDispatcher {
    /**
     * Fixed at construction here; the game rebuilds this map on each resource reload.
     */
    private final Map<PlayerSkin.Model, EntityRenderer<? extends Player>> playerRenderers =
            Map.of(PlayerSkin.Model.WIDE, new PlayerRenderer(false), PlayerSkin.Model.SLIM, new PlayerRenderer(true));
    public Map<PlayerSkin.Model, EntityRenderer<? extends Player>> getSkinMap() { return playerRenderers; }
}
