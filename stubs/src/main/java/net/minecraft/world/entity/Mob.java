// Stand-in for Minecraft's Mob (stubs/): a living entity with a target, a navigation and a server AI step.
package net.minecraft.world.entity;

import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;

public abstract class Mob extends LivingEntity {
    protected PathNavigation navigation;
    private LivingEntity target;

    protected Mob(EntityType<? extends Mob> type, Level level) { super(type, level); navigation = createNavigation(level); }
    protected PathNavigation createNavigation(Level level) { return new PathNavigation(this, level); }
    public PathNavigation getNavigation() { return navigation; }
    public LivingEntity getTarget() { return target; }
    public void setTarget(LivingEntity target) { this.target = target; }
    @Override protected void serverAiStep() { navigation.tick(); customServerAiStep(); }
    protected void customServerAiStep() {}
}
