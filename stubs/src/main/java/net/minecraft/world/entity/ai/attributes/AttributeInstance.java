// Stand-in for Minecraft's AttributeInstance (stubs/): an entity's base value plus its modifiers.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

public class AttributeInstance {
    private final Holder<Attribute> attribute;
    private final Map<ResourceLocation, AttributeModifier> modifiers = new LinkedHashMap<>();
    private double baseValue;
    public AttributeInstance(Holder<Attribute> attribute) { this.attribute = attribute; baseValue = attribute.value().getDefaultValue(); }
    public Holder<Attribute> getAttribute() { return attribute; }
    public void setBaseValue(double value) { baseValue = value; }
    public AttributeModifier getModifier(ResourceLocation id) { return modifiers.get(id); }
    /**
     * A modifier with an existing id replaces it here; Minecraft throws IllegalArgumentException.
     */
    public void addTransientModifier(AttributeModifier modifier) { modifiers.put(modifier.id(), modifier); }
    public boolean removeModifier(ResourceLocation id) { return modifiers.remove(id) != null; }
    public double getValue() {
        double add = baseValue, base = 0, total = 1;
        for (AttributeModifier m : modifiers.values()) {
            switch (m.operation()) {
                case ADD_VALUE -> add += m.amount();
                case ADD_MULTIPLIED_BASE -> base += m.amount();
                case ADD_MULTIPLIED_TOTAL -> total *= 1 + m.amount();
            }
        }
        return attribute.value().sanitizeValue(add * (1 + base) * total);
    }
}
