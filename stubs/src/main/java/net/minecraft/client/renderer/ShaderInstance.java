// Stand-in for Minecraft's ShaderInstance (stubs/): no shaders are loaded here.
package net.minecraft.client.renderer;

public class ShaderInstance {}
