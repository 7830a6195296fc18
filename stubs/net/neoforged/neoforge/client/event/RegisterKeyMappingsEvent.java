// Stand-in for the host loader (NeoForge): key mapping registration event.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/**
 * Posted on the mod bus on the client so mods register their key mappings. The stand-in keeps
 * the registered mappings; the host reads them through {@link #getKeyMappings()}.
 */
public class RegisterKeyMappingsEvent extends Event implements IModBusEvent {
    private final List<KeyMapping> keyMappings = new ArrayList<>();

    public RegisterKeyMappingsEvent() {
    }

    /** Registers a key mapping with the game's options. */
    public void register(KeyMapping key) {
        keyMappings.add(key);
    }

    /** Stand-in only: the key mappings registered through this event, in order. */
    public List<KeyMapping> getKeyMappings() {
        return Collections.unmodifiableList(keyMappings);
    }
}
