// Stand-in for the host loader (Fabric API): key mapping registration.
package net.fabricmc.fabric.api.client.keymapping.v1;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.KeyMapping;

/**
 * Registers key mappings with the game. The stand-in keeps them in a list the host can read
 * through {@link #getRegisteredKeyMappings()}.
 */
public final class KeyMappingHelper {
    private static final List<KeyMapping> REGISTERED = new ArrayList<>();

    private KeyMappingHelper() {
    }

    /** Registers the key mapping and returns it. */
    public static KeyMapping registerKeyMapping(KeyMapping keyMapping) {
        REGISTERED.add(keyMapping);
        return keyMapping;
    }

    /** Stand-in only: the key mappings registered so far, in order. */
    public static List<KeyMapping> getRegisteredKeyMappings() {
        return Collections.unmodifiableList(REGISTERED);
    }
}
