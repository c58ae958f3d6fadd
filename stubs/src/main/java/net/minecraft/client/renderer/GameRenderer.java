// Stand-in for Minecraft's GameRenderer (stubs/): the shader getter this mod names; no shaders are loaded.
package net.minecraft.client.renderer;

public class GameRenderer {
    private static ShaderInstance positionTexColorShader;
    /**
     * Always null here; Minecraft returns its loaded shader.
     */
    public static ShaderInstance getPositionTexColorShader() { return positionTexColorShader; }
}
