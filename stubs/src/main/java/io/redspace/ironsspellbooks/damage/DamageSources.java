// Stand-in for Iron's DamageSources (stubs/): spell damage that spares allies (entities on the attacker's team).
package io.redspace.ironsspellbooks.damage;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.scores.PlayerTeam;

public final class DamageSources {
    private DamageSources() {}
    public static boolean applyDamage(Entity target, float damage, DamageSource source) {
        return !isFriendlyFireBetween(source.getEntity(), target) && target.hurt(source, damage);
    }
    public static boolean isFriendlyFireBetween(Entity attacker, Entity target) {
        PlayerTeam team = attacker == null || target == null ? null : attacker.getTeam();
        return team != null && team == target.getTeam();
    }
}
