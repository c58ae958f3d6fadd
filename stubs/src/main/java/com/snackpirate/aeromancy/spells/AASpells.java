// Stand-in for Aeromancy's spell register (stubs/): puts Updraft into Iron's spell registry when Aeromancy loads.
package com.snackpirate.aeromancy.spells;

import com.snackpirate.aeromancy.spells.updraft.UpdraftSpell;
import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class AASpells {
    private static final DeferredRegister<AbstractSpell> SPELLS = DeferredRegister.create(SpellRegistry.SPELL_REGISTRY_KEY, "aeromancy");
    /**
     * Only Updraft is registered. The real Aeromancy register also holds its other spells.
     */
    public static final DeferredHolder<AbstractSpell, UpdraftSpell> UPDRAFT = SPELLS.register("updraft", UpdraftSpell::new);
    private AASpells() {}
    public static void register(IEventBus modBus) { SPELLS.register(modBus); }
}
