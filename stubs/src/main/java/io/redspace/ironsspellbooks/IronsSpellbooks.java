// Stand-in for Iron's mod class (stubs/): registers its registries; syncs the datapack's spell config entries on start.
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
    /** The spell config entries a datapack would hold (none unless a run puts some in). */
    public static final Map<net.minecraft.resources.ResourceLocation, com.google.gson.JsonElement> SPELL_CONFIG_DATAPACK = new java.util.HashMap<>();
    public IronsSpellbooks(IEventBus modBus, ModContainer container) {
        SpellRegistry.register(modBus);
        BlockRegistry.register(modBus);
        ItemRegistry.register(modBus);
        MobEffectRegistry.register(modBus);
        SoundRegistry.register(modBus);
        CreativeTabRegistry.register(modBus);
        NeoForge.EVENT_BUS.addListener(ServerStartingEvent.class, event -> SpellConfigManager.onDatapackSync(Map.copyOf(SPELL_CONFIG_DATAPACK)));
    }
}
