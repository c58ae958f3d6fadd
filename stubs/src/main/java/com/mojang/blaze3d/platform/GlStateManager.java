// Stand-in for Blaze3D's GlStateManager (stubs/): only the blend factor enums this mod names.
package com.mojang.blaze3d.platform;

public class GlStateManager {
    public enum SourceFactor { ONE }
    public enum DestFactor { ONE }
}
