// Stand-in for Minecraft's EntityType (stubs/): a factory plus the size of an entity kind.
package net.minecraft.world.entity;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    public static final EntityType<Player> PLAYER = Builder.<Player>createNothing(MobCategory.MISC).sized(0.6F, 1.8F).eyeHeight(1.62F).build("player");
    public static final EntityType<Boat> BOAT = Builder.<Boat>of(Boat::new, MobCategory.MISC).sized(1.375F, 0.5625F).build("boat");
    /**
     * No eye height is set, so build gives 1.95 × 0.85 = 1.6575; Minecraft's zombie sets 1.74.
     */
    public static final EntityType<net.minecraft.world.entity.monster.Zombie> ZOMBIE = Builder.<net.minecraft.world.entity.monster.Zombie>of(net.minecraft.world.entity.monster.Zombie::new, MobCategory.MONSTER).sized(0.6F, 1.95F).build("zombie");
    private final EntityFactory<T> factory;
    private final MobCategory category;
    final float width, height, eyeHeight;

    private EntityType(EntityFactory<T> factory, MobCategory category, float width, float height, float eyeHeight) {
        this.factory = factory; this.category = category; this.width = width; this.height = height; this.eyeHeight = eyeHeight;
    }
    public T create(Level level) { return factory == null ? null : factory.create(this, level); }
    public MobCategory getCategory() { return category; }

    public interface EntityFactory<T extends Entity> { T create(EntityType<T> type, Level level); }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private float width = 0.6F, height = 1.8F, eyeHeight = -1;
        private Builder(EntityFactory<T> factory, MobCategory category) { this.factory = factory; this.category = category; }
        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) { return new Builder<>(factory, category); }
        public static <T extends Entity> Builder<T> createNothing(MobCategory category) { return new Builder<>(null, category); }
        public Builder<T> sized(float width, float height) { this.width = width; this.height = height; return this; }
        public Builder<T> eyeHeight(float eyeHeight) { this.eyeHeight = eyeHeight; return this; }
        /**
         * The id is ignored here; Minecraft's build also uses it to look up the entity's
         * data-fixer type.
         */
        public EntityType<T> build(String id) { return new EntityType<>(factory, category, width, height, eyeHeight < 0 ? height * 0.85F : eyeHeight); }
    }
}
