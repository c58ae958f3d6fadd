// Stand-in for Iron's SpellRegistry (stubs/): the spell registry, none() and the Iron's spells the mod touches.
package io.redspace.ironsspellbooks.api.registry;

import io.redspace.ironsspellbooks.api.config.DefaultConfig;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastType;
import io.redspace.ironsspellbooks.spells.blood.RayOfSiphoningSpell;
import io.redspace.ironsspellbooks.spells.eldritch.PocketDimensionSpell;
import io.redspace.ironsspellbooks.spells.ice.FrostwaveSpell;
import io.redspace.ironsspellbooks.spells.nature.FireflySwarmSpell;
import java.util.List;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class SpellRegistry {
    public static final ResourceKey<Registry<AbstractSpell>> SPELL_REGISTRY_KEY = ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("irons_spellbooks", "spells"));
    public static final Registry<AbstractSpell> REGISTRY = Registry.register(BuiltInRegistries.REGISTRY, SPELL_REGISTRY_KEY.location(), new MappedRegistry<>(SPELL_REGISTRY_KEY));
    private static final DeferredRegister<AbstractSpell> SPELLS = DeferredRegister.create(SPELL_REGISTRY_KEY, "irons_spellbooks");
    public static final DeferredHolder<AbstractSpell, AbstractSpell> NONE = SPELLS.register("none", () -> new AbstractSpell() {
        private final DefaultConfig config = new DefaultConfig().setMaxLevel(0);
        @Override public ResourceLocation getSpellResource() { return ResourceLocation.fromNamespaceAndPath("irons_spellbooks", "none"); }
        @Override public DefaultConfig getDefaultConfig() { return config; }
        @Override public CastType getCastType() { return CastType.NONE; }
    });
    public static final DeferredHolder<AbstractSpell, PocketDimensionSpell> POCKET_DIMENSION_SPELL = SPELLS.register("pocket_dimension", PocketDimensionSpell::new);
    public static final DeferredHolder<AbstractSpell, RayOfSiphoningSpell> RAY_OF_SIPHONING_SPELL = SPELLS.register("ray_of_siphoning", RayOfSiphoningSpell::new);
    public static final DeferredHolder<AbstractSpell, FrostwaveSpell> FROSTWAVE_SPELL = SPELLS.register("frostwave", FrostwaveSpell::new);
    /**
     * Fireball here has only an id and a config and inherits an empty onCast, so casting it does
     * nothing in this stub, unlike Iron's fireball, which launches a fireball projectile.
     */
    public static final DeferredHolder<AbstractSpell, AbstractSpell> FIREBALL_SPELL = SPELLS.register("fireball", () -> new AbstractSpell() {
        private final DefaultConfig config = new DefaultConfig().setMinRarity(io.redspace.ironsspellbooks.api.spells.SpellRarity.EPIC).setMaxLevel(10);
        @Override public ResourceLocation getSpellResource() { return ResourceLocation.fromNamespaceAndPath("irons_spellbooks", "fireball"); }
        @Override public DefaultConfig getDefaultConfig() { return config; }
        @Override public CastType getCastType() { return CastType.INSTANT; }
    });
    public static final DeferredHolder<AbstractSpell, FireflySwarmSpell> FIREFLY_SWARM_SPELL = SPELLS.register("firefly_swarm", FireflySwarmSpell::new);
    private SpellRegistry() {}

    public static void register(IEventBus modBus) { SPELLS.register(modBus); }
    public static AbstractSpell none() { return NONE.get(); }
    public static AbstractSpell getSpell(ResourceLocation id) { AbstractSpell spell = REGISTRY.get(id); return spell == null ? none() : spell; }
    public static List<AbstractSpell> getEnabledSpells() { return REGISTRY.stream().filter(spell -> spell != none() && spell.isEnabled()).toList(); }
}
