// Stand-in for Iron's mod class (stubs/): registers its registries; no datapacks, so an empty spell config sync on start.
package io.redspace.ironsspellbooks;

import io.redspace.ironsspellbooks.api.config.SpellConfigManager;
import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.registries.*;
import java.util.Map;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStartingEvent;

@Mod(IronsSpellbooks.MODID)
public class IronsSpellbooks {
    public static final String MODID = "irons_spellbooks";
    public IronsSpellbooks(IEventBus modBus, ModContainer container) {
        SpellRegistry.register(modBus);
        BlockRegistry.register(modBus);
        ItemRegistry.register(modBus);
        MobEffectRegistry.register(modBus);
        SoundRegistry.register(modBus);
        CreativeTabRegistry.register(modBus);
        NeoForge.EVENT_BUS.addListener(ServerStartingEvent.class, event -> SpellConfigManager.onDatapackSync(Map.of()));
    }
}
