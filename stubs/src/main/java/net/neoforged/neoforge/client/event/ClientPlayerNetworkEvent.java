// Stand-in for NeoForge's ClientPlayerNetworkEvent (stubs/): the client's connection events this mod handles.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class ClientPlayerNetworkEvent extends Event {
    public static class LoggingOut extends ClientPlayerNetworkEvent {}
}
