// Stand-in for Iron's MultiTargetEntityCastData (stubs/): the UUIDs of the entities a cast took as targets.
package io.redspace.ironsspellbooks.capabilities.magic;

import io.redspace.ironsspellbooks.api.spells.ICastDataSerializable;
import java.util.*;
import net.minecraft.world.entity.LivingEntity;

public class MultiTargetEntityCastData implements ICastDataSerializable {
    private final List<UUID> targets = new ArrayList<>();
    public MultiTargetEntityCastData(LivingEntity... targets) { for (LivingEntity t : targets) this.targets.add(t.getUUID()); }
    public List<UUID> getTargets() { return targets; }
}
