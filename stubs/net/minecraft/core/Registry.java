// Stand-in for the host game (Minecraft): an id <-> value registry.
package net.minecraft.core;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

public class Registry<T> {
    private final Map<Identifier, T> byId = new HashMap<>();
    private final Map<T, Identifier> ids = new HashMap<>();
    private final T fallback;

    public Registry(T fallback) { this.fallback = fallback; }

    public <V extends T> V register(Identifier id, V value) {
        // A duplicate id silently overwrites here, while Minecraft's registries reject a duplicate
        // key.
        byId.put(id, value);
        ids.put(value, id);
        return value;
    }

    public Identifier getKey(T value) { return ids.get(value); }
    public T getValue(Identifier id) { return byId.getOrDefault(id, fallback); }
}
