/*
 * Draws a tabbed, scrollable settings screen over the client's copy of the server config and the
 * player's own toggles, and turns clicks and typing into local edits plus packets to the server.
 * Rendering, clicks and scrolling each rebuild the active tab's rows with buildRows, so drawn rows
 * and hit-tested rows share the same index, spaced ROW_H apart and shifted by that tab's scroll
 * offset. One focus key and one shared text buffer track the single field being edited.
 * commitFocusedField turns the buffer into an edit, and it runs on Enter and before any click is
 * handled. A status message, when set, replaces the hover tooltip in the bottom bar for 2.5
 * seconds.
 */
package com.jaldara.screen;

import com.mojang.blaze3d.platform.InputConstants;
import com.jaldara.ConfigOptions_neoforge;
import com.jaldara.OreVeinClientState_neoforge;
import com.jaldara.OreVeinConfig;
import com.jaldara.network.OreVeinPackets_neoforge;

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
 * In-game configuration screen.
 *
 * <p>Client-only: it references {@code net.minecraft.client.*} classes, so it must
 * never be loaded on a dedicated server.
 *
 * <p>Layout - a flat, full-width list with no panel border: left-aligned setting
 * labels, controls right-aligned in a fixed raster so the whole right side reads
 * as one line, and a unified reset slot at the far right of every row (lit when
 * the value differs from the default).
 * <ul>
 *   <li><b>General</b> - your two personal toggles (any player) plus the server
 *       general options. <b>Tunnel</b> - its server options. <b>Hard Mode</b>
 *       gets its own tab, present only when hard mode is currently enabled
 *       server-side. All server options need OP; without it they are greyed but
 *       still readable / scrollable, and hovering shows an explanation in the
 *       status bar. <b>Lists</b> holds the four filter lists with per-entry
 *       remove and a type-to-add id field.</li>
 *   <li>Server options are sent one at a time to the server.</li>
 * </ul>
 */
public class ConfigScreen_neoforge extends Screen {

    /**
     * Layout constants in GUI pixels. Render and click code both derive control positions from
     * these, so changing one moves the drawing and the hit areas together.
     */
    private static final int MARGIN = 14;      // left/right content margin
    private static final int TAB_Y = 26;
    private static final int TAB_H = 16;
    private static final int CONTENT_TOP = 50;
    private static final int BOTTOM_BAR_H = 24;
    /**
     * Every row, including headers, has this height, so a row's index maps straight to a y offset:
     * row i starts at CONTENT_TOP + i * 21 - scroll.
     */
    private static final int ROW_H = 21;       // label/controls raster
    private static final int CONTROL_W = 64;
    private static final int SMALL_BTN_W = 18;
    private static final int ADD_FIELD_W = 180;

    // ---- palette ----
    private static final int COL_BACKDROP = 0xD8101018;
    /**
     * Colours are packed ARGB; the top byte is alpha, so 0xFF is opaque and 0x18 (row hover) is a
     * faint tint.
     */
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
    private static final int COL_DISABLED = 0xFF444444;  // greyed: server option without OP
    private static final int COL_TEXT = 0xFFFFFFFF;
    private static final int COL_TEXT_DIM = 0xFFAAAAAA;
    private static final int COL_TEXT_DISABLED = 0xFF777777;

    /**
     * Tab names double as switch labels in buildRows and as values matched against each option's
     * tab(), so the strings must match exactly.
     */
    private static final String[] TABS_BASE = {"General", "Tunnel", "Lists"};
    private static final String[] TABS_HARDMODE = {"General", "Tunnel", "Hard Mode", "Lists"};

    /**
     * Shared client state, giving the current server config (null until it arrives), the OP flag
     * and the personal toggles.
     */
    private final OreVeinClientState_neoforge state = OreVeinClientState_neoforge.getInstance();

    // ---- tabs ----
    /** Tab list for the current config - "Hard Mode" appears only while hard mode is enabled. */
    private String[] tabs() {
        // A null config shows the three base tabs. Once the config says hard mode is on, "Hard
        // Mode" is inserted before "Lists" and shifts it from index 2 to 3.
        OreVeinConfig cfg = state.getServerConfig();
        return (cfg != null && cfg.hardModeEnabled) ? TABS_HARDMODE : TABS_BASE;
    }

    /**
     * Index into tabs(), not a tab name. When the tab array shrinks, buildRows and the render pass
     * pull it back to the last valid index.
     */
    private int tab = 0;
    /**
     * One scroll offset per tab position, sized for the longest tab array. Because positions shift
     * when hard mode toggles, an offset can carry over to a different tab; clampScroll corrects it
     * on the next frame.
     */
    private final int[] scroll = new int[TABS_HARDMODE.length]; // clamped lazily per tab

    // ---- inline text fields ----
    /** "opt:<key>" or "add:<listKey>" while a field is focused, else null. */
    private String focusKey = null;
    /**
     * Holds the text of whichever field focusKey names. Only one field is edited at a time, so
     * every focus change clears it.
     */
    private final StringBuilder buffer = new StringBuilder();

    // ---- transient status line (invalid input, readonly hint) ----
    private String status = null;
    /**
     * Wall-clock millisecond deadline; the status line is drawn only while the current time is
     * below it.
     */
    private long statusUntil = 0L;

    /** A rendered row. Plain data - rebuilt fresh each frame / click for the active tab. */
    private sealed interface Row_neoforge
            permits Header_neoforge, OptRow_neoforge, PlayerRow_neoforge, ListAdd_neoforge, ListEntry_neoforge {}

    /**
     * Section title row; it has no controls and is never hover-highlighted or given a tooltip.
     */
    private record Header_neoforge(String label) implements Row_neoforge {}

    private record OptRow_neoforge(ConfigOptions_neoforge.Option_neoforge opt) implements Row_neoforge {}

    /**
     * Player toggle row. It reads and flips its value through the supplied functions instead of
     * the server config, so it works without OP or a config.
     */
    private record PlayerRow_neoforge(String label, String tooltip, BooleanSupplier value,
                               Runnable toggle) implements Row_neoforge {}

    private record ListAdd_neoforge(String listKey, String label) implements Row_neoforge {}

    private record ListEntry_neoforge(String listKey, String value) implements Row_neoforge {}

    public ConfigScreen_neoforge() {
        super(Component.literal("OreVein Config"));
    }

    /** Rows for the active tab - used for both rendering and hit-testing so they agree. */
    private List<Row_neoforge> buildRows() {
        // Built fresh on every call with no caching. This keeps counts and list contents current
        // after optimistic local edits.
        List<Row_neoforge> rows = new ArrayList<>();
        OreVeinConfig cfg = state.getServerConfig();
        boolean canEdit = state.canEditConfig();
        String[] t = tabs();
        // Example: hard mode goes off while tab 3 is selected; the array now has 3 entries, so tab
        // becomes 2 ("Lists").
        if (tab >= t.length) tab = t.length - 1;   // hard mode turned off while on its tab

        switch (t[tab]) {
            case "General" -> {
                rows.add(new Header_neoforge("Your Toggles"));
                rows.add(new PlayerRow_neoforge("Vein Mining",
                        "Your personal toggle: sneak + break mines the whole connected vein.",
                        state::isVeinMiningEnabled, state::toggleVeinMining));
                rows.add(new PlayerRow_neoforge("Auto-Collect",
                        "Your personal toggle: drops from OreVein mining go straight into your inventory.",
                        state::isItemTeleportEnabled, state::toggleItemTeleport));
                rows.add(new Header_neoforge(serverHeader(canEdit)));
                // With no server config yet, a tab shows only its header (plus the player rows on
                // General); the render pass overlays a waiting message.
                if (cfg != null) {
                    // Options appear in the order of ConfigOptions_neoforge.ALL, filtered by their
                    // tab() string.
                    for (ConfigOptions_neoforge.Option_neoforge o : ConfigOptions_neoforge.ALL) {
                        if ("General".equals(o.tab())) rows.add(new OptRow_neoforge(o));
                    }
                }
            }
            case "Tunnel" -> {
                rows.add(new Header_neoforge(serverHeader(canEdit)));
                if (cfg != null) {
                    for (ConfigOptions_neoforge.Option_neoforge o : ConfigOptions_neoforge.ALL) {
                        if ("Tunnel".equals(o.tab())) rows.add(new OptRow_neoforge(o));
                    }
                }
            }
            case "Hard Mode" -> {
                rows.add(new Header_neoforge(serverHeader(canEdit)));
                if (cfg != null) {
                    for (ConfigOptions_neoforge.Option_neoforge o : ConfigOptions_neoforge.ALL) {
                        if ("Hard Mode".equals(o.tab())) rows.add(new OptRow_neoforge(o));
                    }
                }
            }
            // Each list contributes a header, an add row and one row per entry, so a list with 3
            // entries takes 5 rows.
            case "Lists" -> {
                if (cfg != null) {
                    addListSection(rows, "Block Whitelist", "blockWhitelist", cfg.blockWhitelist);
                    addListSection(rows, "Block Blacklist", "blockBlacklist", cfg.blockBlacklist);
                    addListSection(rows, "Tag Whitelist", "tagWhitelist", cfg.tagWhitelist);
                    addListSection(rows, "Tag Blacklist", "tagBlacklist", cfg.tagBlacklist);
                }
            }
        }
        return rows;
    }

    private static String serverHeader(boolean canEdit) {
        return canEdit
                ? "Server Settings"
                : "Server Settings \u2014 read-only (requires OP)";
    }

    /**
     * The header shows the live entry count, for example "Block Whitelist (2)". listKey is carried
     * on the add and entry rows so clicks know which config list and packet key to use.
     */
    private void addListSection(List<Row_neoforge> rows, String title, String listKey, List<String> entries) {
        rows.add(new Header_neoforge(title + " (" + entries.size() + ")"));
        rows.add(new ListAdd_neoforge(listKey, title));
        for (String entry : entries) rows.add(new ListEntry_neoforge(listKey, entry));
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor gg, int mouseX, int mouseY, float delta) {
        // Backdrop only - no panel border; the flat list sits directly on it.
        gg.fill(0, 0, width, height, COL_BACKDROP);
        // Title and read-only badge are drawn at y=10, above the tab strip at TAB_Y.
        gg.text(font, "OreVein Config", MARGIN, 10, COL_TEXT);
        if (!state.canEditConfig()) {
            String badge = "read-only \u2014 OP required for server settings";
            gg.text(font, badge, width - MARGIN - font.width(badge), 10, 0xFFCC6666);
        }

        // Tabs.
        String[] t = tabs();
        // The same tab clamp as in buildRows, repeated because the tab strip is drawn before the
        // rows are built.
        if (tab >= t.length) tab = t.length - 1;
        int tabX = MARGIN;
        for (int i = 0; i < t.length; i++) {
            // Tab width is the text width plus 10 px padding on each side, with 4 px gaps between
            // tabs. mouseClicked repeats this exact walk, so click areas match the drawn tabs.
            int w = font.width(t[i]) + 20;
            boolean active = i == tab;
            boolean hovered = mouseX >= tabX && mouseX < tabX + w && mouseY >= TAB_Y && mouseY < TAB_Y + TAB_H;
            gg.fill(tabX, TAB_Y, tabX + w, TAB_Y + TAB_H, active ? COL_TAB_ACTIVE : COL_TAB_INACTIVE);
            if (active || hovered) {
                outline(gg, tabX, TAB_Y, tabX + w, TAB_Y + TAB_H, active ? COL_FOCUS : COL_OUTLINE);
            }
            gg.centeredText(font, t[i], tabX + w / 2, TAB_Y + 4, active ? COL_TEXT : COL_TEXT_DIM);
            tabX += w + 4;
        }

        int contentBottom = height - BOTTOM_BAR_H;
        List<Row_neoforge> rows = buildRows();
        // The scroll is clamped before the rows are drawn, so a list that shrank (an entry
        // removed, a tab switched) never leaves blank space at the bottom.
        clampScroll(rows, contentBottom);
        String tooltip = null;

        // Rows (clipped to the content region).
        gg.enableScissor(0, CONTENT_TOP, width, contentBottom);
        for (int i = 0; i < rows.size(); i++) {
            int y = CONTENT_TOP + i * ROW_H - scroll[tab];
            // Skips rows wholly outside the visible band. Rows that are partly visible are still
            // drawn and clipped by the scissor.
            if (y + ROW_H < CONTENT_TOP || y > contentBottom) continue;
            Row_neoforge row = rows.get(i);
            // Hover also needs the mouse inside the content band, so a row scrolled under the tab
            // strip or the bottom bar is not highlighted.
            boolean rowHovered = mouseY >= y && mouseY < y + ROW_H
                    && mouseY >= CONTENT_TOP && mouseY < contentBottom
                    && mouseX >= MARGIN && mouseX <= width - MARGIN;
            if (rowHovered && !(row instanceof Header_neoforge)) {
                gg.fill(MARGIN - 4, y, width - MARGIN + 4, y + ROW_H, COL_ROW_HOVER);
                // The tooltip of the last hovered row is kept and shown in the bottom bar after
                // the loop.
                tooltip = tooltipFor(row);
            }
            renderRow(gg, row, y);
        }
        gg.disableScissor();

        // Scrollbar (only when the tab overflows).
        int totalH = rows.size() * ROW_H;
        int viewH = contentBottom - CONTENT_TOP;
        if (totalH > viewH) {
            // The thumb height is proportional to the visible share, with a 12 px minimum.
            // Example: viewH 200 and totalH 400 give barH 100.
            int barH = Math.max(12, viewH * viewH / totalH);
            // Maps the scroll range 0..(totalH - viewH) onto the track. Continuing the example,
            // scroll 100 of a 200 maximum gives barY = CONTENT_TOP + 100 * 100 / 200 = CONTENT_TOP
            // + 50. This branch runs only when totalH > viewH, so the divisor is never zero.
            int barY = CONTENT_TOP + (viewH - barH) * scroll[tab] / (totalH - viewH);
            gg.fill(width - 6, CONTENT_TOP, width - 4, contentBottom, 0x40FFFFFF);
            gg.fill(width - 6, barY, width - 4, barY + barH, 0xC0AAAAAA);
        }

        // Bottom status/help bar.
        gg.fill(0, contentBottom, width, height, 0xE0101018);
        // Priority in the bar is an unexpired status message first, then the hovered row's
        // tooltip, then the fixed help text.
        if (status != null && System.currentTimeMillis() < statusUntil) {
            gg.text(font, status, MARGIN, contentBottom + 8, 0xFFFFAA55);
        } else if (tooltip != null) {
            gg.text(font, ellipsize(tooltip, width - MARGIN * 2), MARGIN, contentBottom + 8, COL_TEXT_DIM);
        } else {
            gg.text(font, "Click to toggle \u00b7 type numbers and press Enter \u00b7 changes apply instantly",
                    MARGIN, contentBottom + 8, 0xFF666666);
        }

        if (state.getServerConfig() == null) {
            gg.centeredText(font, "Waiting for server config\u2026", width / 2, (CONTENT_TOP + contentBottom) / 2, COL_TEXT_DIM);
        }
    }

    private void renderRow(GuiGraphicsExtractor gg, Row_neoforge row, int y) {
        boolean canEdit = state.canEditConfig();
        OreVeinConfig cfg = state.getServerConfig();
        // Vertically centres 8 px text in the 21 px row: (21 - 8) / 2 = 6.
        int textY = y + (ROW_H - 8) / 2;
        int rightEdge = width - MARGIN;
        int resetX = rightEdge - SMALL_BTN_W;          // unified reset slot, far right
        // Controls are laid out from the right edge. With width 400, rightEdge is 386, the reset
        // slot starts at 368 and the control at 368 - 6 - 64 = 298. handleRowClick recomputes
        // these same values.
        int controlX = resetX - 6 - CONTROL_W;          // toggle / field / [+]

        if (row instanceof Header_neoforge h) {
            gg.text(font, h.label(), MARGIN, textY, 0xFF8888BB);
            gg.fill(MARGIN, y + ROW_H - 4, rightEdge, y + ROW_H - 3, 0x404A4A6A);
        } else if (row instanceof PlayerRow_neoforge p) {
            gg.text(font, p.label(), MARGIN + 6, textY, COL_TEXT);
            boolean on = p.value().getAsBoolean();
            // Always drawn enabled, because personal toggles need no OP.
            drawToggle(gg, controlX, y, on, true);
        } else if (row instanceof OptRow_neoforge(ConfigOptions_neoforge.Option_neoforge opt)) {
            gg.text(font, opt.label(), MARGIN + 6, textY, canEdit ? COL_TEXT : COL_TEXT_DISABLED);
            if (opt.kind() == ConfigOptions_neoforge.Kind_neoforge.BOOL) {
                drawToggle(gg, controlX, y, opt.getBool(cfg), canEdit);
            } else {
                // A numeric field shows the live buffer and blinking caret only while it holds
                // focus; otherwise it shows the config's current value.
                boolean focused = ("opt:" + opt.key()).equals(focusKey);
                String text = focused ? buffer + cursor() : String.valueOf(opt.getInt(cfg));
                // Outline choice: grey without OP; while focused, red if the non-empty buffer
                // fails to parse, else cyan; otherwise the normal outline.
                int outline = !canEdit ? COL_DISABLED
                        : focused ? (parseIntOrNeg(buffer.toString()) < 0 && !buffer.isEmpty() ? COL_INVALID : COL_FOCUS)
                        : COL_OUTLINE;
                gg.fill(controlX, y + 2, controlX + CONTROL_W, y + ROW_H - 3, COL_FIELD_BG);
                outline(gg, controlX, y + 2, controlX + CONTROL_W, y + ROW_H - 3, outline);
                gg.text(font, ellipsize(text, CONTROL_W - 8), controlX + 4, textY, canEdit ? COL_TEXT : COL_TEXT_DISABLED);
            }
            // Unified reset slot - lit amber when the value differs from the default.
            boolean lit = canEdit && !opt.isDefault(cfg);
            gg.fill(resetX, y + 2, resetX + SMALL_BTN_W, y + ROW_H - 3, COL_TAB_INACTIVE);
            outline(gg, resetX, y + 2, resetX + SMALL_BTN_W, y + ROW_H - 3, lit ? COL_RESET_LIT : COL_DISABLED);
            gg.centeredText(font, "R", resetX + SMALL_BTN_W / 2, textY, lit ? COL_RESET_LIT : COL_TEXT_DISABLED);
        } else if (row instanceof ListAdd_neoforge(String listKey, String ignored)) {
            boolean focused = ("add:" + listKey).equals(focusKey);
            // The add field ends 6 px left of the "+" button, which sits in the reset column, so
            // it lines up with the option rows' right side.
            int fieldX = rightEdge - SMALL_BTN_W - 6 - ADD_FIELD_W;
            gg.text(font, "Add:", MARGIN + 6, textY, canEdit ? COL_TEXT_DIM : COL_TEXT_DISABLED);
            gg.fill(fieldX, y + 2, fieldX + ADD_FIELD_W, y + ROW_H - 3, COL_FIELD_BG);
            outline(gg, fieldX, y + 2, fieldX + ADD_FIELD_W, y + ROW_H - 3,
                    !canEdit ? COL_DISABLED : focused ? COL_FOCUS : COL_OUTLINE);
            String text = focused ? buffer + cursor() : "";
            // The placeholder hint depends on the list key prefix: the tag lists ask for a tag id,
            // the block lists for a block id.
            String hint = listKey.startsWith("tag") ? "namespace:tag" : "namespace:block_id";
            if (text.isEmpty() && !focused) {
                gg.text(font, hint, fieldX + 4, textY, 0xFF555566);
            } else {
                gg.text(font, ellipsize(text, ADD_FIELD_W - 8), fieldX + 4, textY, COL_TEXT);
            }
            int plusX = rightEdge - SMALL_BTN_W;
            gg.fill(plusX, y + 2, plusX + SMALL_BTN_W, y + ROW_H - 3, COL_TAB_INACTIVE);
            outline(gg, plusX, y + 2, plusX + SMALL_BTN_W, y + ROW_H - 3, canEdit ? COL_ON : COL_DISABLED);
            gg.centeredText(font, "+", plusX + SMALL_BTN_W / 2, textY, canEdit ? COL_ON : COL_TEXT_DISABLED);
        } else if (row instanceof ListEntry_neoforge(String ignored, String value)) {
            // Entry text is cut with an ellipsis to leave room for the remove button at the far
            // right.
            gg.text(font, ellipsize(value, width - MARGIN * 2 - 60), MARGIN + 14, textY, COL_TEXT_DIM);
            int removeX = rightEdge - SMALL_BTN_W;
            gg.fill(removeX, y + 2, removeX + SMALL_BTN_W, y + ROW_H - 3, COL_TAB_INACTIVE);
            outline(gg, removeX, y + 2, removeX + SMALL_BTN_W, y + ROW_H - 3, canEdit ? COL_OFF : COL_DISABLED);
            gg.centeredText(font, "x", removeX + SMALL_BTN_W / 2, textY, canEdit ? 0xFFFF7777 : COL_TEXT_DISABLED);
        }
    }

    private void drawToggle(GuiGraphicsExtractor gg, int x, int y, boolean on, boolean enabled) {
        // Greyed when disabled regardless of value; otherwise green for ON and red for OFF. The
        // label still shows the real state.
        int color = !enabled ? COL_DISABLED : (on ? COL_ON : COL_OFF);
        gg.fill(x, y + 2, x + CONTROL_W, y + ROW_H - 3, COL_TAB_INACTIVE);
        outline(gg, x, y + 2, x + CONTROL_W, y + ROW_H - 3, color);
        gg.centeredText(font, on ? "ON" : "OFF", x + CONTROL_W / 2, y + (ROW_H - 8) / 2,
                enabled ? color : COL_TEXT_DISABLED);
    }

    /**
     * Draws a 1 px frame inside the rectangle x1..x2 by y1..y2 as four thin fills, so the frame
     * never spills past the filled box.
     */
    private void outline(GuiGraphicsExtractor gg, int x1, int y1, int x2, int y2, int color) {
        gg.fill(x1, y1, x2, y1 + 1, color);
        gg.fill(x1, y2 - 1, x2, y2, color);
        gg.fill(x1, y1, x1 + 1, y2, color);
        gg.fill(x2 - 1, y1, x2, y2, color);
    }

    /** Caret blink for focused text fields (toggles every 500ms). */
    private String cursor() {
        // Integer division buckets time into 500 ms slots; even slots show "_" and odd slots show
        // nothing, giving a one-second blink.
        return (System.currentTimeMillis() / 500L % 2 == 0) ? "_" : "";
    }

    private String ellipsize(String text, int maxWidth) {
        // Text that already fits is returned unchanged.
        if (font.width(text) <= maxWidth) return text;
        String cut = text;
        // Drops one trailing character at a time until the text plus "…" fits. If nothing fits,
        // only "…" is returned.
        while (!cut.isEmpty() && font.width(cut + "\u2026") > maxWidth) {
            cut = cut.substring(0, cut.length() - 1);
        }
        return cut + "\u2026";
    }

    private String tooltipFor(Row_neoforge row) {
        if (row instanceof OptRow_neoforge(ConfigOptions_neoforge.Option_neoforge opt)) {
            // Integer options show their allowed range and default, and boolean options only their
            // default. Defaults are read from OreVeinConfig.DEFAULTS through the option's getter.
            String extra = opt.kind() == ConfigOptions_neoforge.Kind_neoforge.INT
                    ? " [" + opt.min() + "\u2013" + opt.max() + ", default "
                        + opt.getter().apply(OreVeinConfig.DEFAULTS) + "]"
                    : " [default " + opt.getter().apply(OreVeinConfig.DEFAULTS) + "]";
            return opt.tooltip() + extra;
        }
        if (row instanceof PlayerRow_neoforge p) return p.tooltip();
        if (row instanceof ListAdd_neoforge) return "Type an id and press Enter (or click +) to add it.";
        if (row instanceof ListEntry_neoforge) return "Click x to remove this entry.";
        return null;
    }

    // ---- input ----

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        int mx = (int) event.x();
        int my = (int) event.y();
        // Committing first means clicking anywhere (another field, a tab, the "+" button) applies
        // typed text before focus moves. Clicking "+" works this way, since the add row's handler
        // then clears the buffer.
        commitFocusedField();   // any click applies a focused field first

        // Tabs.
        String[] t = tabs();
        int tabX = MARGIN;
        for (int i = 0; i < t.length; i++) {
            int w = font.width(t[i]) + 20;
            if (mx >= tabX && mx < tabX + w && my >= TAB_Y && my < TAB_Y + TAB_H) {
                tab = i;
                focusKey = null;
                // Switching tabs drops focus; the buffer was already cleared by the commit above.
                return true;
            }
            tabX += w + 4;
        }

        // Rows.
        int contentBottom = height - BOTTOM_BAR_H;
        // Clicks on the title area or the bottom bar are consumed but do nothing.
        if (my < CONTENT_TOP || my >= contentBottom) return true;
        List<Row_neoforge> rows = buildRows();
        // Inverse of the render formula. Example: scroll 0 and a click 30 px below CONTENT_TOP
        // give index 30 / 21 = 1, the second row.
        int index = (my - CONTENT_TOP + scroll[tab]) / ROW_H;
        if (index < 0 || index >= rows.size()) return true;

        handleRowClick(rows.get(index), mx);
        return true;
    }

    private void handleRowClick(Row_neoforge row, int mx) {
        boolean canEdit = state.canEditConfig();
        OreVeinConfig cfg = state.getServerConfig();
        int rightEdge = width - MARGIN;
        int resetX = rightEdge - SMALL_BTN_W;
        int controlX = resetX - 6 - CONTROL_W;

        if (row instanceof PlayerRow_neoforge p) {
            // Personal toggles react only to clicks inside the control box and need neither OP nor
            // a loaded config.
            if (mx >= controlX && mx < controlX + CONTROL_W) p.toggle().run();
            return;
        }
        if (row instanceof OptRow_neoforge(ConfigOptions_neoforge.Option_neoforge opt)) {
            if (cfg == null) return;
            boolean onControl = mx >= controlX && mx < controlX + CONTROL_W;
            boolean onReset = mx >= resetX && mx < resetX + SMALL_BTN_W;
            // Clicks on the label area are ignored, so only the control or reset slot can trigger
            // the OP status message.
            if (!onControl && !onReset) return;
            if (!canEdit) {
                setStatus("Requires OP \u2014 server settings are read-only for you");
                return;
            }
            if (onReset) {
                // Reset sends the default's string form, and only when the value differs, so a
                // reset click on an unchanged option sends no packet.
                if (!opt.isDefault(cfg)) {
                    sendOption(opt, cfg, String.valueOf(opt.getter().apply(OreVeinConfig.DEFAULTS)));
                }
            } else if (opt.kind() == ConfigOptions_neoforge.Kind_neoforge.BOOL) {
                sendOption(opt, cfg, String.valueOf(!opt.getBool(cfg)));
            } else {
                // An integer option enters edit mode seeded with its current value; the edit is
                // applied later by commitFocusedField.
                focusKey = "opt:" + opt.key();
                buffer.setLength(0);
                buffer.append(opt.getInt(cfg));
            }
            return;
        }
        if (row instanceof ListAdd_neoforge(String listKey, String ignored)) {
            int fieldX = rightEdge - SMALL_BTN_W - 6 - ADD_FIELD_W;
            int plusX = rightEdge - SMALL_BTN_W;
            if (!canEdit) {
                // Without OP, clicks on the field or the button area set the read-only status;
                // clicks on the label do nothing.
                if (mx >= fieldX) setStatus("Requires OP \u2014 server settings are read-only for you");
                return;
            }
            if (mx >= fieldX && mx < fieldX + ADD_FIELD_W) {
                focusKey = "add:" + listKey;
                buffer.setLength(0);
            } else if (mx >= plusX && mx < plusX + SMALL_BTN_W) {
                focusKey = "add:" + listKey;
                buffer.setLength(0);
                // Empty buffer -> the click focuses the field; the hint tells you.
            }
            return;
        }
        if (row instanceof ListEntry_neoforge(String listKey, String value)) {
            int removeX = rightEdge - SMALL_BTN_W;
            // Only the small "x" slot removes an entry; the rest of the row ignores clicks.
            if (mx < removeX || mx >= removeX + SMALL_BTN_W) return;
            if (!canEdit) {
                setStatus("Requires OP \u2014 server settings are read-only for you");
                return;
            }
            // The entry is removed locally before the packet is sent, so the row disappears on the
            // next frame.
            if (cfg != null) listOf(cfg, listKey).remove(value);   // optimistic local update
            OreVeinPackets_neoforge.sendConfigListEdit(listKey, value, false);
        }
    }

    /** Applies an option locally (immediate feedback) and sends it to the server. */
    private void sendOption(ConfigOptions_neoforge.Option_neoforge opt, OreVeinConfig cfg, String value) {
        // Changes the local config first so the control shows the new value at once, then sends
        // the key and string value to the server.
        ConfigOptions_neoforge.apply(cfg, opt.key(), value);
        OreVeinPackets_neoforge.sendConfigUpdate(opt.key(), value);
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        // With no focused field, typing falls through to the default Screen handling.
        if (focusKey == null) return super.charTyped(event);
        char c = (char) event.codepoint();
        if (focusKey.startsWith("opt:")) {
            // Numeric fields accept only digits, up to 9 of them, so the largest input,
            // 999,999,999, always fits in an int and cannot overflow when parsed.
            if (c >= '0' && c <= '9' && buffer.length() < 9) buffer.append(c);
        } else {
            // Id fields keep only letters, digits and : _ / . -, lower-cased, up to 128
            // characters.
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
        if (focusKey != null) {
            switch (event.key()) {
                // Escape drops focus and the buffered text without committing, and is consumed so
                // it does not reach the base screen handling.
                case InputConstants.KEY_ESCAPE -> { focusKey = null; return true; } // cancel edit, don't close screen
                case InputConstants.KEY_RETURN, InputConstants.KEY_NUMPADENTER -> { commitFocusedField(); return true; }
                case InputConstants.KEY_BACKSPACE -> {
                    if (!buffer.isEmpty()) buffer.setLength(buffer.length() - 1);
                    return true;
                }
                // Every other key is consumed while a field has focus, so keys typed into a field
                // trigger no other key handling.
                default -> { return true; }   // swallow everything else while typing
            }
        }
        return super.keyPressed(event);
    }

    /** Applies/sends the focused text field. Invalid input leaves the value unchanged. */
    private void commitFocusedField() {
        if (focusKey == null) return;
        String key = focusKey;
        String text = buffer.toString().trim();
        // Focus and buffer are cleared before validation, so invalid or rejected input is
        // discarded instead of staying in the field.
        focusKey = null;
        buffer.setLength(0);
        OreVeinConfig cfg = state.getServerConfig();
        // An empty field commits nothing.
        if (cfg == null || text.isEmpty()) return;

        if (key.startsWith("opt:")) {
            ConfigOptions_neoforge.Option_neoforge opt = ConfigOptions_neoforge.byKey(key.substring(4));
            if (opt == null) return;
            int n = parseIntOrNeg(text);
            if (n < 0) { setStatus("Not a number: " + text); return; }
            // Out-of-range numbers are clamped instead of rejected. Example: with a range of 1–64,
            // typing 100 commits 64 and shows a status message.
            int clamped = Math.max(opt.min(), Math.min(opt.max(), n));
            if (clamped != n) setStatus("Clamped to " + clamped + " (allowed " + opt.min() + "\u2013" + opt.max() + ")");
            // A packet is sent only when the clamped value differs from the current one.
            if (clamped != opt.getInt(cfg)) sendOption(opt, cfg, String.valueOf(clamped));
        } else if (key.startsWith("add:")) {
            String listKey = key.substring(4);
            // The input must contain a colon, as in namespace:path; otherwise a status message
            // shows an example id and nothing is added.
            if (!text.contains(":")) {
                setStatus("Use a full id like minecraft:" + (listKey.startsWith("tag") ? "logs" : "stone"));
                return;
            }
            List<String> list = listOf(cfg, listKey);
            // The local list skips duplicates; the packet is sent either way.
            if (list != null && !list.contains(text)) list.add(text);   // optimistic local update
            OreVeinPackets_neoforge.sendConfigListEdit(listKey, text, true);
        }
    }

    private static int parseIntOrNeg(String s) {
        try {
            // Returns -1 only when parsing fails. A parsed negative number becomes 0, so any
            // result of 0 or more means the text parsed.
            return Math.max(Integer.parseInt(s.trim()), 0);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Maps the string keys used by rows and packets to the config's list fields. An unknown key
     * yields null.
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
        // A positive wheel value (scroll up) lowers the offset. One notch moves 2 rows, which is
        // 42 px.
        scroll[tab] -= (int) (vertical * ROW_H * 2); // 2 rows per wheel notch
        clampScroll(buildRows(), height - BOTTOM_BAR_H);
        return true;
    }

    private void clampScroll(List<Row_neoforge> rows, int contentBottom) {
        // The most the content can scroll is its total height minus the view height, never below
        // 0. Example: 10 rows (210 px) in a 150 px view give a maximum of 60.
        int maxScroll = Math.max(0, rows.size() * ROW_H - (contentBottom - CONTENT_TOP));
        scroll[tab] = Math.max(0, Math.min(maxScroll, scroll[tab]));
    }

    private void setStatus(String message) {
        status = message;
        // The message stays visible for 2.5 seconds after the last call.
        statusUntil = System.currentTimeMillis() + 2500;
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running while the screen is open, instead of pausing it
        // in singleplayer.
        return false;
    }
}
