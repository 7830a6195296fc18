/*
 * Server behaviour checks that run once per loader, each subclass supplying only the loader()
 * string. Each test acts through host commands, block breaks, ticks and aiming, plus helpers
 * inherited from HostTest. It then reads the outcome from chat with told, from the live config
 * with config(), from the saved file with configFile() and from the client with clientState.
 * Client-to-server packets are sent by naming a class and method for call.
 */
package host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** Start, player data, mining XP, death, commands and config edits over the network. */
abstract class ServerJobsTest extends HostTest {
    /**
     * Shared target block; tests that need a second block use POS.east().
     */
    static final BlockPos POS = new BlockPos(0, 64, 0);

    @Test
    void startRegistersCommandsAndWritesConfig() throws Exception {
        // Starting the host alone must have written the config file and registered both root
        // commands.
        assertTrue(Files.exists(dir.resolve("config/orevein.json")));
        assertNotNull(host.server.getCommands().getDispatcher().getRoot().getChild("orevein"));
        assertNotNull(host.server.getCommands().getDispatcher().getRoot().getChild("miningxp"));
        host.command("/orevein help");
        assertTrue(told("/orevein tag block <tag>"));
    }

    @Test
    void pickaxeBreaksGiveMiningXp() throws Exception {
        fill(Blocks.STONE, POS, POS.east());
        hold(Items.STONE_PICKAXE);
        host.breakBlock(POS);
        host.tick();
        // Clears slot 0 so the second stone is broken without the pickaxe; 1 XP and one
        // cobblestone show that only the pickaxe break counts.
        player.getInventory().setItem(0, net.minecraft.world.item.ItemStack.EMPTY);
        host.breakBlock(POS.east());
        host.tick();
        host.command("/miningxp");
        // The 500 is the default tunnel1x2UnlockXP, the same key the reload test lowers to 5.
        assertTrue(told("XP: 1/500 | Tunnel: LOCKED"));
        assertEquals(1, dropped(Items.COBBLESTONE));
    }

    @Test
    void unlockedTunnelModeShowsInMiningxp() throws Exception {
        // 600 is above the 500 threshold, so toggling tunnel_1x2 is expected to switch the mode to
        // MODE_1X2.
        host.command("/orevein setxp 600");
        toggle("tunnel_1x2");
        host.command("/miningxp");
        assertTrue(told("XP: 600/500 | Tunnel: MODE_1X2"));
    }

    @Test
    void deathLosesMiningXp() throws Exception {
        host.command("/orevein setxp 50");
        // 100 generic damage kills the player, and all 50 XP are lost, leaving 0.
        player.hurtServer(level(), level().damageSources().generic(), 100);
        assertTrue(told("Lost 50 Mining XP on death!"));
        host.command("/miningxp");
        assertTrue(told("XP: 0/500"));
    }

    @Test
    void playerDataSurvivesRestart() throws Exception {
        host.command("/orevein setxp 8000");
        toggle("item_teleport");
        toggle("custom_select_start");
        call("network.OreVeinPackets", "sendCustomSize", 2, -1, 0);
        // Everything set above must be read back after rejoin; XP above the threshold still shows
        // as 8000/500.
        rejoin(4);
        host.command("/miningxp");
        assertTrue(told("XP: 8000/500 | Tunnel: MODE_CUSTOM"));
        assertEquals(true, clientState("isItemTeleportEnabled"));
        assertEquals(false, clientState("isVeinMiningEnabled"));
        assertEquals(3, clientState("getCustomX"));
        assertEquals(2, clientState("getCustomY"));
        assertEquals(1, clientState("getCustomZ"));
    }

    @Test
    void editedFileAndReloadChangeSettings() throws Exception {
        // Each replace only matches this exact key, colon, space, value layout; if the saved file
        // differs, it is written back unchanged and the 0/5 check fails.
        Files.writeString(dir.resolve("config/orevein.json"),
                configFile().replace("\"tunnel1x2UnlockXP\": 500", "\"tunnel1x2UnlockXP\": 5")
                        .replace("\"defaultItemTeleport\": false", "\"defaultItemTeleport\": true"));
        host.command("/orevein reload");
        host.command("/miningxp");
        assertTrue(told("XP: 0/5"));
        fill(Blocks.STONE, POS, POS);
        net.minecraft.world.item.ItemStack pick = hold(Items.STONE_PICKAXE);
        host.breakBlock(POS);
        // With defaultItemTeleport on, the mined cobblestone goes into the inventory instead of
        // dropping, and the pickaxe still takes 1 damage.
        assertEquals(1, player.getInventory().countItem(Items.COBBLESTONE));
        assertEquals(0, dropped(Items.COBBLESTONE));
        assertEquals(1, pick.getDamageValue());
    }

    @Test
    void listCommandsKeepEachEntryInOneListAndSave() throws Exception {
        host.command("/orevein whitelist add \"minecraft:stone\"");
        host.command("/orevein list");
        assertTrue(told("§7- §eminecraft:stone"));
        assertTrue(config().blockWhitelist.contains("minecraft:stone"));
        // Blacklisting an entry removes it from the whitelist, and the saved file, parsed again
        // below, holds the blacklist entry.
        host.command("/orevein blacklist add minecraft:stone");
        assertFalse(config().blockWhitelist.contains("minecraft:stone"));
        assertTrue(com.jaldara.OreVeinConfig.fromJsonSnapshot(configFile()).blockBlacklist.contains("minecraft:stone"));
        host.command("/orevein tag add \"minecraft:logs\"");
        // Blocking a tag moves it from the tag whitelist to the tag blacklist.
        host.command("/orevein tag block \"minecraft:logs\"");
        assertTrue(config().tagBlacklist.contains("minecraft:logs") && config().tagWhitelist.isEmpty());
        host.command("/orevein whitelist remove minecraft:dirt");
        assertTrue(told("minecraft:dirt was not in whitelist"));
    }

    @Test
    void lookAtCommandsUseTheAimedBlock() throws Exception {
        host.command("/orevein check");
        assertTrue(told("Look at a block to check it"));
        fill(Blocks.IRON_ORE, POS, POS);
        host.lookAt(POS, Direction.UP);
        host.command("/orevein check");
        assertTrue(told("minecraft:iron_ore§a CAN be vein-mined"));
        // remove puts the aimed block on the blacklist, so the next check reports that it cannot
        // be vein-mined.
        host.command("/orevein remove");
        host.command("/orevein check");
        assertTrue(told("minecraft:iron_ore§c CANNOT be vein-mined"));
        assertTrue(told("(in blacklist)"));
    }

    @Test
    void operatorOnlyCommandsRefuseOthers() throws Exception {
        // The player comes back without operator rights, so each command below must be refused and
        // the whitelist must stay empty.
        rejoin(0);
        host.command("/orevein setxp 100");
        host.command("/orevein reload");
        host.command("/orevein whitelist add minecraft:stone");
        assertTrue(told("You need OP permissions to set XP"));
        assertTrue(told("You need OP permissions to reload config"));
        assertTrue(told("You need OP permissions to edit the whitelist"));
        assertTrue(config().blockWhitelist.isEmpty());
        // The negative XP fails argument parsing against the minimum of 0 before the command runs,
        // so XP stays 0.
        host.command("/orevein setxp -5");
        assertTrue(told("Integer must not be less than 0"));
        host.command("/miningxp");
        assertTrue(told("XP: 0/500"));
    }

    @Test
    void verifyReportsTheChecks() {
        host.command("/orevein verify");
        assertTrue(told("Config loaded: §aYES"));
        assertTrue(told("Player data manager running: §aYES"));
        assertTrue(told("Integrity check: §aPASS"));
    }

    @Test
    void operatorConfigEditIsClampedSavedAndSentToClients() throws Exception {
        // 9999 is above the limit, so the stored, saved and client-side values are all clamped to
        // 4096.
        option("maxVeinSizeOres", "9999");
        assertEquals(4096, config().maxVeinSizeOres);
        assertTrue(configFile().contains("\"maxVeinSizeOres\": 4096"));
        assertEquals(4096, ((com.jaldara.OreVeinConfig) clientState("getServerConfig")).maxVeinSizeOres);
        option("enforceToolTiers", "TRUE");
        assertTrue(config().enforceToolTiers);
        // The padded entry is trimmed before it is stored: blacklisting the plain minecraft:stone
        // next empties the whitelist.
        call("network.OreVeinPackets", "sendConfigListEdit", "blockWhitelist", " minecraft:stone ", true);
        call("network.OreVeinPackets", "sendConfigListEdit", "blockBlacklist", "minecraft:stone", true);
        assertTrue(config().blockWhitelist.isEmpty());
        assertTrue(config().blockBlacklist.contains("minecraft:stone"));
    }

    @Test
    void nonOperatorConfigEditIsRefused() throws Exception {
        rejoin(0);
        // Both edits are refused: maxVeinSizeOres stays at 64, the whitelist stays empty and the
        // client is told it cannot edit.
        option("maxVeinSizeOres", "7");
        call("network.OreVeinPackets", "sendConfigListEdit", "blockWhitelist", "minecraft:stone", true);
        assertTrue(told("Editing the config requires OP"));
        assertEquals(64, config().maxVeinSizeOres);
        assertTrue(config().blockWhitelist.isEmpty());
        assertEquals(false, clientState("canEditConfig"));
    }
}
