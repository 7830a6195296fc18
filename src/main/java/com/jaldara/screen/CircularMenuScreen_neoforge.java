package com.jaldara.screen;

import com.jaldara.OreVeinClientState_neoforge;
import com.jaldara.client.OreVeinClientHelper_neoforge;
import com.jaldara.network.OreVeinPackets_neoforge;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * Radial menu shown while the menu key is held. Nine boxes sit on a ring around the screen centre,
 * the first at the top and the rest clockwise; a click picks the box by its angle around the
 * centre. Every box but Config sends a toggle request, and the server answers with a state sync.
 */
public class CircularMenuScreen_neoforge extends Screen {

    /**
     * The ring is an ellipse, wider than tall, so the boxes clear each other on small GUI sizes.
     * Angles and distances are measured with x scaled by RY / RX, which turns the ellipse into a
     * circle of radius RY.
     */
    private static final int RX = 156;
    private static final int RY = 96;
    private static final int INNER = 40;
    private static final int OUTER = RY + 40;
    private static final int BOX_W = 100;
    private static final int BOX_H = 26;

    private static final int COL_BACKDROP = 0x90000000;
    private static final int COL_BOX = 0xFF1A1A2E;
    private static final int COL_BOX_HOVER = 0xFF2A2A4A;
    private static final int COL_OUTLINE = 0xFF4A4A6A;
    private static final int COL_ON = 0xFF00AA00;
    private static final int COL_OFF = 0xFFAA3333;
    private static final int COL_ACTIVE = 0xFF00AAAA;
    private static final int COL_LOCKED = 0xFFCC6666;
    private static final int COL_WARN = 0xFFFFAA00;
    private static final int COL_TEXT = 0xFFFFFFFF;
    private static final int COL_TEXT_DIM = 0xFFAAAAAA;

    /** request is the toggle type sent on click; null opens the config screen. */
    private record Segment_neoforge(String label, String detail, int accent, String request) {}

    private final OreVeinClientState_neoforge state = OreVeinClientState_neoforge.getInstance();

    public CircularMenuScreen_neoforge() {
        super(Component.literal("OreVein Menu"));
    }

    /** Built from the synced state on every frame and click, so render and click agree. */
    private List<Segment_neoforge> segments() {
        boolean selecting = state.isCustomSelecting();
        return List.of(
                toggle("Vein Mining", state.isVeinMiningEnabled(), "vein_mining"),
                toggle("Auto-Collect", state.isItemTeleportEnabled(), "item_teleport"),
                tunnel("1x2 Tunnel", "MODE_1X2", state.getTunnel1x2UnlockXP(), "tunnel_1x2"),
                tunnel("3x3 Tunnel", "MODE_3X3", state.getTunnel3x3UnlockXP(), "tunnel_3x3"),
                tunnel("5x5 Tunnel", "MODE_5X5", state.getTunnel5x5UnlockXP(), "tunnel_5x5"),
                tunnel("Custom", "MODE_CUSTOM", state.getCustomSizeUnlockXP(), "tunnel_custom"),
                selecting
                        ? new Segment_neoforge("Cancel Selection", "Selecting…", COL_WARN, "custom_select_cancel")
                        : new Segment_neoforge("Select Size", "Click 2 corners", COL_OUTLINE, "custom_select_start"),
                new Segment_neoforge("Reset Size", "to 1×1×1", COL_OUTLINE, "custom_reset"),
                new Segment_neoforge("Config", "Settings", COL_OUTLINE, null));
    }

    private static Segment_neoforge toggle(String label, boolean on, String request) {
        return new Segment_neoforge(label, on ? "ON" : "OFF", on ? COL_ON : COL_OFF, request);
    }

    /**
     * A locked mode (client XP below the synced threshold) shows the XP it needs but still sends
     * its request, so the server tells the player the requirement.
     */
    private Segment_neoforge tunnel(String label, String mode, int unlockXP, String request) {
        boolean active = !state.isVeinMiningEnabled() && mode.equals(state.getTunnelMode());
        boolean locked = state.getXP() < unlockXP;
        String detail = locked ? "Locked: " + unlockXP + " XP"
                : "MODE_CUSTOM".equals(mode) ? customSize()
                : active ? "ON" : "OFF";
        int accent = locked ? COL_LOCKED : active ? COL_ACTIVE : COL_OUTLINE;
        return new Segment_neoforge(active ? "● " + label : label, detail, accent, request);
    }

    private String customSize() {
        return state.getCustomX() + "×" + state.getCustomY() + "×" + state.getCustomZ();
    }

    /** Segment i is centred at -90° + i * 360° / n, so segment 0 sits straight above the centre. */
    private static double angleOf(int i, int n) {
        return Math.toRadians(-90.0 + i * 360.0 / n);
    }

    /** Index of the segment under the point, or -1 inside the inner or outside the outer radius. */
    private int segmentAt(double x, double y, int n) {
        double dx = (x - width / 2.0) * RY / RX;
        double dy = y - height / 2.0;
        double dist = Math.hypot(dx, dy);
        if (dist < INNER || dist > OUTER) return -1;
        // Screen y grows downwards, so atan2 grows clockwise. Shifting by 90° plus half a segment
        // puts segment 0's whole sector at [0, 360 / n).
        double deg = Math.toDegrees(Math.atan2(dy, dx)) + 90.0 + 180.0 / n;
        deg = ((deg % 360.0) + 360.0) % 360.0;
        return Math.min(n - 1, (int) (deg / (360.0 / n)));
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor gg, int mouseX, int mouseY, float delta) {
        gg.fill(0, 0, width, height, COL_BACKDROP);
        List<Segment_neoforge> segs = segments();
        int hovered = segmentAt(mouseX, mouseY, segs.size());
        int cx = width / 2;
        int cy = height / 2;

        for (int i = 0; i < segs.size(); i++) {
            Segment_neoforge seg = segs.get(i);
            double a = angleOf(i, segs.size());
            int x = cx + (int) Math.round(RX * Math.cos(a));
            int y = cy + (int) Math.round(RY * Math.sin(a));
            int x1 = x - BOX_W / 2;
            int y1 = y - BOX_H / 2;
            gg.fill(x1, y1, x1 + BOX_W, y1 + BOX_H, i == hovered ? COL_BOX_HOVER : COL_BOX);
            outline(gg, x1, y1, x1 + BOX_W, y1 + BOX_H, i == hovered ? COL_TEXT : seg.accent());
            gg.centeredText(font, seg.label(), x, y1 + 3, COL_TEXT);
            // The detail line takes the accent colour, except for plain grey-outlined boxes.
            int detailCol = seg.accent() == COL_OUTLINE ? COL_TEXT_DIM : seg.accent();
            gg.centeredText(font, seg.detail(), x, y1 + 4 + font.lineHeight, detailCol);
        }

        // Centre label: XP and the current mode
        gg.centeredText(font, "OreVein", cx, cy - 15, 0xFF8888BB);
        gg.centeredText(font, "XP: " + state.getXP(), cx, cy - 4, COL_TEXT);
        gg.centeredText(font, modeLabel(), cx, cy + 7, COL_TEXT_DIM);
    }

    private String modeLabel() {
        if (state.isVeinMiningEnabled()) return "Mode: Vein Mining";
        return "Mode: " + switch (state.getTunnelMode()) {
            case "MODE_1X2" -> "1x2";
            case "MODE_3X3" -> "3x3";
            case "MODE_5X5" -> "5x5";
            case "MODE_CUSTOM" -> "Custom " + customSize();
            default -> "OFF";
        };
    }

    /** Draws a 1 px border inside the rectangle. */
    private void outline(GuiGraphicsExtractor gg, int x1, int y1, int x2, int y2, int color) {
        gg.fill(x1, y1, x2, y1 + 1, color);
        gg.fill(x1, y2 - 1, x2, y2, color);
        gg.fill(x1, y1, x1 + 1, y2, color);
        gg.fill(x2 - 1, y1, x2, y2, color);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        List<Segment_neoforge> segs = segments();
        int index = segmentAt(event.x(), event.y(), segs.size());
        if (index < 0) return super.mouseClicked(event, doubleClick);
        String request = segs.get(index).request();
        if (request == null) {
            // Replacing the menu runs removed(), which tells the helper the menu is closed, so
            // releasing the key does not close the config screen.
            Minecraft.getInstance().setScreenAndShow(new ConfigScreen_neoforge());
            return true;
        }
        OreVeinPackets_neoforge.sendToggleRequest(request);
        return true;
    }

    @Override
    public void removed() {
        OreVeinClientHelper_neoforge.notifyMenuClosed();
        super.removed();
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running while the key is held.
        return false;
    }
}
