// Stand-in for the host game (Minecraft): a named key binding.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.resources.Identifier;

public class KeyMapping {
    public record Category(Identifier id) {
    }

    private final InputConstants.Key key;

    /**
     * The name and category are ignored here; Minecraft's KeyMapping keeps both.
     */
    public KeyMapping(String name, InputConstants.Type type, int keyCode, Category category) {
        this.key = type.getOrCreate(keyCode);
    }

    public String saveString() { return key.getName(); }
    public boolean isDown() { return Minecraft.getInstance().getWindow().isKeyDown(key.getValue()); }
}
