package net.pelvanor.mageadditions.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.spells.ice.FrostwaveSpell;

import java.util.List;
import java.util.function.Predicate;

import net.pelvanor.mageadditions.rework.FrostwaveRework;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Moves Frostwave's native freeze area to the rework's center (the caster, or the look point in look
 * mode) and lays the temporary ice floor after a server cast.
 */
@Mixin(value = FrostwaveSpell.class, remap = false)
public abstract class FrostwaveSpellMixin {
    /**
     * Shadowed so the tail injection can size the ice floor with the spell's own radius and
     * duration for this caster.
     */
    @Shadow
    public abstract float getRadius(int spellLevel, LivingEntity caster);

    @Shadow
    public abstract int getDuration(int spellLevel, LivingEntity caster);

    /**
     * Only the box passed to getEntities is swapped. The excluded entity and the filter pass
     * through unchanged, so the native selection rules still apply around the new center.
     */
    @WrapOperation(
            method = "onCast",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/world/level/Level;getEntities(Lnet/minecraft/world/entity/Entity;Lnet/minecraft/world/phys/AABB;Ljava/util/function/Predicate;)Ljava/util/List;"
            ),
            remap = false
    )
    private List<Entity> mageadditions$centerArea(Level instance, Entity except, AABB box, Predicate<? super Entity> filter,
            Operation<List<Entity>> original, Level level, int spellLevel, LivingEntity caster, CastSource source,
            MagicData data) {
        return original.call(instance, except, FrostwaveRework.centeredBox(level, caster, box), filter);
    }

    /**
     * The distance test usually sits in a lambda of onCast, so both the method and its lambdas are
     * searched; the handler is static because such a lambda may be static.
     */
    @WrapOperation(
            method = {"onCast", "/^lambda\\$onCast\\$/"},
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/world/entity/LivingEntity;distanceToSqr(Lnet/minecraft/world/entity/Entity;)D"
            ),
            remap = false
    )
    private static double mageadditions$distanceToCenter(LivingEntity target, Entity caster, Operation<Double> original) {
        // Self mode centers on the caster, so the result matches the native test there.
        return caster instanceof LivingEntity living
                ? FrostwaveRework.distanceToCenterSqr(target.level(), living, target)
                : original.call(target, caster);
    }

    /**
     * Runs at the end of onCast, after the native freeze has already hit its targets.
     */
    @Inject(method = "onCast", at = @At("TAIL"), remap = false)
    private void mageadditions$iceFloor(Level level, int spellLevel, LivingEntity caster, CastSource source,
            MagicData data, CallbackInfo ci) {
        // createIceFloor needs a ServerLevel, so a client-side cast lays no floor.
        if (level instanceof ServerLevel serverLevel) {
            FrostwaveRework.createIceFloor(serverLevel, caster, getRadius(spellLevel, caster), getDuration(spellLevel, caster));
        }
    }
}
