// Stand-in for Minecraft's HolderLookup (stubs/): registry lookups over the stand-in's BuiltInRegistries.
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

public interface HolderLookup<T> extends HolderGetter<T> {
    interface RegistryLookup<T> extends HolderLookup<T> {}
    interface Provider {
        @SuppressWarnings("unchecked")
        default <T> RegistryLookup<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> key) {
            // Every provider here reads the global BuiltInRegistries, while the game's providers
            // hold their own registries.
            Registry<T> registry = (Registry<T>) BuiltInRegistries.REGISTRY.get(key.location());
            if (registry == null) throw new IllegalStateException("Missing registry: " + key.location());
            return id -> Optional.ofNullable(registry.get(id.location())).map(Holder::direct);
        }
    }
}
