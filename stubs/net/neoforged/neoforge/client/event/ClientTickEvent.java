// Stand-in for the host loader (NeoForge): client tick events.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

/**
 * Client tick events, posted on the game bus. Listeners take one of the phases.
 */
public abstract class ClientTickEvent extends Event {
    protected ClientTickEvent() {
    }

    /** Posted after each client tick's work. */
    public static class Post extends ClientTickEvent {
        public Post() {
        }
    }
}
