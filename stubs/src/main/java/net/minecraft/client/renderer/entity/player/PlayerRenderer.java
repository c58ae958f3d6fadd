// Stand-in for Minecraft's PlayerRenderer (stubs/): a player renderer for one arm width.
package net.minecraft.client.renderer.entity.player;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.EntityRenderer;

public class PlayerRenderer extends EntityRenderer<AbstractClientPlayer> {
    public final boolean slim;
    public PlayerRenderer(boolean slim) { this.slim = slim; }
}
