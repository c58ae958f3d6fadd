// Stand-in for Minecraft's PlayerSkin (stubs/): a skin by its arm model.
package net.minecraft.client.resources;

public record PlayerSkin(Model model) {
    public enum Model { SLIM, WIDE }
}
