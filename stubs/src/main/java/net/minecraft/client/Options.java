// Stand-in for Minecraft's Options (stubs/): the client options this mod reads.
package net.minecraft.client;

public class Options {
    private final OptionInstance<Boolean> operatorItemsTab = new OptionInstance<>(false);
    public OptionInstance<Boolean> operatorItemsTab() { return operatorItemsTab; }
}
