// Stand-in for the host game (Minecraft): a named key binding.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.resources.Identifier;

public class KeyMapping {
    public record Category(Identifier id) {
    }

    private final String name;
    private final InputConstants.Key key;
    private final Category category;
    private boolean down;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, Category category) {
        this.name = name;
        this.key = type.getOrCreate(keyCode);
        this.category = category;
    }

    public String getName() { return name; }
    public Category getCategory() { return category; }
    public String saveString() { return key.getName(); }
    public boolean isDown() { return down; }
    public void setDown(boolean value) { down = value; }
}
