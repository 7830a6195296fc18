// Stand-in for the host game (Minecraft): GLFW key codes and key names.
package com.mojang.blaze3d.platform;

import java.util.Map;

public final class InputConstants {
    public static final int KEY_ESCAPE = 256;
    public static final int KEY_RETURN = 257;
    public static final int KEY_BACKSPACE = 259;
    public static final int KEY_NUMPADENTER = 335;
    public static final int KEY_LALT = 342;

    /**
     * Only these five codes have names in this stub, so any other key reads as
     * key.keyboard.unknown; the game names every keyboard key.
     */
    private static final Map<Integer, String> NAMES = Map.of(
            KEY_ESCAPE, "key.keyboard.escape", KEY_RETURN, "key.keyboard.enter",
            KEY_BACKSPACE, "key.keyboard.backspace", KEY_NUMPADENTER, "key.keyboard.keypad.enter",
            KEY_LALT, "key.keyboard.left.alt");

    public enum Type {
        KEYSYM, SCANCODE, MOUSE;

        public Key getOrCreate(int value) { return new Key(this, value); }
    }

    public record Key(Type type, int value) {
        public Type getType() { return type; }
        public int getValue() { return value; }
        public String getName() { return NAMES.getOrDefault(value, "key.keyboard.unknown"); }
    }

    public static final Key UNKNOWN = new Key(Type.KEYSYM, -1);

    private InputConstants() {}

    public static Key getKey(String name) {
        for (Map.Entry<Integer, String> e : NAMES.entrySet()) {
            if (e.getValue().equals(name)) return new Key(Type.KEYSYM, e.getKey());
        }
        return UNKNOWN;
    }

    public static boolean isKeyDown(Window window, int key) { return window.isKeyDown(key); }
}
