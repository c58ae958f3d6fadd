// Stand-in for Minecraft's Attributes (stubs/): the attributes this mod and the stand-in entities read.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;

public final class Attributes {
    public static final Holder<Attribute> MAX_HEALTH = Holder.direct(new RangedAttribute("attribute.name.generic.max_health", 20.0, 1.0, 1024.0));
    public static final Holder<Attribute> ATTACK_DAMAGE = Holder.direct(new RangedAttribute("attribute.name.generic.attack_damage", 2.0, 0.0, 2048.0));
    public static final Holder<Attribute> ATTACK_SPEED = Holder.direct(new RangedAttribute("attribute.name.generic.attack_speed", 4.0, 0.0, 1024.0));
    /**
     * Default 0.1 here; Minecraft's registered default is 0.7.
     */
    public static final Holder<Attribute> MOVEMENT_SPEED = Holder.direct(new RangedAttribute("attribute.name.generic.movement_speed", 0.1, 0.0, 1024.0));
    private Attributes() {}
}
