/*
 * Adds the mod's spells to the spell library's registry in the mageadditions namespace; the
 * deferred entries exist only after register has been called with the mod event bus.
 */
package net.pelvanor.mageadditions.registry;

import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;

import net.pelvanor.mageadditions.spell.DisintegrateCobbleSpell;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModSpells {
    private static final DeferredRegister<AbstractSpell> SPELLS = DeferredRegister.create(
            SpellRegistry.SPELL_REGISTRY_KEY, "mageadditions"
    );

    /**
     * The constructor reference is the supplier, so the spell instance is created at registration
     * and not when this class loads.
     */
    public static final DeferredHolder<AbstractSpell, DisintegrateCobbleSpell> DISINTEGRATE_COBBLE = SPELLS.register(
            "disintegrate_cobble",
            DisintegrateCobbleSpell::new
    );

    private ModSpells() {}

    public static void register(IEventBus bus) {
        SPELLS.register(bus);
    }
}
