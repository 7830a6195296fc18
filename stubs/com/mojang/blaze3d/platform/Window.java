// Stand-in for the host game (Minecraft): the game window, whose keys the host presses and releases.
package com.mojang.blaze3d.platform;

import java.util.HashSet;
import java.util.Set;

public class Window {
    private final int guiWidth;
    private final int guiHeight;
    private final Set<Integer> keysDown = new HashSet<>();

    public Window(int guiWidth, int guiHeight) {
        this.guiWidth = guiWidth;
        this.guiHeight = guiHeight;
    }

    public long handle() { return 1L; }
    public int getGuiScaledWidth() { return guiWidth; }
    public int getGuiScaledHeight() { return guiHeight; }

    public void pressKey(int key) { keysDown.add(key); }
    public void releaseKey(int key) { keysDown.remove(key); }
    public boolean isKeyDown(int key) { return keysDown.contains(key); }
}
