// Stand-in for Iron's PocketDimensionEffects (stubs/): the border aura hook; the stand-in renderer draws nothing.
package io.redspace.ironsspellbooks.render;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.ResourceLocation;
import org.joml.Matrix4f;

public class PocketDimensionEffects {
    public static final ResourceLocation NOISE = ResourceLocation.fromNamespaceAndPath("irons_spellbooks", "textures/block/pocket_dimension_noise.png");
    public void renderBorderAura(ClientLevel level, int ticks, float partialTick, Matrix4f modelView, Camera camera, Matrix4f projection) {}
}
