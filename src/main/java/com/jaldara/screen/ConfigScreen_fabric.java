/*
 * Draws a tabbed settings screen and turns mouse, wheel and keyboard input into edits of the
 * server config held by the client state, plus two per-player toggles. buildRows rebuilds the
 * visible row list from the current config on every frame, click and scroll, so rows never go
 * stale, and both drawing and clicking map a row's list index to a fixed-height slot. Text input
 * goes through one shared buffer, owned by whichever field focusKey names. An edit is committed on
 * Enter or at the start of the next click. Each accepted change is applied to the local config
 * first and then sent to the server through OreVeinPackets_fabric.
 */
package com.jaldara.screen;

import com.mojang.blaze3d.platform.InputConstants;
import com.jaldara.ConfigOptions_fabric;
import com.jaldara.OreVeinClientState_fabric;
import com.jaldara.OreVeinConfig;
import com.jaldara.network.OreVeinPackets_fabric;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * Management dashboard for live config; Option rows auto-flow from {@link ConfigOptions_fabric#ALL}.
 * Tabs hide Hard Mode when disabled on the server.
 */
public class ConfigScreen_fabric extends Screen {

    /**
     * Layout in GUI pixels. Rows stack down from CONTENT_TOP in ROW_H slots. Controls are
     * right-aligned: a SMALL_BTN_W button sits against the right margin, and the main control
     * (CONTROL_W or ADD_FIELD_W wide) sits 6 pixels to its left. renderRow and handleRowClick each
     * recompute these positions, so the two must change together.
     */
    private static final int MARGIN = 14;
    private static final int TAB_Y = 26;
    private static final int TAB_H = 16;
    private static final int CONTENT_TOP = 50;
    private static final int BOTTOM_BAR_H = 24;
    private static final int ROW_H = 21;
    private static final int CONTROL_W = 64;
    private static final int SMALL_BTN_W = 18;
    private static final int ADD_FIELD_W = 180;

    private static final int COL_BACKDROP = 0xD8101018;
    private static final int COL_TAB_ACTIVE = 0xFF2A2A4A;
    private static final int COL_TAB_INACTIVE = 0xFF1A1A2E;
    private static final int COL_OUTLINE = 0xFF4A4A6A;
    private static final int COL_ROW_HOVER = 0x18FFFFFF;
    private static final int COL_ON = 0xFF00AA00;
    private static final int COL_OFF = 0xFFAA3333;
    private static final int COL_FIELD_BG = 0xFF101018;
    private static final int COL_FOCUS = 0xFF00AAAA;
    private static final int COL_INVALID = 0xFFAA0000;
    private static final int COL_RESET_LIT = 0xFFFFAA00;
    private static final int COL_DISABLED = 0xFF444444;
    private static final int COL_TEXT = 0xFFFFFFFF;
    private static final int COL_TEXT_DIM = 0xFFAAAAAA;
    private static final int COL_TEXT_DISABLED = 0xFF777777;

    /**
     * The Hard Mode tab is inserted at index 2, so "Lists" moves between index 2 and 3 depending
     * on the server flag, while tab is stored as an index.
     */
    private static final String[] TABS_BASE = { "General", "Tunnel", "Lists" };
    private static final String[] TABS_HARDMODE = { "General", "Tunnel", "Hard Mode", "Lists" };
    /**
     * Picks the tab set afresh on each call from the current server config. A null config, meaning
     * none has arrived yet, gives the base set.
     */
    private String[] tabs() {
        OreVeinConfig cfg = state.getServerConfig();
        return (cfg != null && cfg.hardModeEnabled) ? TABS_HARDMODE : TABS_BASE;
    }

    private final OreVeinClientState_fabric state = OreVeinClientState_fabric.getInstance();
    /**
     * Index into tabs(). It is clamped wherever it is used, because the tab set can shrink while
     * the screen is open.
     */
    private int tab = 0;
    /**
     * One scroll offset per tab index, sized for the larger tab set so any index is valid in both
     * sets.
     */
    private final int[] scroll = new int[TABS_HARDMODE.length];
    /**
     * Either "opt:" plus an option key or "add:" plus a list key; null when no field is being
     * edited.
     */
    private String focusKey = null;
    /**
     * Shared text for the focused field. Every path that sets focus clears or reseeds it first.
     */
    private final StringBuilder buffer = new StringBuilder();
    /**
     * Shown in the bottom bar until the wall clock passes statusUntil, in milliseconds.
     */
    private String status = null;
    private long statusUntil = 0;

    /**
     * Every row variant takes exactly one ROW_H slot. This lets mouseClicked find a row by
     * dividing the y offset, with no per-row heights.
     */
    private sealed interface Row_fabric permits Header_fabric, OptRow_fabric, PlayerRow_fabric, ListAdd_fabric, ListEntry_fabric {}
    private record Header_fabric(String label) implements Row_fabric {}
    private record OptRow_fabric(ConfigOptions_fabric.Option_fabric opt) implements Row_fabric {}
    /**
     * Holds a supplier and a runnable bound to the client state, so the row reads and flips
     * per-player values rather than server config fields.
     */
    private record PlayerRow_fabric(String label, String tooltip, BooleanSupplier value, Runnable toggle) implements Row_fabric {}
    private record ListAdd_fabric(String listKey, String label) implements Row_fabric {}
    private record ListEntry_fabric(String listKey, String value) implements Row_fabric {}

    public ConfigScreen_fabric() {
        super(Component.literal("OreVein Config"));
    }

    private List<Row_fabric> buildRows() {
        List<Row_fabric> rows = new ArrayList<>();
        OreVeinConfig cfg = state.getServerConfig();
        boolean canEdit = state.canEditConfig();
        String[] t = tabs();
        // Keeps the index valid after Hard Mode is switched off. For example, index 3 (Lists in
        // the four-tab set) becomes 2, which is Lists in the base set.
        if (tab >= t.length) tab = t.length - 1;

        switch (t[tab]) {
            case "General" -> {
                rows.add(new Header_fabric("Your Toggles"));
                rows.add(new PlayerRow_fabric("Vein Mining",
                        "Your personal toggle: sneak + break mines the whole connected vein.",
                        state::isVeinMiningEnabled, state::toggleVeinMining));
                rows.add(new PlayerRow_fabric("Auto-Collect",
                        "Your personal toggle: drops from OreVein mining go straight into your inventory.",
                        state::isItemTeleportEnabled, state::toggleItemTeleport));
                rows.add(new Header_fabric(serverHeader(canEdit)));
                // With no config yet, General still shows the two player toggles, while the server
                // section shows only its header.
                if (cfg != null) {
                    for (ConfigOptions_fabric.Option_fabric o : ConfigOptions_fabric.ALL) {
                        if ("General".equals(o.tab())) rows.add(new OptRow_fabric(o));
                    }
                }
            }
            case "Tunnel" -> {
                rows.add(new Header_fabric(serverHeader(canEdit)));
                if (cfg != null) {
                    for (ConfigOptions_fabric.Option_fabric o : ConfigOptions_fabric.ALL) {
                        if ("Tunnel".equals(o.tab())) rows.add(new OptRow_fabric(o));
                    }
                }
            }
            case "Hard Mode" -> {
                // Only reachable when hard mode is enabled (see tabs())
                rows.add(new Header_fabric(serverHeader(canEdit)));
                if (cfg != null) {
                    for (ConfigOptions_fabric.Option_fabric o : ConfigOptions_fabric.ALL) {
                        if ("Hard Mode".equals(o.tab())) rows.add(new OptRow_fabric(o));
                    }
                }
            }
            case "Lists" -> {
                // A null config yields no rows here at all, leaving only the waiting message drawn
                // over the content area.
                if (cfg != null) {
                    addListSection(rows, "Block Whitelist", "blockWhitelist", cfg.blockWhitelist);
                    addListSection(rows, "Block Blacklist", "blockBlacklist", cfg.blockBlacklist);
                    addListSection(rows, "Tag Whitelist", "tagWhitelist", cfg.tagWhitelist);
                    addListSection(rows, "Tag Blacklist", "tagBlacklist", cfg.tagBlacklist);
                }
            }
            default -> { }
        }
        return rows;
    }

    private static String serverHeader(boolean canEdit) {
        return canEdit ? "Server Settings" : "Server Settings — read-only (requires OP)";
    }

    private void addListSection(List<Row_fabric> rows, String title, String listKey, List<String> entries) {
        // The header carries the live count, so 3 entries reads "Block Whitelist (3)". Each
        // section is a header, one add row, then one row per entry.
        rows.add(new Header_fabric(title + " (" + entries.size() + ")"));
        rows.add(new ListAdd_fabric(listKey, title));
        for (String entry : entries) rows.add(new ListEntry_fabric(listKey, entry));
    }

    /**
     * Draws in painter's order: backdrop, title and badge, tabs, clipped rows, scroll bar, bottom
     * bar, then the waiting message on top.
     */
    public void extractRenderState(GuiGraphicsExtractor gg, int mouseX, int mouseY, float delta) {
        // Solid translucent backdrop
        gg.fill(0, 0, width, height, COL_BACKDROP);
        gg.text(font, "OreVein Config", MARGIN, 10, COL_TEXT);
        if (!state.canEditConfig()) {
            String badge = "read-only — OP required for server settings";
            gg.text(font, badge, width - MARGIN - font.width(badge), 10, 0xFFCC6666);
        }

        // Tabs
        String[] t = tabs();
        if (tab >= t.length) tab = t.length - 1;
        int tabX = MARGIN;
        for (int i = 0; i < t.length; i++) {
            // A tab is its label width plus 20 pixels, with a 4-pixel gap. mouseClicked repeats
            // this exact arithmetic to hit-test tabs.
            int w = font.width(t[i]) + 20;
            boolean active = i == tab;
            boolean hovered = mouseX >= tabX && mouseX < tabX + w && mouseY >= TAB_Y && mouseY < TAB_Y + TAB_H;
            gg.fill(tabX, TAB_Y, tabX + w, TAB_Y + TAB_H, active ? COL_TAB_ACTIVE : COL_TAB_INACTIVE);
            if (active || hovered) outline(gg, tabX, TAB_Y, tabX + w, TAB_Y + TAB_H, active ? COL_FOCUS : COL_OUTLINE);
            gg.centeredText(font, t[i], tabX + w / 2, TAB_Y + 4, active ? COL_TEXT : COL_TEXT_DIM);
            tabX += w + 4;
        }

        int contentBottom = height - BOTTOM_BAR_H;
        List<Row_fabric> rows = buildRows();
        // Clamping every frame keeps the offset valid when rows shrink, for example after a list
        // entry is removed or the window gets taller.
        clampScroll(rows, contentBottom);
        String tooltip = null;

        gg.enableScissor(0, CONTENT_TOP, width, contentBottom);
        for (int i = 0; i < rows.size(); i++) {
            // Rows wholly outside the viewport are skipped. Partly visible rows are still drawn
            // and cut off by the scissor.
            int y = CONTENT_TOP + i * ROW_H - scroll[tab];
            if (y + ROW_H < CONTENT_TOP || y > contentBottom) continue;
            Row_fabric row = rows.get(i);
            // Hover also requires the mouse to be inside the content band, so a row partly hidden
            // under the tabs or the bottom bar is not highlighted through them.
            boolean rowHovered = mouseY >= y && mouseY < y + ROW_H && mouseY >= CONTENT_TOP && mouseY < contentBottom
                    && mouseX >= MARGIN && mouseX <= width - MARGIN;
            if (rowHovered && !(row instanceof Header_fabric)) {
                gg.fill(MARGIN - 4, y, width - MARGIN + 4, y + ROW_H, COL_ROW_HOVER);
                // Only one row can be under the mouse, so at most one tooltip is picked.
                tooltip = tooltipFor(row);
            }
            renderRow(gg, row, y);
        }
        gg.disableScissor();

        // Scroll bar (custom-drawn, minimal)
        int totalH = rows.size() * ROW_H;
        int viewH = contentBottom - CONTENT_TOP;
        if (totalH > viewH) {
            // The thumb height is proportional to the visible fraction, with a 12-pixel minimum.
            // With viewH 200 and totalH 400, barH is 100. At scroll 100, half of the maximum 200,
            // barY is CONTENT_TOP + 100*100/200 = CONTENT_TOP + 50. The guard on totalH > viewH
            // keeps the divisor positive.
            int barH = Math.max(12, viewH * viewH / totalH);
            int barY = CONTENT_TOP + (viewH - barH) * scroll[tab] / (totalH - viewH);
            gg.fill(width - 6, CONTENT_TOP, width - 4, contentBottom, 0x40FFFFFF);
            gg.fill(width - 6, barY, width - 4, barY + barH, 0xC0AAAAAA);
        }

        // Bottom status / tooltip bar
        gg.fill(0, contentBottom, width, height, 0xE0101018);
        // Priority order is live status message, then hovered tooltip, then the generic hint. An
        // expired status stays non-null and is simply no longer shown.
        if (status != null && System.currentTimeMillis() < statusUntil) {
            gg.text(font, status, MARGIN, contentBottom + 8, 0xFFFFAA55);
        } else if (tooltip != null) {
            gg.text(font, ellipsize(tooltip, width - MARGIN * 2), MARGIN, contentBottom + 8, COL_TEXT_DIM);
        } else {
            gg.text(font, "Click to toggle · type numbers and press Enter · changes apply instantly",
                    MARGIN, contentBottom + 8, 0xFF666666);
        }

        if (state.getServerConfig() == null) {
            gg.centeredText(font, "Waiting for server config…", width / 2, (CONTENT_TOP + contentBottom) / 2, COL_TEXT_DIM);
        }
    }

    /**
     * Draws one row at slot top y. The x positions here must match those checked in
     * handleRowClick.
     */
    private void renderRow(GuiGraphicsExtractor gg, Row_fabric row, int y) {
        boolean canEdit = state.canEditConfig();
        OreVeinConfig cfg = state.getServerConfig();
        int textY = y + 6;
        int rightEdge = width - MARGIN;

        if (row instanceof Header_fabric h) {
            gg.text(font, h.label(), MARGIN, textY, 0xFF8888BB);
            gg.fill(MARGIN, y + ROW_H - 4, rightEdge, y + ROW_H - 3, 0x404A4A6A);
            return;
        }

        if (row instanceof PlayerRow_fabric p) {
            gg.text(font, p.label(), MARGIN + 6, textY, COL_TEXT);
            boolean on = p.value().getAsBoolean();
            // Player rows sit in the same control column as option rows but have no reset button,
            // and are always drawn enabled because they need no permission.
            int controlX = rightEdge - SMALL_BTN_W - 6 - CONTROL_W;
            drawToggle(gg, controlX, y, on, true);
            return;
        }

        if (row instanceof OptRow_fabric(ConfigOptions_fabric.Option_fabric opt)) {
            gg.text(font, opt.label(), MARGIN + 6, textY, canEdit ? COL_TEXT : COL_TEXT_DISABLED);
            int controlX = rightEdge - SMALL_BTN_W - 6 - CONTROL_W;
            if (opt.kind() == ConfigOptions_fabric.Kind_fabric.BOOL) {
                drawToggle(gg, controlX, y, opt.getBool(cfg), canEdit);
            } else {
                // The "opt:" prefix keeps option fields apart from list add fields, since both
                // share focusKey and the buffer.
                String key = "opt:" + opt.key();
                boolean focused = key.equals(focusKey);
                // The focused field shows the buffer plus a blinking cursor. Otherwise it shows
                // the value from the live config.
                String text = focused ? buffer + cursor() : String.valueOf(opt.getInt(cfg));
                // Grey without permission. When focused, red if the non-empty buffer fails to
                // parse, else cyan. When unfocused, the normal outline.
                int outlineCol = !canEdit ? COL_DISABLED : (focused
                        ? (parseOrNeg(buffer.toString()) < 0 && !buffer.isEmpty() ? COL_INVALID : COL_FOCUS)
                        : COL_OUTLINE);
                gg.fill(controlX, y + 2, controlX + CONTROL_W, y + ROW_H - 3, COL_FIELD_BG);
                outline(gg, controlX, y + 2, controlX + CONTROL_W, y + ROW_H - 3, outlineCol);
                gg.text(font, ellipsize(text, CONTROL_W - 8), controlX + 4, textY, canEdit ? COL_TEXT : COL_TEXT_DISABLED);
            }
            // Per-option reset button — lit when not default
            boolean lit = canEdit && !opt.isDefault(cfg);
            int resetX = rightEdge - SMALL_BTN_W;
            gg.fill(resetX, y + 2, resetX + SMALL_BTN_W, y + ROW_H - 3, COL_TAB_INACTIVE);
            outline(gg, resetX, y + 2, resetX + SMALL_BTN_W, y + ROW_H - 3, lit ? COL_RESET_LIT : COL_DISABLED);
            gg.centeredText(font, "R", resetX + SMALL_BTN_W / 2, textY, lit ? COL_RESET_LIT : COL_TEXT_DISABLED);
            return;
        }

        if (row instanceof ListAdd_fabric(String listKey, String label)) {
            boolean focused = ("add:" + listKey).equals(focusKey);
            int fieldX = rightEdge - SMALL_BTN_W - 6 - ADD_FIELD_W;
            gg.text(font, "Add:", MARGIN + 6, textY, canEdit ? COL_TEXT_DIM : COL_TEXT_DISABLED);
            gg.fill(fieldX, y + 2, fieldX + ADD_FIELD_W, y + ROW_H - 3, COL_FIELD_BG);
            outline(gg, fieldX, y + 2, fieldX + ADD_FIELD_W, y + ROW_H - 3,
                    !canEdit ? COL_DISABLED : (focused ? COL_FOCUS : COL_OUTLINE));
            String text = focused ? buffer + cursor() : "";
            // The placeholder format follows the list key: keys starting with "tag" expect a tag
            // id.
            String hint = listKey.startsWith("tag") ? "namespace:tag" : "namespace:block_id";
            // The placeholder shows only when the field is unfocused. A focused empty field shows
            // just the cursor.
            if (text.isEmpty() && !focused) gg.text(font, hint, fieldX + 4, textY, 0xFF555566);
            else gg.text(font, ellipsize(text, ADD_FIELD_W - 8), fieldX + 4, textY, COL_TEXT);
            int plusX = rightEdge - SMALL_BTN_W;
            gg.fill(plusX, y + 2, plusX + SMALL_BTN_W, y + ROW_H - 3, COL_TAB_INACTIVE);
            outline(gg, plusX, y + 2, plusX + SMALL_BTN_W, y + ROW_H - 3, canEdit ? COL_ON : COL_DISABLED);
            gg.centeredText(font, "+", plusX + SMALL_BTN_W / 2, textY, canEdit ? COL_ON : COL_TEXT_DISABLED);
            return;
        }

        if (row instanceof ListEntry_fabric(String listKey, String value)) {
            // The entry is indented to MARGIN*2 and shortened to leave room for the remove button.
            gg.text(font, ellipsize(value, width - MARGIN * 2 - 60), MARGIN * 2, textY, COL_TEXT_DIM);
            int removeX = rightEdge - SMALL_BTN_W;
            gg.fill(removeX, y + 2, removeX + SMALL_BTN_W, y + ROW_H - 3, COL_TAB_INACTIVE);
            outline(gg, removeX, y + 2, removeX + SMALL_BTN_W, y + ROW_H - 3, canEdit ? COL_OFF : COL_DISABLED);
            gg.centeredText(font, "x", removeX + SMALL_BTN_W / 2, textY, canEdit ? 0xFFFF7777 : COL_TEXT_DISABLED);
        }
    }

    private void drawToggle(GuiGraphicsExtractor gg, int x, int y, boolean on, boolean enabled) {
        // Without permission the outline turns grey, but the label still shows the real ON/OFF
        // value.
        int color = enabled ? (on ? COL_ON : COL_OFF) : COL_DISABLED;
        gg.fill(x, y + 2, x + CONTROL_W, y + ROW_H - 3, COL_TAB_INACTIVE);
        outline(gg, x, y + 2, x + CONTROL_W, y + ROW_H - 3, color);
        gg.centeredText(font, on ? "ON" : "OFF", x + CONTROL_W / 2, y + 6, enabled ? color : COL_TEXT_DISABLED);
    }

    /**
     * Draws four 1-pixel strips inside the rectangle (right and bottom at x2-1 and y2-1), so the
     * outline covers the same box as the fill.
     */
    private void outline(GuiGraphicsExtractor gg, int x1, int y1, int x2, int y2, int color) {
        gg.fill(x1, y1, x2, y1 + 1, color);
        gg.fill(x1, y2 - 1, x2, y2, color);
        gg.fill(x1, y1, x1 + 1, y2, color);
        gg.fill(x2 - 1, y1, x2, y2, color);
    }

    private String cursor() {
        // Blinks on the wall clock, toggling every 500 ms. At 1250 ms, 1250/500 = 2 is even, so
        // "_" is shown.
        return (System.currentTimeMillis() / 500) % 2 == 0 ? "_" : "";
    }

    /**
     * Cuts one character at a time from the end until the text plus "…" fits. If nothing fits, it
     * returns "…" alone.
     */
    private String ellipsize(String text, int maxWidth) {
        if (font.width(text) <= maxWidth) return text;
        String cut = text;
        while (!cut.isEmpty() && font.width(cut + "…") > maxWidth) cut = cut.substring(0, cut.length() - 1);
        return cut + "…";
    }

    private String tooltipFor(Row_fabric row) {
        if (row instanceof OptRow_fabric(ConfigOptions_fabric.Option_fabric opt)) {
            // The range and default come from OreVeinConfig.DEFAULTS, so for an int option with
            // min 1, max 64 and default 16 the suffix reads " [1–64, default 16]".
            String extra = opt.kind() == ConfigOptions_fabric.Kind_fabric.INT
                    ? " [" + opt.min() + "–" + opt.max() + ", default " + opt.getter().apply(OreVeinConfig.DEFAULTS) + "]"
                    : " [default " + opt.getter().apply(OreVeinConfig.DEFAULTS) + "]";
            return opt.tooltip() + extra;
        }
        if (row instanceof PlayerRow_fabric p) return p.tooltip();
        if (row instanceof ListAdd_fabric) return "Type an id and press Enter (or click +) to add it.";
        if (row instanceof ListEntry_fabric) return "Click x to remove this entry.";
        return null;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Every click is consumed, so the Screen default click handling never runs.
        int mx = (int) event.x();
        int my = (int) event.y();

        // Commit any pending edit when clicking elsewhere
        commitFocusedField();

        // Tab clicks
        String[] t = tabs();
        int tabX = MARGIN;
        for (int i = 0; i < t.length; i++) {
            int w = font.width(t[i]) + 20;
            if (mx >= tabX && mx < tabX + w && my >= TAB_Y && my < TAB_Y + TAB_H) {
                tab = i;
                focusKey = null;
                return true;
            }
            tabX += w + 4;
        }

        int contentBottom = height - BOTTOM_BAR_H;
        // Clicks in the title or bottom-bar area that missed a tab do nothing beyond the commit
        // above.
        if (my < CONTENT_TOP || my >= contentBottom) return true;
        List<Row_fabric> rows = buildRows();
        // Row index is (offset into the content + scroll) / ROW_H. With my 100 and scroll 21:
        // (100-50+21)/21 = 3, the fourth row, which matches the y range renderRow gave that row.
        int index = (my - CONTENT_TOP + scroll[tab]) / ROW_H;
        if (index < 0 || index >= rows.size()) return true;
        handleRowClick(rows.get(index), mx);
        return true;
    }

    /**
     * The row was already chosen by y, so only x is checked here, against the same columns
     * renderRow uses.
     */
    private void handleRowClick(Row_fabric row, int mx) {
        boolean canEdit = state.canEditConfig();
        OreVeinConfig cfg = state.getServerConfig();
        int rightEdge = width - MARGIN;
        int controlX = rightEdge - SMALL_BTN_W - 6 - CONTROL_W;
        int resetX = rightEdge - SMALL_BTN_W;

        if (row instanceof PlayerRow_fabric p) {
            // Player toggles need no permission; the runnable changes only the client state's own
            // flag.
            if (mx >= controlX && mx < controlX + CONTROL_W) p.toggle().run();
            return;
        }

        if (row instanceof OptRow_fabric(ConfigOptions_fabric.Option_fabric opt)) {
            if (cfg == null) return;
            boolean onControl = mx >= controlX && mx < controlX + CONTROL_W;
            boolean onReset = mx >= resetX && mx < resetX + SMALL_BTN_W;
            if (!onControl && !onReset) return;
            // Permission is checked only once the click lands on a control, so clicks on the label
            // stay silent.
            if (!canEdit) {
                setStatus("Requires OP — server settings are read-only for you");
                return;
            }
            if (onReset) {
                // Reset sends the default through the same path as a normal edit, and does nothing
                // when the value is already the default.
                if (!opt.isDefault(cfg)) {
                    sendOption(opt, cfg, String.valueOf(opt.getter().apply(OreVeinConfig.DEFAULTS)));
                }
                return;
            }
            if (opt.kind() == ConfigOptions_fabric.Kind_fabric.BOOL) {
                sendOption(opt, cfg, String.valueOf(!opt.getBool(cfg)));
            } else {
                // Integer options are edited in place. Focus is given, and the buffer is seeded
                // with the current value for typing and Backspace.
                focusKey = "opt:" + opt.key();
                buffer.setLength(0);
                buffer.append(opt.getInt(cfg));
            }
            return;
        }

        if (row instanceof ListAdd_fabric(String listKey, String label)) {
            int fieldX = rightEdge - SMALL_BTN_W - 6 - ADD_FIELD_W;
            int plusX = rightEdge - SMALL_BTN_W;
            // Without permission, a click on the field or the plus button only shows the status
            // message.
            if (!canEdit) {
                if (mx >= fieldX) setStatus("Requires OP — server settings are read-only for you");
                return;
            }
            // The field and the plus button both focus an empty field. The plus button still adds
            // text, because mouseClicked has already committed the focused field before this runs.
            if (mx >= fieldX && mx < fieldX + ADD_FIELD_W) {
                focusKey = "add:" + listKey;
                buffer.setLength(0);
            } else if (mx >= plusX && mx < plusX + SMALL_BTN_W) {
                focusKey = "add:" + listKey;
                buffer.setLength(0);
            }
            return;
        }

        if (row instanceof ListEntry_fabric(String listKey, String value)) {
            int removeX = rightEdge - SMALL_BTN_W;
            if (mx < removeX || mx >= removeX + SMALL_BTN_W) return;
            if (!canEdit) {
                setStatus("Requires OP — server settings are read-only for you");
                return;
            }
            // Optimistic local removal
            if (cfg != null) listOf(cfg, listKey).remove(value);
            OreVeinPackets_fabric.sendConfigListEdit(listKey, value, false);
        }
    }

    private void sendOption(ConfigOptions_fabric.Option_fabric opt, OreVeinConfig cfg, String value) {
        // Optimistic local apply so the row reflects instantly
        ConfigOptions_fabric.apply(cfg, opt.key(), value);
        OreVeinPackets_fabric.sendConfigUpdate(opt.key(), value);
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        // With nothing focused, typed characters go to the default Screen handling.
        if (focusKey == null) return super.charTyped(event);
        char c = (char) event.codepoint();
        if (focusKey.startsWith("opt:")) {
            // Numeric fields take digits only, at most 9. The largest, 999999999, fits in an int,
            // and no minus sign can be typed.
            if (c >= '0' && c <= '9' && buffer.length() < 9) buffer.append(c);
        } else {
            // Ids are lowercased as typed and capped at 128 characters of the set isIdChar allows.
            if (isIdChar(c) && buffer.length() < 128) buffer.append(Character.toLowerCase(c));
        }
        return true;
    }

    private static boolean isIdChar(char c) {
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                || c == ':' || c == '_' || c == '/' || c == '.' || c == '-';
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // While a field is focused, every key is consumed. Escape only drops focus without
        // committing, and does not close the screen.
        if (focusKey != null) {
            switch (event.key()) {
                case InputConstants.KEY_ESCAPE -> focusKey = null;
                case InputConstants.KEY_RETURN, InputConstants.KEY_NUMPADENTER -> commitFocusedField();
                case InputConstants.KEY_BACKSPACE -> {
                    if (!buffer.isEmpty()) buffer.setLength(buffer.length() - 1);
                }
                default -> { }
            }
            return true;
        }
        return super.keyPressed(event);
    }

    private void commitFocusedField() {
        // Focus and buffer are cleared before validation, so a rejected or empty value is dropped
        // and the field shows the config value again.
        if (focusKey == null) return;
        String key = focusKey;
        String text = buffer.toString().trim();
        focusKey = null;
        buffer.setLength(0);
        OreVeinConfig cfg = state.getServerConfig();
        if (cfg == null || text.isEmpty()) return;

        if (key.startsWith("opt:")) {
            ConfigOptions_fabric.Option_fabric opt = ConfigOptions_fabric.byKey(key.substring(4));
            if (opt == null) return;
            int n = parseOrNeg(text);
            // A negative result can only mean the text did not parse as an int.
            if (n < 0) { setStatus("Not a number: " + text); return; }
            // Values are clamped to the option's range. With min 1 and max 64, typing 100 sends 64
            // and shows a status. A value equal to the current one sends nothing.
            int clamped = Math.max(opt.min(), Math.min(opt.max(), n));
            if (clamped != n) setStatus("Clamped to " + clamped + " (allowed " + opt.min() + "–" + opt.max() + ")");
            if (clamped != opt.getInt(cfg)) sendOption(opt, cfg, String.valueOf(clamped));
        } else if (key.startsWith("add:")) {
            String listKey = key.substring(4);
            // The only format check is a colon. Text without one is rejected with an example id.
            if (!text.contains(":")) {
                setStatus("Use a full id like minecraft:" + (listKey.startsWith("tag") ? "logs" : "stone"));
                return;
            }
            // Optimistic local add
            List<String> list = listOf(cfg, listKey);
            // Local add skips an entry already present, but the add packet is sent either way.
            if (list != null && !list.contains(text)) list.add(text);
            OreVeinPackets_fabric.sendConfigListEdit(listKey, text, true);
        }
    }

    /**
     * Negative numbers become 0, so -1 is reserved to signal a parse failure: non-numeric text or
     * a value outside int range.
     */
    private static int parseOrNeg(String s) {
        try {
            int n = Integer.parseInt(s.trim());
            return Math.max(n, 0);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Returns the config's own list for the key, so changes through it alter the live config. The
     * four keys match those passed by addListSection; any other key gives null.
     */
    private static List<String> listOf(OreVeinConfig cfg, String listKey) {
        return switch (listKey) {
            case "blockWhitelist" -> cfg.blockWhitelist;
            case "blockBlacklist" -> cfg.blockBlacklist;
            case "tagWhitelist" -> cfg.tagWhitelist;
            case "tagBlacklist" -> cfg.tagBlacklist;
            default -> null;
        };
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontal, double vertical) {
        // A positive wheel delta scrolls up. One notch of 1.0 moves two rows, 42 pixels, on the
        // current tab, wherever the mouse is.
        scroll[tab] -= (int) (vertical * ROW_H * 2);
        clampScroll(buildRows(), height - BOTTOM_BAR_H);
        return true;
    }

    private void clampScroll(List<Row_fabric> rows, int contentBottom) {
        // The maximum offset is the content height minus the viewport, floored at 0. For example,
        // 12 rows are 252 pixels, so with a 200-pixel viewport the offset is held to 0–52.
        int maxScroll = Math.max(0, rows.size() * ROW_H - (contentBottom - CONTENT_TOP));
        scroll[tab] = Math.max(0, Math.min(maxScroll, scroll[tab]));
    }

    private void setStatus(String message) {
        status = message;
        // A message lasts 2.5 seconds, and a newer one replaces it.
        statusUntil = System.currentTimeMillis() + 2500;
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps a single-player world running while the screen is open.
        return false;
    }
}
