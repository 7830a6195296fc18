/*
 * Runs a hold-to-show radial menu and a two-click box selection on the client. handleMenuTick is
 * called per tick: it draws selection outlines, then polls the bound key and either opens the menu
 * screen on a fresh press or closes it once the key is up and 100 ms have passed. The fields
 * wasMenuKeyDown, menuOpen and menuOpenTime carry this between ticks, and the menu cannot reopen
 * until notifyMenuClosed clears menuOpen. Corner clicks keep corner A in the shared client state,
 * and on corner B they send the B minus A offset and clear A.
 */
package com.jaldara.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Window;
import com.jaldara.OreVeinClientState_fabric;
import com.jaldara.network.OreVeinPackets_fabric;
import com.jaldara.screen.CircularMenuScreen_fabric;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.gizmos.GizmoStyle;
import net.minecraft.gizmos.Gizmos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

import org.lwjgl.glfw.GLFW;

public final class OreVeinClientHelper_fabric {

    /**
     * A release soon after opening only delays the close: opened at t=0 and released at t=50, the
     * menu closes on the first tick after t=100 with the key still up.
     */
    private static final long MIN_MENU_OPEN_TIME_MS = 100;

    /**
     * Stays null until setOpenMenuKey runs, and isMenuKeyDown reports false until then.
     */
    private static KeyMapping openMenuKey;
    private static boolean wasMenuKeyDown = false;
    private static long menuOpenTime = 0;
    /**
     * Only notifyMenuClosed clears this, so after the close below it stays true and blocks
     * reopening until that call arrives.
     */
    private static boolean menuOpen = false;

    private OreVeinClientHelper_fabric() {}

    // ── Registration ────────────────────────────────────────────────────

    public static void setOpenMenuKey(KeyMapping key) {
        openMenuKey = key;
    }

    // ── Menu toggle ─────────────────────────────────────────────────────

    /** Per-tick handler: opens the menu on key press, closes it on release. */
    public static void handleMenuTick(Minecraft client) {
        // With no player, neither gizmos nor polling run and wasMenuKeyDown keeps its old value.
        if (client.player == null) return;

        tickSelectionGizmos(client);

        boolean keyDown = isMenuKeyDown();

        // Opens only on the up-to-down edge of the key, so holding it down does not reopen the
        // menu every tick, and never over another screen such as chat.
        if (keyDown && !wasMenuKeyDown && !menuOpen && client.screen == null) {
            menuOpen = true;
            client.setScreenAndShow(new CircularMenuScreen_fabric());
            menuOpenTime = System.currentTimeMillis();
        } else if (menuOpen && !keyDown && System.currentTimeMillis() - menuOpenTime > MIN_MENU_OPEN_TIME_MS) {
            // menuOpen is not reset here, so this branch may repeat on later ticks until
            // notifyMenuClosed runs.
            client.setScreenAndShow(null);
        }

        wasMenuKeyDown = keyDown;
    }

    /** Marks the menu as closed so it can be opened again. */
    public static void notifyMenuClosed() {
        menuOpen = false;
    }

    /**
     * Key and mouse bindings are polled directly on the window, and the mapping's own isDown is
     * used only for any other binding type.
     */
    private static boolean isMenuKeyDown() {
        if (openMenuKey == null) return false;
        Window window = Minecraft.getInstance().getWindow();
        // Parsing the saved string follows the player's current binding, including a rebinding.
        InputConstants.Key bound = InputConstants.getKey(openMenuKey.saveString());
        if (bound == InputConstants.UNKNOWN) return false;

        return switch (bound.getType()) {
            case KEYSYM -> InputConstants.isKeyDown(window, bound.getValue());
            // For mouse bindings the value is the GLFW button number.
            case MOUSE -> GLFW.glfwGetMouseButton(window.handle(), bound.getValue())
                    == GLFW.GLFW_PRESS;
            default -> openMenuKey.isDown();
        };
    }

    // ── Custom selection ────────────────────────────────────────────────

    /** Returns true if the click was consumed. */
    public static boolean handleCornerAClick(Player player, BlockPos pos) {
        OreVeinClientState_fabric state = OreVeinClientState_fabric.getInstance();
        if (!state.isCustomSelecting()) return false;
        // An immutable copy is stored so the position kept in state cannot change if the caller
        // reuses a mutable one.
        state.setCornerA(pos.immutable());
        player.sendOverlayMessage(
                Component.literal("§e[OreVein] Corner A set at "
                        + pos.getX() + "," + pos.getY() + "," + pos.getZ()
                        + " — right-click another block for corner B"));
        return true;
    }

    /** Returns true if the click was consumed. */
    public static boolean handleCornerBClick(Player player, BlockPos pos) {
        OreVeinClientState_fabric state = OreVeinClientState_fabric.getInstance();
        if (!state.isCustomSelecting()) return false;
        BlockPos a = state.getCornerA();
        if (a == null) {
            player.sendOverlayMessage(
                    Component.literal("§e[OreVein] Left-click a block for corner A first"));
            // The click is still consumed so it does nothing else while selecting.
            return true;
        }
        // The size is B minus A on each axis and can be negative: A at (10,64,5) and B at (7,70,5)
        // send (-3,6,0).
        OreVeinPackets_fabric.sendCustomSize(
                pos.getX() - a.getX(),
                pos.getY() - a.getY(),
                pos.getZ() - a.getZ());
        // Clearing A makes the next right-click ask for a new corner A.
        state.clearCornerA();
        return true;
    }

    private static void tickSelectionGizmos(Minecraft mc) {
        OreVeinClientState_fabric state = OreVeinClientState_fabric.getInstance();
        if (!state.isCustomSelecting() || mc.level == null) return;

        // The per-tick collection is closed each tick by try-with-resources, so outlines are
        // rebuilt every tick rather than piling up.
        try (Gizmos.TemporaryCollection scope = mc.collectPerTickGizmos()) {
            BlockPos a = state.getCornerA();
            if (a != null) {
                // Corner A → cursor
                BlockPos b = mc.hitResult instanceof BlockHitResult bhr && bhr.getType() == HitResult.Type.BLOCK
                        ? bhr.getBlockPos() : a;
                Gizmos.cuboid(
                        AABB.encapsulatingFullBlocks(a, b),
                        GizmoStyle.stroke(0xFFFFFF00, 4.0f));
            } else if (mc.hitResult instanceof BlockHitResult bhr && bhr.getType() == HitResult.Type.BLOCK) {
                // Just cursor: small cube at aimed block
                Gizmos.cuboid(
                        AABB.encapsulatingFullBlocks(bhr.getBlockPos(), bhr.getBlockPos()),
                        GizmoStyle.stroke(0xFF00FFFF, 4.0f));
            }
        }
    }
}
