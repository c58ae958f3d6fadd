// Stand-in for Minecraft's EntityRenderer (stubs/): draws nothing, keeps the entities it was asked to draw.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.Entity;

public abstract class EntityRenderer<T extends Entity> {
    public final List<T> rendered = new ArrayList<>();
    /**
     * Only records the entity; Minecraft's renderers draw it.
     */
    public void render(T entity, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int packedLight) { rendered.add(entity); }
}
