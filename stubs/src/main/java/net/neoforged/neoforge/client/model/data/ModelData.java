// Stand-in for NeoForge's ModelData (stubs/): the empty model data this mod passes.
package net.neoforged.neoforge.client.model.data;

public final class ModelData {
    public static final ModelData EMPTY = new ModelData();
    private ModelData() {}
}
