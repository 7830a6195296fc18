// Stand-in for the host game (Minecraft): the client, with its player, level, aimed block, current
// screen, window and the gizmos drawn in the current tick.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.gizmos.Gizmos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.phys.HitResult;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public LocalPlayer player;
    public ClientLevel level;
    public HitResult hitResult;
    public Screen screen;
    public final Font font = new Font();
    /** The boxes collected in the current tick; the host clears them when a tick starts. */
    public final List<Gizmos.Cuboid> perTickGizmos = new ArrayList<>();
    private final Window window = new Window(480, 270);
    private MinecraftServer singleplayerServer;

    public static Minecraft getInstance() { return INSTANCE; }

    public Window getWindow() { return window; }

    public MinecraftServer getSingleplayerServer() { return singleplayerServer; }
    public void setSingleplayerServer(MinecraftServer server) { singleplayerServer = server; }

    /** Replaces the current screen: the old one is told it was removed, the new one is laid out. */
    public void setScreenAndShow(Screen next) {
        Screen old = screen;
        screen = next;
        if (old != null) old.removed();
        if (next != null) next.init(window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    public Gizmos.TemporaryCollection collectPerTickGizmos() {
        return new Gizmos.TemporaryCollection(perTickGizmos);
    }
}
