// Stand-in for Minecraft's HolderGetter (stubs/): looks up a registered value by key.
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.resources.ResourceKey;

public interface HolderGetter<T> {
    Optional<Holder<T>> get(ResourceKey<T> key);
}
