/*
 * Gives the client a hold-to-show radial menu and a two-click box selection. handleMenuTick, meant
 * to run once per tick, first draws outlines for an active selection, then polls the bound key: a
 * fresh press with no screen open shows the menu, and a release after at least 100 ms closes it.
 * menuOpen, wasMenuKeyDown and menuOpenTime are shared static state across ticks, and
 * notifyMenuClosed has to be called when the menu screen goes away, or no later press opens it.
 * Left and right clicks set corner A and then send the offset to corner B.
 */
package com.jaldara.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Window;
import com.jaldara.OreVeinClientState_neoforge;
import com.jaldara.network.OreVeinPackets_neoforge;
import com.jaldara.screen.CircularMenuScreen_neoforge;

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

public final class OreVeinClientHelper_neoforge {

    /**
     * Minimum time the menu stays up: a release at 30 ms after opening leaves it open until the
     * first tick past 100 ms.
     */
    private static final long MIN_MENU_OPEN_TIME_MS = 100;

    /**
     * Null means no binding yet, so polling returns false.
     */
    private static KeyMapping openMenuKey;
    /**
     * The previous tick's result, compared with the current one to find the press edge.
     */
    private static boolean wasMenuKeyDown = false;
    private static long menuOpenTime = 0;
    private static boolean menuOpen = false;

    private OreVeinClientHelper_neoforge() {}

    // ── Registration ────────────────────────────────────────────────────

    public static void setOpenMenuKey(KeyMapping key) {
        openMenuKey = key;
    }

    // ── Menu toggle ─────────────────────────────────────────────────────

    /** Per-tick handler: opens the menu on key press, closes it on release. */
    public static void handleMenuTick(Minecraft client) {
        // Without a player the whole tick is skipped, including gizmos and key tracking.
        if (client.player == null) return;

        tickSelectionGizmos(client);

        boolean keyDown = isMenuKeyDown();

        // Only a fresh press with no screen open opens the menu. A held key, an already open menu
        // or another screen such as chat does nothing.
        if (keyDown && !wasMenuKeyDown && !menuOpen && client.screen == null) {
            menuOpen = true;
            client.setScreenAndShow(new CircularMenuScreen_neoforge());
            menuOpenTime = System.currentTimeMillis();
        } else if (menuOpen && !keyDown && System.currentTimeMillis() - menuOpenTime > MIN_MENU_OPEN_TIME_MS) {
            // This only hides the screen; menuOpen stays true, so the branch can fire again until
            // notifyMenuClosed.
            client.setScreenAndShow(null);
        }

        wasMenuKeyDown = keyDown;
    }

    /** Marks the menu as closed so it can be opened again. */
    public static void notifyMenuClosed() {
        menuOpen = false;
    }

    /**
     * Reads the physical state from the window for keyboard and mouse bindings and uses the
     * mapping's own isDown only as a fallback for other types.
     */
    private static boolean isMenuKeyDown() {
        if (openMenuKey == null) return false;
        Window window = Minecraft.getInstance().getWindow();
        // An unbound or unreadable binding comes back as UNKNOWN and is treated as not pressed.
        InputConstants.Key bound = InputConstants.getKey(openMenuKey.saveString());
        if (bound == InputConstants.UNKNOWN) return false;

        return switch (bound.getType()) {
            case KEYSYM -> InputConstants.isKeyDown(window, bound.getValue());
            case MOUSE -> GLFW.glfwGetMouseButton(window.handle(), bound.getValue())
                    == GLFW.GLFW_PRESS;
            default -> openMenuKey.isDown();
        };
    }

    // ── Custom selection ────────────────────────────────────────────────

    /** Returns true if the click was consumed. */
    public static boolean handleCornerAClick(Player player, BlockPos pos) {
        OreVeinClientState_neoforge state = OreVeinClientState_neoforge.getInstance();
        if (!state.isCustomSelecting()) return false;
        // Stored as an immutable copy so later changes to a mutable position do not move corner A.
        state.setCornerA(pos.immutable());
        player.sendOverlayMessage(
                Component.literal("§e[OreVein] Corner A set at "
                        + pos.getX() + "," + pos.getY() + "," + pos.getZ()
                        + " — right-click another block for corner B"));
        return true;
    }

    /** Returns true if the click was consumed. */
    public static boolean handleCornerBClick(Player player, BlockPos pos) {
        OreVeinClientState_neoforge state = OreVeinClientState_neoforge.getInstance();
        // Outside custom selecting the click is not consumed and passes on.
        if (!state.isCustomSelecting()) return false;
        BlockPos a = state.getCornerA();
        if (a == null) {
            player.sendOverlayMessage(
                    Component.literal("§e[OreVein] Left-click a block for corner A first"));
            // Consumed anyway, with a hint, because no corner A exists yet.
            return true;
        }
        // Sends the per-axis offset B minus A, for example A (0,60,0) and B (4,58,2) give
        // (4,-2,2), possibly negative.
        OreVeinPackets_neoforge.sendCustomSize(
                pos.getX() - a.getX(),
                pos.getY() - a.getY(),
                pos.getZ() - a.getZ());
        // Resetting A means each box needs a new pair of clicks.
        state.clearCornerA();
        return true;
    }

    private static void tickSelectionGizmos(Minecraft mc) {
        OreVeinClientState_neoforge state = OreVeinClientState_neoforge.getInstance();
        // Nothing is drawn outside selecting mode or without a level.
        if (!state.isCustomSelecting() || mc.level == null) return;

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
