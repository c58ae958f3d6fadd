// Stand-in for Iron's SoundRegistry (stubs/): the sound this mod uses.
package io.redspace.ironsspellbooks.registries;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class SoundRegistry {
    private static final DeferredRegister<SoundEvent> SOUNDS = DeferredRegister.create(Registries.SOUND_EVENT, "irons_spellbooks");
    public static final DeferredHolder<SoundEvent, SoundEvent> TOUCH_DIG_CAST = SOUNDS.register("cast.touch_dig",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("irons_spellbooks", "cast.touch_dig")));
    private SoundRegistry() {}
    public static void register(IEventBus modBus) { SOUNDS.register(modBus); }
}
