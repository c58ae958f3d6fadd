// Stand-in for Blaze3D's PoseStack (stubs/): a stack of pose matrices.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import org.joml.Matrix4f;

public class PoseStack {
    /**
     * Only pose matrices are kept. Real PoseStack entries also hold a normal matrix.
     */
    private final ArrayDeque<Matrix4f> poses = new ArrayDeque<>();
    public PoseStack() { poses.push(new Matrix4f()); }
    public void pushPose() { poses.push(new Matrix4f(poses.peek())); }
    public void popPose() { if (poses.size() == 1) throw new IllegalStateException("Pose stack underflow"); poses.pop(); }
    public void translate(double x, double y, double z) { poses.peek().translate((float) x, (float) y, (float) z); }
}
