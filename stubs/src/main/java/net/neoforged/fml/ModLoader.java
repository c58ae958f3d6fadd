// Stand-in for FML's ModLoader (stubs/): posts an event on every mod's bus.
package net.neoforged.fml;

import net.neoforged.bus.api.Event;

public final class ModLoader {
    private ModLoader() {}
    public static void postEvent(Event event) { ModList.get().forEachModContainer((id, container) -> container.getEventBus().post(event)); }
}
