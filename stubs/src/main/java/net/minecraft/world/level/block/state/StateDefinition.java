// Stand-in for Minecraft's StateDefinition (stubs/): a block's properties and its states, made once per value combination.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import net.minecraft.world.level.block.state.properties.Property;

public class StateDefinition<O, S> {
    private final O owner;
    private final List<Property<?>> properties;
    private final BiFunction<O, Map<Property<?>, Comparable<?>>, S> factory;
    private final Map<Map<Property<?>, Comparable<?>>, S> states = new HashMap<>();
    private StateDefinition(O owner, List<Property<?>> properties, BiFunction<O, Map<Property<?>, Comparable<?>>, S> factory) { this.owner = owner; this.properties = properties; this.factory = factory; }
    S state(Map<Property<?>, Comparable<?>> values) {
        Map<Property<?>, Comparable<?>> key = Collections.unmodifiableMap(new HashMap<>(values));
        // States are made on first request, unlike Minecraft's StateDefinition, which creates
        // every value combination when it is built.
        return states.computeIfAbsent(key, k -> factory.apply(owner, k));
    }
    public S any() {
        Map<Property<?>, Comparable<?>> values = new HashMap<>();
        for (Property<?> p : properties) values.put(p, p.getPossibleValues().iterator().next());
        return state(values);
    }
    public Property<?> getProperty(String name) { for (Property<?> p : properties) if (p.getName().equals(name)) return p; return null; }

    public static class Builder<O, S> {
        private final O owner;
        private final List<Property<?>> properties = new ArrayList<>();
        public Builder(O owner) { this.owner = owner; }
        /**
         * Added properties go unchecked, unlike Minecraft's builder, which rejects a duplicate or
         * badly named property.
         */
        public Builder<O, S> add(Property<?>... added) { properties.addAll(List.of(added)); return this; }
        public StateDefinition<O, S> create(BiFunction<O, Map<Property<?>, Comparable<?>>, S> factory) { return new StateDefinition<>(owner, List.copyOf(properties), factory); }
    }
}
