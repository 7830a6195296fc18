// Stand-in for the host loader (Fabric API): builds events.
package net.fabricmc.fabric.api.event;

import java.util.function.Function;

/**
 * Creates events whose invoker is rebuilt from the array of listeners on every registration.
 */
public final class EventFactory {
    private EventFactory() {
    }

    /**
     * @param type the callback interface (used to create the listener array)
     * @param invokerFactory turns the current listeners into one callback that calls them all
     */
    public static <T> Event<T> createArrayBacked(Class<? super T> type, Function<T[], T> invokerFactory) {
        return new Event<>(type, invokerFactory);
    }
}
