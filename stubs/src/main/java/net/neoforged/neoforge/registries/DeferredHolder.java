// Stand-in for NeoForge's DeferredHolder (stubs/): a registry entry that resolves once its RegisterEvent has run.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class DeferredHolder<R, T extends R> implements Holder<R>, Supplier<T> {
    private final ResourceKey<? extends Registry<R>> registryKey;
    private final ResourceLocation id;
    private Registry<R> registry;
    DeferredHolder(ResourceKey<? extends Registry<R>> registryKey, ResourceLocation id) { this.registryKey = registryKey; this.id = id; }
    void bind(Registry<R> registry) { this.registry = registry; }
    public ResourceLocation getId() { return id; }
    @SuppressWarnings("unchecked")
    @Override public T get() {
        R value = registry == null ? null : registry.get(id);
        if (value == null) throw new NullPointerException("Registry object not present: " + id + " in " + registryKey.location());
        return (T) value;
    }
    @Override public R value() { return get(); }
}
