// Stand-in for Minecraft's RegistryAccess (stubs/): the lookup a RegistryFriendlyByteBuf carries.
package net.minecraft.core;

public interface RegistryAccess extends HolderLookup.Provider {
    RegistryAccess EMPTY = new RegistryAccess() {};
}
