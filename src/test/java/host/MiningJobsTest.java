/*
 * Server-side tests of the mining features. Each test builds blocks with fill, puts a tool in
 * hotbar slot 0, breaks or uses a block through the host, then counts blocks, drops, orbs or
 * inventory items. Vein work is paced over ticks, so tests either tick until a condition holds or
 * tick a fixed 20 times to show nothing more changed. XP unlocks are set with /orevein setxp, and
 * features are switched with toggle packets or option edits, the same paths the client uses.
 */
package host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.WallTorchBlock;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

/** Vein mining, auto-collect, tunnels, mode toggles, torches, mass till and vein harvest. */
abstract class MiningJobsTest extends HostTest {
    /**
     * The first two ores share a face. The next two steps are diagonal, (1,1,1) and then (1,1,0),
     * and the last step shares a face again. So mining all five shows the vein search reaches edge
     * and corner neighbours.
     */
    static final List<BlockPos> VEIN = List.of(new BlockPos(10, 64, 0), new BlockPos(11, 64, 0),
            new BlockPos(12, 65, 1), new BlockPos(13, 66, 1), new BlockPos(13, 66, 2));

    void vein(Block ore) {
        for (BlockPos p : VEIN) fill(ore, p, p);
    }

    /**
     * Counts how many VEIN positions still hold the block; this is the progress measure while a
     * vein is mined over time.
     */
    int left(Block block) {
        return (int) VEIN.stream().filter(p -> at(p) == block).count();
    }

    /**
     * Turns off vanilla mining speed and sets both delays to 0, so a vein finishes within a few
     * ticks.
     */
    void fastVeins() throws Exception {
        option("vanillaMiningSpeed", "false");
        option("minDelayMs", "0");
        option("maxDelayMs", "0");
    }

    /**
     * Both corners are inclusive, so a 3×3×1 box counts 9 positions.
     */
    int count(Block block, BlockPos from, BlockPos to) {
        int n = 0;
        for (BlockPos p : BlockPos.betweenClosed(from, to)) if (at(p) == block) n++;
        return n;
    }

    @Test
    void sneakBreakMinesTheConnectedVein() throws Exception {
        // All 5 ores go from one sneaking break, and with auto-collect still off, 5 raw iron lie
        // on the ground.
        fastVeins();
        vein(Blocks.IRON_ORE);
        hold(Items.STONE_PICKAXE);
        player.setShiftKeyDown(true);
        host.breakBlock(VEIN.get(0));
        assertTrue(tickUntil(() -> left(Blocks.IRON_ORE) == 0));
        assertEquals(5, dropped(Items.RAW_IRON));
    }

    @Test
    void veinStopsAtItsKindsMaximumAndAutoCollects() throws Exception {
        fastVeins();
        // With a maximum of 3, the struck ore and two more go and 2 of the 5 remain. The 20 extra
        // ticks show it stops there, and the 3 drops land in the inventory because item_teleport
        // was toggled on.
        option("maxVeinSizeOres", "3");
        toggle("item_teleport");
        vein(Blocks.IRON_ORE);
        hold(Items.STONE_PICKAXE);
        player.setShiftKeyDown(true);
        host.breakBlock(VEIN.get(0));
        assertTrue(tickUntil(() -> left(Blocks.IRON_ORE) == 2));
        for (int i = 0; i < 20; i++) host.tick();
        assertEquals(2, left(Blocks.IRON_ORE));
        assertEquals(3, player.getInventory().countItem(Items.RAW_IRON));
    }

    /**
     * Counts experience orbs anywhere in the level.
     */
    int orbs() {
        return level().getEntitiesOfClass(ExperienceOrb.class, new AABB(-1e6, -1e6, -1e6, 1e6, 1e6, 1e6)).size();
    }

    @Test
    void autoCollectKeepsOreExperienceAndATooWeakToolGetsNoDrops() throws Exception {
        // With auto-collect on, the 5 diamonds go to the inventory, but 5 experience orbs still
        // spawn in the world.
        fastVeins();
        toggle("item_teleport");
        vein(Blocks.DIAMOND_ORE);
        hold(Items.DIAMOND_PICKAXE);
        player.setShiftKeyDown(true);
        host.breakBlock(VEIN.get(0));
        assertTrue(tickUntil(() -> left(Blocks.DIAMOND_ORE) == 0));
        assertEquals(5, player.getInventory().countItem(Items.DIAMOND));
        assertEquals(5, orbs());
        vein(Blocks.IRON_ORE);
        // With the wooden pickaxe the whole iron vein is still removed, yet no raw iron reaches
        // the inventory.
        hold(Items.WOODEN_PICKAXE);
        host.breakBlock(VEIN.get(0));
        assertTrue(tickUntil(() -> left(Blocks.IRON_ORE) == 0));
        assertEquals(0, player.getInventory().countItem(Items.RAW_IRON));
    }

    @Test
    void toolTiersAndBlacklistDecideWhatIsVeinMined() throws Exception {
        fastVeins();
        vein(Blocks.DIAMOND_ORE);
        hold(Items.IRON_PICKAXE);
        player.setShiftKeyDown(true);
        host.breakBlock(VEIN.get(0));
        for (int i = 0; i < 20; i++) host.tick();
        // With tool tiers enforced, the iron pickaxe breaks only the struck diamond ore (5 → 4).
        // After the option is turned off, the next sneaking break clears the rest.
        assertEquals(4, left(Blocks.DIAMOND_ORE));
        option("enforceToolTiers", "false");
        host.breakBlock(VEIN.get(1));
        assertTrue(tickUntil(() -> left(Blocks.DIAMOND_ORE) == 0));
        vein(Blocks.IRON_ORE);
        // A blacklisted ore breaks alone, without its vein, so 4 of 5 remain.
        host.command("/orevein blacklist add minecraft:iron_ore");
        host.breakBlock(VEIN.get(0));
        for (int i = 0; i < 20; i++) host.tick();
        assertEquals(4, left(Blocks.IRON_ORE));
    }

    @Test
    void veinStopsWhenToggledOffOrAtTheDurabilityFloor() throws Exception {
        // With a 300 ms minimum delay the vein is still in progress after one tick. Toggling vein
        // mining off then stops it, and after 500 ms and 20 ticks only the struck ore is gone.
        option("vanillaMiningSpeed", "false");
        option("minDelayMs", "300");
        vein(Blocks.IRON_ORE);
        hold(Items.STONE_PICKAXE);
        player.setShiftKeyDown(true);
        host.breakBlock(VEIN.get(0));
        host.tick();
        toggle("vein_mining");
        Thread.sleep(500);
        for (int i = 0; i < 20; i++) host.tick();
        assertEquals(4, left(Blocks.IRON_ORE));
        toggle("vein_mining");
        fastVeins();
        // With damage set 11 below 131, the next break leaves 3 ores: only the struck block goes,
        // and the vein does not continue.
        hold(Items.STONE_PICKAXE).setDamageValue(131 - 10 - 1);
        host.breakBlock(VEIN.get(1));
        for (int i = 0; i < 20; i++) host.tick();
        assertEquals(3, left(Blocks.IRON_ORE));
    }

    @Test
    void tunnel3x3ClearsAroundTheBlockAndLeavesUnsafeOnes() throws Exception {
        // This builds a 5×5 stone wall in the plane z=-3 and places sand, gravel, a log, a chest
        // and water inside its central 3×3. All of these are expected to survive the tunnel.
        BlockPos c = new BlockPos(0, 64, -3);
        fill(Blocks.STONE, c.offset(-2, -2, 0), c.offset(2, 2, 0));
        fill(Blocks.SAND, c.offset(-1, 1, 0), c.offset(-1, 1, 0));
        fill(Blocks.GRAVEL, c.offset(0, 1, 0), c.offset(0, 1, 0));
        fill(Blocks.OAK_LOG, c.offset(1, 1, 0), c.offset(1, 1, 0));
        fill(Blocks.CHEST, c.offset(-1, 0, 0), c.offset(-1, 0, 0));
        fill(Blocks.WATER, c.offset(1, -1, 0), c.offset(1, -1, 0));
        fill(Blocks.DIAMOND_ORE, c.offset(0, -1, 0), c.offset(0, -1, 0));
        host.command("/orevein setxp 2000");
        toggle("tunnel_3x3");
        hold(Items.NETHERITE_PICKAXE);
        // Yaw 180 with pitch 0 makes the tunnel the x–y plane of the wall. Of its 9 cells only 4
        // become air: the struck stone, the diamond ore and the two other stones.
        player.setRot(180, 0);
        host.breakBlock(c);
        host.tick();
        assertEquals(4, count(Blocks.AIR, c.offset(-1, -1, 0), c.offset(1, 1, 0)));
        assertEquals(List.of(Blocks.SAND, Blocks.GRAVEL, Blocks.OAK_LOG, Blocks.CHEST, Blocks.WATER),
                List.of(at(c.offset(-1, 1, 0)), at(c.offset(0, 1, 0)), at(c.offset(1, 1, 0)), at(c.offset(-1, 0, 0)), at(c.offset(1, -1, 0))));
        // The 16 stones of the outer ring are untouched, so the tunnel is exactly 3×3.
        assertEquals(16, count(Blocks.STONE, c.offset(-2, -2, 0), c.offset(2, 2, 0)));
        // Exactly one orb spawns, matching the one diamond ore that was cleared.
        assertEquals(1, orbs());
        // Looking down, the tunnel is the 3x3 floor plane around the block.
        fill(Blocks.STONE, new BlockPos(-1, 60, -1), new BlockPos(1, 60, 1));
        player.setRot(0, 90);
        host.breakBlock(new BlockPos(0, 60, 0));
        host.tick();
        assertEquals(9, count(Blocks.AIR, new BlockPos(-1, 60, -1), new BlockPos(1, 60, 1)));
    }

    @Test
    void tunnel5x5And1x2Shapes() throws Exception {
        // This builds a 7×7 stone wall in the plane x=3. At yaw 270 the 5×5 tunnel is not centred
        // on the struck block: it spans one below to three above it and z −2..2, leaving 49 − 25 =
        // 24 stones.
        BlockPos c = new BlockPos(3, 64, 0);
        fill(Blocks.STONE, c.offset(0, -2, -3), c.offset(0, 4, 3));
        host.command("/orevein setxp 5000");
        toggle("tunnel_5x5");
        hold(Items.NETHERITE_PICKAXE);
        player.setRot(270, 0);
        host.breakBlock(c);
        host.tick();
        assertEquals(25, count(Blocks.AIR, c.offset(0, -1, -2), c.offset(0, 3, 2)));
        assertEquals(7 * 7 - 25, count(Blocks.STONE, c.offset(0, -2, -3), c.offset(0, 4, 3)));
        // Switching to 1x2 and breaking y=65 clears it and the block below, while the block above
        // stays.
        toggle("tunnel_1x2");
        fill(Blocks.STONE, new BlockPos(5, 64, 5), new BlockPos(5, 66, 5));
        host.breakBlock(new BlockPos(5, 65, 5));
        host.tick();
        assertEquals(List.of(Blocks.AIR, Blocks.AIR, Blocks.STONE),
                List.of(at(new BlockPos(5, 64, 5)), at(new BlockPos(5, 65, 5)), at(new BlockPos(5, 66, 5))));
    }

    @Test
    void customTunnelClearsTheSelectedBoxAndTheFloorStopsTunnels() throws Exception {
        // This fills 5×5×4 = 100 stones, sets 8000 XP and starts a selection before the size is
        // sent. The break clears the 3×2×2 = 12 blocks of x −1..1, y −1..0, z −1..0 around c,
        // leaving 88 stones.
        BlockPos c = new BlockPos(0, 64, -3);
        fill(Blocks.STONE, c.offset(-2, -2, -3), c.offset(2, 2, 0));
        host.command("/orevein setxp 8000");
        toggle("custom_select_start");
        call("network.OreVeinPackets", "sendCustomSize", 2, 1, -1);
        hold(Items.NETHERITE_PICKAXE);
        player.setRot(180, 0);
        host.breakBlock(c);
        host.tick();
        assertEquals(12, count(Blocks.AIR, c.offset(-1, -1, -1), c.offset(1, 0, 0)));
        assertEquals(5 * 5 * 4 - 12, count(Blocks.STONE, c.offset(-2, -2, -3), c.offset(2, 2, 0)));
        // With damage 11 below 2031, one more use raises the damage by exactly one and the tunnel
        // stops after the struck block. That gives 12 + 1 = 13 air blocks in the whole fill.
        ItemStack pick = hold(Items.NETHERITE_PICKAXE);
        pick.setDamageValue(2031 - 10 - 1);
        host.breakBlock(c.offset(0, 0, -2));
        host.tick();
        assertEquals(2031 - 10, pick.getDamageValue());
        assertEquals(13, count(Blocks.AIR, c.offset(-2, -2, -3), c.offset(2, 2, 0)));
    }

    @Test
    void modeTogglesFollowTheUnlocksAndSelectionRules() throws Exception {
        // With 0 XP the toggle is refused with the 2000 requirement. At 2000 it turns on and
        // switches vein mining off, so the two modes exclude each other.
        toggle("tunnel_3x3");
        assertTrue(told("3×3 Tunnel requires 2000 XP (have 0)"));
        host.command("/orevein setxp 2000");
        toggle("tunnel_3x3");
        host.command("/miningxp");
        assertTrue(told("Tunnel: MODE_3X3"));
        assertEquals(false, clientState("isVeinMiningEnabled"));
        fill(Blocks.STONE, new BlockPos(0, 64, 0), new BlockPos(0, 64, 0));
        // In 3x3 mode an iron pickaxe only gets a message naming the Netherite Pickaxe
        // requirement.
        hold(Items.IRON_PICKAXE);
        host.breakBlock(new BlockPos(0, 64, 0));
        host.tick();
        assertTrue(told("3×3 Tunnel requires a Netherite Pickaxe and 2000 XP to use"));
        // A second 3x3 toggle turns the tunnel off again.
        toggle("tunnel_3x3");
        clearMessages();
        host.command("/miningxp");
        assertTrue(told("Tunnel: OFF"));
        // With enable5x5Tunnel false, a 5x5 toggle at 5000 XP leaves the tunnel off, and custom
        // selection still asks for 7500.
        option("enable5x5Tunnel", "false");
        host.command("/orevein setxp 5000");
        toggle("tunnel_5x5");
        toggle("custom_select_start");
        assertTrue(told("Custom Size requires 7500 XP (have 5000)"));
        host.command("/miningxp");
        assertTrue(told("Tunnel: OFF"));
        host.command("/orevein setxp 7500");
        toggle("custom_select_start");
        assertTrue(told("Left-click a block to set corner A"));
        fill(Blocks.STONE, new BlockPos(0, 64, 0), new BlockPos(0, 64, 0));
        // While corners are being selected, breakBlock returns false, so the break does not go
        // through.
        assertFalse(host.breakBlock(new BlockPos(0, 64, 0)));
        toggle("custom_select_cancel");
        assertTrue(told("Selection cancelled"));
        // A size sent after the selection was cancelled gives no saved message; the reset reports
        // 1×1×1.
        call("network.OreVeinPackets", "sendCustomSize", 4, 4, 4);
        toggle("custom_reset");
        assertTrue(told("Custom size reset to 1×1×1"));
        assertFalse(told("saved and active"));
    }

    @Test
    void netheritePickaxeRightClickPlacesATorch() throws Exception {
        // A netherite pickaxe places torches taken from slot 5. One goes on top of stone, and one
        // on a side as a wall torch facing away from that side; none goes on the underside. On a
        // chest a torch is placed only while sneaking. These three placements use all 3 torches,
        // so the last attempt fails and leaves air.
        BlockPos stone = new BlockPos(0, 64, 0);
        BlockPos chest = new BlockPos(4, 64, 0);
        fill(Blocks.STONE, stone, stone);
        fill(Blocks.CHEST, chest, chest);
        hold(Items.NETHERITE_PICKAXE);
        player.getInventory().setItem(5, new ItemStack(Items.TORCH, 3));
        assertTrue(host.useBlock(stone, Direction.UP));
        assertEquals(Blocks.TORCH, at(stone.above()));
        assertTrue(host.useBlock(stone, Direction.NORTH));
        assertEquals(Direction.NORTH, level().getBlockState(stone.north()).getValue(WallTorchBlock.FACING));
        assertFalse(host.useBlock(stone, Direction.DOWN));
        assertFalse(host.useBlock(chest, Direction.UP));
        player.setShiftKeyDown(true);
        assertTrue(host.useBlock(chest, Direction.UP));
        assertEquals(0, player.getInventory().countItem(Items.TORCH));
        assertFalse(host.useBlock(stone, Direction.SOUTH));
        assertEquals(Blocks.AIR, at(stone.south()));
    }

    @Test
    void sneakRightClickWithNetheriteHoeTillsTheArea() throws Exception {
        // Sneak-using a netherite hoe tills the 3×3 around the clicked grass: 9 farmland for 9
        // points of damage.
        BlockPos c = new BlockPos(0, 63, 0);
        fill(Blocks.GRASS_BLOCK, c.offset(-3, 0, -3), c.offset(3, 0, 3));
        fill(Blocks.TORCH, c.offset(2, 1, 2), c.offset(2, 1, 2));
        ItemStack hoe = hold(Items.NETHERITE_HOE);
        player.setShiftKeyDown(true);
        assertTrue(host.useBlock(c, Direction.UP));
        assertEquals(9, count(Blocks.FARMLAND, c.offset(-3, 0, -3), c.offset(3, 0, 3)));
        assertEquals(9, hoe.getDamageValue());
        host.command("/orevein setxp 5000");
        // In 5x5 mode the 25 cells give 23 farmland: coarse dirt becomes plain dirt, and the grass
        // under the torch stays.
        toggle("tunnel_5x5");
        fill(Blocks.GRASS_BLOCK, c.offset(-3, 0, -3), c.offset(3, 0, 3));
        fill(Blocks.COARSE_DIRT, c.offset(-2, 0, -2), c.offset(-2, 0, -2));
        host.useBlock(c, Direction.UP);
        assertEquals(23, count(Blocks.FARMLAND, c.offset(-3, 0, -3), c.offset(3, 0, 3)));
        assertEquals(Blocks.DIRT, at(c.offset(-2, 0, -2)));
        assertEquals(Blocks.GRASS_BLOCK, at(c.offset(2, 0, 2)));
        host.command("/orevein setxp 7500");
        toggle("custom_select_start");
        // The custom size sent here tills 15 cells of dirt, one fewer than a 4×4 square.
        call("network.OreVeinPackets", "sendCustomSize", 3, 0, -1);
        fill(Blocks.DIRT, c.offset(-3, 0, -3), c.offset(3, 0, 3));
        host.useBlock(c, Direction.UP);
        assertEquals(4 * 4 - 1, count(Blocks.FARMLAND, c.offset(-3, 0, -3), c.offset(3, 0, 3)));
        // With enableMassTill off, the sneaking use returns false.
        option("enableMassTill", "false");
        fill(Blocks.GRASS_BLOCK, c.offset(-3, 0, -3), c.offset(3, 0, 3));
        assertFalse(host.useBlock(c, Direction.UP));
    }

    @Test
    void sneakBreakingARipeCropWithAHoeHarvestsAndReplantsThePatch() throws Exception {
        // This builds ripe wheat (age 7) over a 3×3 of farmland. A sneaking break with an iron hoe
        // returns false; instead every crop in the patch is reset to age 0, and 9 wheat and 9
        // seeds drop.
        BlockPos c = new BlockPos(0, 64, 0);
        CropBlock wheat = (CropBlock) Blocks.WHEAT;
        fill(Blocks.FARMLAND, c.offset(-1, -1, -1), c.offset(1, -1, 1));
        for (BlockPos p : BlockPos.betweenClosed(c.offset(-1, 0, -1), c.offset(1, 0, 1))) level().setBlock(p, wheat.getStateForAge(7), 3);
        hold(Items.IRON_HOE);
        player.setShiftKeyDown(true);
        assertFalse(host.breakBlock(c));
        for (BlockPos p : BlockPos.betweenClosed(c.offset(-1, 0, -1), c.offset(1, 0, 1))) assertEquals(wheat.getStateForAge(0), level().getBlockState(p));
        assertEquals(9, dropped(Items.WHEAT));
        assertEquals(9, dropped(Items.WHEAT_SEEDS));
        // An unripe crop breaks normally.
        assertTrue(host.breakBlock(c));
        assertEquals(Blocks.AIR, at(c));
        // With enableVeinHarvest off, a ripe crop breaks as a normal block, leaving 8 of the 9
        // wheat.
        option("enableVeinHarvest", "false");
        level().setBlock(c, wheat.getStateForAge(7), 3);
        assertTrue(host.breakBlock(c));
        assertEquals(8, count(Blocks.WHEAT, c.offset(-1, 0, -1), c.offset(1, 0, 1)));
    }
}
