// Stand-in for Minecraft's Registry (stubs/): ids to values and back, in registration order.
package net.minecraft.core;

import java.util.Set;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public interface Registry<T> extends Iterable<T> {
    ResourceKey<? extends Registry<T>> key();
    ResourceLocation getKey(T value);
    T get(ResourceLocation id);
    Set<ResourceLocation> keySet();
    Iterable<Holder<T>> getTagOrEmpty(TagKey<T> tag);
    default boolean containsKey(ResourceLocation id) { return keySet().contains(id); }
    default Stream<T> stream() { return StreamSupport.stream(spliterator(), false); }
    static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) { return ((MappedRegistry<V>) registry).register(id, value); }
}
