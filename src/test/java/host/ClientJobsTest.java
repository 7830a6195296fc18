/*
 * Client-side tests that press keys, tick the host and draw the open screen into a
 * GuiGraphicsExtractor. They click on drawn text and then check client state, messages and the
 * server config. Screens are found by simple class name plus the loader suffix, so the same
 * assertions cover both twins. Each test starts as a level-4 operator with the default config;
 * rejoin(0) drops that level for the read-only cases.
 */
package host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

import org.junit.jupiter.api.Test;

/** The client: join sync, the radial menu, the custom-size selection and the config screen. */
abstract class ClientJobsTest extends HostTest {
    static final int LEFT_ALT = 342;

    /**
     * Returns null when no screen is open, which is how the tests check that the menu or config
     * screen has closed.
     */
    String screenName() {
        return host.client.screen == null ? null : host.client.screen.getClass().getSimpleName();
    }

    /**
     * Callers look at the screen right after this, so the key press is followed by one client
     * tick.
     */
    void openMenu() throws Exception {
        host.pressKey(LEFT_ALT);
        host.tick();
    }

    void openConfigScreen() throws Exception {
        // The screen is built by reflection from the loader-specific class name, so it needs a
        // no-argument constructor.
        host.client.setScreenAndShow((Screen) Class.forName("com.jaldara.screen.ConfigScreen_" + loader())
                .getDeclaredConstructor().newInstance());
    }

    void type(String text) {
        // Each character goes to the open screen as its own CharacterEvent; with no screen open
        // this throws.
        for (char c : text.toCharArray()) host.client.screen.charTyped(new CharacterEvent(c, 0));
    }

    void key(int key) {
        host.client.screen.keyPressed(new KeyEvent(key, 0, 0));
    }

    boolean shows(String text) {
        // Matches whole drawn strings only, so part of a longer label does not count.
        return render().texts().contains(text);
    }

    @Test
    void joinSendsThePlayersStateAndTheServerConfig() throws Exception {
        // XP set on the server must reach the client on join, together with the server config.
        // Rejoining at permission level 0 makes canEditConfig false.
        host.command("/orevein setxp 1234");
        rejoin(0);
        assertEquals(1234, clientState("getXP"));
        assertEquals(64, ((com.jaldara.OreVeinConfig) clientState("getServerConfig")).maxVeinSizeOres);
        assertEquals(false, clientState("canEditConfig"));
    }

    @Test
    void holdingLeftAltOpensTheMenuAndReleasingClosesIt() throws Exception {
        openMenu();
        assertEquals("CircularMenuScreen_" + loader(), screenName());
        assertFalse(host.client.screen.isPauseScreen());
        host.releaseKey(LEFT_ALT);
        Thread.sleep(120);
        host.tick();
        assertNull(screenName());
        // The menu can be opened again after a close; the PNG written under target is only for
        // looking at the drawn menu.
        openMenu();
        assertEquals("CircularMenuScreen_" + loader(), screenName());
        Files.createDirectories(Path.of("target"));
        render().writePng(Path.of("target", "menu-" + loader() + ".png"), 480, 270);
    }

    @Test
    void menuSegmentsSendTogglesAndShowLocksAndTheMode() throws Exception {
        // With 2000 XP the 3x3 segment is usable while the 5x5 one shows its 5000 XP lock.
        // Clicking the locked segment gets a refusal that quotes the player's current XP.
        host.command("/orevein setxp 2000");
        openMenu();
        assertTrue(shows("Locked: 5000 XP"));
        click(null, "3x3 Tunnel");
        host.command("/miningxp");
        assertTrue(told("Tunnel: MODE_3X3"));
        // The filled dot before a label marks the active tunnel mode.
        assertTrue(shows("● 3x3 Tunnel"));
        click(null, "5x5 Tunnel");
        assertTrue(told("5×5 Tunnel requires 5000 XP (have 2000)"));
        click(null, "Auto-Collect");
        assertEquals(true, clientState("isItemTeleportEnabled"));
        // Once the Config segment has replaced the menu with the config screen, releasing the menu
        // key no longer closes anything.
        click(null, "Config");
        assertEquals("ConfigScreen_" + loader(), screenName());
        host.releaseKey(LEFT_ALT);
        Thread.sleep(120);
        host.tick();
        assertEquals("ConfigScreen_" + loader(), screenName());
    }

    @Test
    void cornerClicksSelectTheCustomSize() throws Exception {
        // 7500 XP is the custom-size unlock, the same figure quoted in the mining toggle tests.
        host.command("/orevein setxp 7500");
        openMenu();
        click(null, "Select Size");
        assertTrue(shows("Cancel Selection"));
        BlockPos a = new BlockPos(0, 64, 0);
        BlockPos b = a.offset(2, 0, 0);
        // A right click before any corner is set still returns true but only produces a hint.
        assertTrue(host.clientRightClick(b, Direction.UP));
        assertTrue(told("Left-click a block for corner A first"));
        assertTrue(host.clientLeftClick(a, Direction.UP));
        // After corner A, looking at b makes the client draw one preview box per tick. From x=0 to
        // x=2 the box is 3 blocks wide, because both end blocks are included.
        host.lookAt(b, Direction.UP);
        host.tick();
        assertEquals(1, host.client.perTickGizmos.size());
        assertEquals(3.0, host.client.perTickGizmos.get(0).box().maxX() - host.client.perTickGizmos.get(0).box().minX());
        // The right click on b sets corner B, saves the 3×1×1 size and switches to custom mode.
        // After that the preview is gone and left clicks are no longer taken by the selection.
        assertTrue(host.clientRightClick(b, Direction.UP));
        assertTrue(told("Custom size 3×1×1 saved and active"));
        host.command("/miningxp");
        assertTrue(told("Tunnel: MODE_CUSTOM"));
        host.tick();
        assertTrue(host.client.perTickGizmos.isEmpty());
        assertFalse(host.clientLeftClick(a, Direction.UP));
    }

    @Test
    void configScreenEditsOptionsAndListsForOperators() throws Exception {
        openConfigScreen();
        assertTrue(render().texts().containsAll(java.util.List.of("Your Toggles", "Vein Mining", "Server Settings", "Enforce Tool Tiers")));
        Files.createDirectories(Path.of("target"));
        render().writePng(Path.of("target", "config-" + loader() + ".png"), 480, 270);
        // The ON button on the Enforce Tool Tiers row flips the option off on the server and
        // writes it to the file at once.
        click("Enforce Tool Tiers", "ON");
        assertFalse(config().enforceToolTiers);
        assertTrue(configFile().contains("\"enforceToolTiers\": false"));
        // Vein Mining is a per-player toggle, so it changes client state rather than the config.
        click("Vein Mining", "ON");
        assertEquals(false, clientState("isVeinMiningEnabled"));
        // Clicking the value 64 opens its editor. 99999 is above the allowed 1–4096, so the
        // committed value is clamped to 4096 and the screen says so; the R button on the same row
        // restores 64.
        click("Max Vein: Ores", "64");
        key(259);
        key(259);
        type("99999");
        key(257);
        assertEquals(4096, config().maxVeinSizeOres);
        assertTrue(shows("Clamped to 4096 (allowed 1–4096)"));
        click("Max Vein: Ores", "R");
        assertEquals(64, config().maxVeinSizeOres);
        click(null, "Lists");
        // A bare id without a namespace is refused. A mixed-case full id is stored in lower case,
        // and the list header shows the entry count.
        click(null, "namespace:block_id");
        type("stone");
        key(257);
        assertTrue(shows("Use a full id like minecraft:stone"));
        click(null, "namespace:block_id");
        type("Minecraft:Stone");
        key(257);
        assertTrue(config().blockWhitelist.contains("minecraft:stone"));
        assertTrue(shows("Block Whitelist (1)"));
        // The x button on the entry's own row removes it.
        click("minecraft:stone", "x");
        assertTrue(config().blockWhitelist.isEmpty());
        // The menu key does not replace an open screen.
        openMenu();
        assertEquals("ConfigScreen_" + loader(), screenName());
        // This key closes the config screen without opening anything else.
        key(256);
        assertNull(screenName());
    }

    @Test
    void configScreenIsReadOnlyWithoutOperator() throws Exception {
        // At level 0 every server setting is read-only: the click leaves enforceToolTiers on and
        // shows a warning. The player's own Auto-Collect toggle still switches from OFF to on.
        rejoin(0);
        openConfigScreen();
        assertTrue(shows("Server Settings — read-only (requires OP)"));
        click("Enforce Tool Tiers", "ON");
        assertTrue(config().enforceToolTiers);
        assertTrue(shows("Requires OP — server settings are read-only for you"));
        click("Auto-Collect", "OFF");
        assertEquals(true, clientState("isItemTeleportEnabled"));
    }
}
