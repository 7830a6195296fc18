// Stand-in for the host loader (Fabric API): an array-backed event.
package net.fabricmc.fabric.api.event;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.function.Function;

/**
 * An event: listeners are registered with {@link #register(Object)}; the loader (here the host)
 * fires it by calling the matching method on {@link #invoker()}, which calls every listener in
 * registration order. Built by {@link EventFactory#createArrayBacked(Class, Function)}.
 */
public class Event<T> {
    private final Function<T[], T> invokerFactory;
    private T[] handlers;
    protected volatile T invoker;

    @SuppressWarnings("unchecked")
    Event(Class<? super T> type, Function<T[], T> invokerFactory) {
        this.invokerFactory = invokerFactory;
        this.handlers = (T[]) Array.newInstance(type, 0);
        this.invoker = invokerFactory.apply(handlers);
    }

    /** The object whose callback method calls all registered listeners. */
    public final T invoker() {
        return invoker;
    }

    /** Adds a listener after the ones already registered. */
    public synchronized void register(T listener) {
        if (listener == null) {
            throw new NullPointerException("Tried to register a null listener!");
        }
        T[] grown = Arrays.copyOf(handlers, handlers.length + 1);
        grown[handlers.length] = listener;
        handlers = grown;
        invoker = invokerFactory.apply(grown);
    }
}
