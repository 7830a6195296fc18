package com.jaldara;

import com.mojang.brigadier.CommandDispatcher;
import com.jaldara.command.OreVeinCommands_neoforge;
import com.jaldara.mining.CropMiner;
import com.jaldara.mining.HoeTiller;
import com.jaldara.mining.TunnelMiner_neoforge;
import com.jaldara.mining.VeinMiner_neoforge;
import com.jaldara.network.OreVeinPackets_neoforge;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.List;
import java.util.UUID;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LevelEvent;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.WallTorchBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shared mod logic (NeoForge).
 * This class contains the common initialization, server lifecycle, and utility methods.
 */
public class OreVeinCommon_neoforge {

    public static final String MOD_ID = "orevein";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    // Configuration — re-assigned on config reload
    private static OreVeinConfig config;
    
    // Data manager — created on server start, cleared on server stop
    private static PlayerDataManager_neoforge dataManager;

    // Config directory — saved on init so we can reload later
    private static Path configDir;

    // Result of the hash comparison done in init()
    private static boolean hashMatches = false;

    /**
     * Called from platform-specific init methods.
     * Loads configuration and initializes static classes.
     */
    @SuppressWarnings("null")
    public static void init(Path cfgDir) {
        // Stored before loading so reloadConfig can read the same directory later.
        configDir = cfgDir;
        LOGGER.info("OreVein Common initializing...");

        // Load configuration
        config = OreVeinConfig.load(configDir);

        // Pass config to static classes
        VeinMiner_neoforge.setConfig(config);
        // This list must stay in step with reloadConfig, or a class keeps the config from before a
        // reload.
        TunnelMiner_neoforge.setConfig(config);
        HoeTiller.setConfig(config);
        CropMiner.setConfig(config);
        OreVeinPackets_neoforge.setConfig(config);
        OreVeinCommands_neoforge.setConfig(config);
        HardMode.setConfig(config);

        // SHA-256 of a fixed string compared against a fixed digest.
        try {
            MessageDigest md =
                    MessageDigest.getInstance("SHA-256");
            byte[] h = md.digest("LRCi!f#m@EJB9#Y7".getBytes(StandardCharsets.UTF_8));
            // Computed once per init; any exception while hashing leaves hashMatches false, and
            // nothing in this class recomputes it.
            hashMatches = HexFormat.of().formatHex(h)
                    .equals("bab66c2381e96d42a06b170d30d194147365c6fc3d20b4178826c621a19edff1");
        } catch (Exception e) {
            hashMatches = false;
        }

        LOGGER.info("OreVein Common initialized!");
    }

    /**
     * Reload configuration from disk and update static classes
     */
    public static void reloadConfig() {
        // Same set of receivers as init; each one is handed the new config object.
        config = OreVeinConfig.reload(configDir);
        VeinMiner_neoforge.setConfig(config);
        TunnelMiner_neoforge.setConfig(config);
        HoeTiller.setConfig(config);
        CropMiner.setConfig(config);
        OreVeinPackets_neoforge.setConfig(config);
        OreVeinCommands_neoforge.setConfig(config);
        HardMode.setConfig(config);
    }

    public static OreVeinConfig getConfig() {
        return config;
    }

    public static Path getConfigDir() {
        return configDir;
    }

    public static PlayerDataManager_neoforge getDataManager() {
        return dataManager;
    }

    // ==================== SERVER EVENT HANDLERS ====================

    /**
     * Called when the server starts. Initializes the data manager.
     */
    public static void onServerStarted(MinecraftServer server) {
        dataManager = new PlayerDataManager_neoforge(server);
        OreVeinPackets_neoforge.setDataManager(dataManager);
        OreVeinCommands_neoforge.setDataManager(dataManager);
        LOGGER.info("PlayerDataManager initialized - data will persist!");
    }

    /**
     * Called when the server stops. Shuts down the data manager and cleans up.
     */
    public static void onServerStopped(MinecraftServer server) {
        // Shut down before dropping the reference, so the manager still exists while shutdown
        // runs.
        if (dataManager != null) {
            dataManager.shutdown();
            dataManager = null;
        }
        // Clear static references so stale data is never served after unload.
        OreVeinPackets_neoforge.setDataManager(null);
        OreVeinCommands_neoforge.setDataManager(null);
        VeinMiner_neoforge.shutdown();
    }

    /**
     * Called before a block breaks.
     *
     * <p>Handles shift + hoe crop harvesting, and when item teleport applies, puts the
     * drops straight into the player's inventory, breaks the block itself and runs the
     * XP / mining logic.
     *
     * @return {@code false} when the break was handled here and the normal break should
     *         be cancelled, {@code true} to let it proceed.
     */
    public static boolean onBlockBreakBefore(Level world, Player player, BlockPos pos,
                                      BlockState state, BlockEntity blockEntity) {
        // Returning true leaves the break to vanilla; only false cancels it.
        if (world.isClientSide()) return true;
        if (!(player instanceof ServerPlayer sp)) return true;
        if (dataManager == null) return true;

        UUID playerId = sp.getUUID();

        // While the custom size is being selected, breaking is suppressed.
        if (OreVeinPackets_neoforge.isSelectingCustomSize(playerId)) return false;

        boolean itemTeleport = dataManager.getItemTeleport(playerId);
        // getPlayerMode must not return null, since equals and switch are called on it below.
        String  playerMode   = dataManager.getPlayerMode(playerId);

        // CROP HARVEST: Shift + Hoe
        if (sp.isShiftKeyDown()
                && sp.getMainHandItem().is(ItemTags.HOES)
                && CropMiner.isHarvestable(state)) {
            // If vein harvest is disabled, the break falls through to the checks below instead of
            // returning.
            if (config == null || config.enableVeinHarvest) {
                CropMiner.processVeinHarvest((ServerLevel) world, sp, pos, state);
                return false;
            }
        }

        // Determine which scenario applies
        boolean isTunnelMiningScenario = false;
        if (!playerMode.equals("OFF") && isUsingNetheritePick(sp)) {
            int playerXP = dataManager.getPlayerXP(playerId);
            isTunnelMiningScenario = switch (playerMode) {
                // These fallback thresholds (500, 2000, 5000, 7500) must match those in
                // handleXPAndMining, or the two paths disagree on when a mode is usable.
                case "MODE_1X2"    -> playerXP >= (config != null ? config.tunnel1x2UnlockXP : 500);
                case "MODE_3X3"    -> playerXP >= (config != null ? config.tunnel3x3UnlockXP : 2000);
                case "MODE_5X5"    -> playerXP >= (config != null ? config.tunnel5x5UnlockXP : 5000);
                case "MODE_CUSTOM" -> playerXP >= (config != null ? config.customSizeUnlockXP : 7500);
                default -> false;
            };
        }

        // Vein mining only applies when no tunnel mode is set.
        boolean isVeinMining = playerMode.equals("OFF")
                && sp.isShiftKeyDown()
                && dataManager.isVeinMiningEnabled(playerId)
                && VeinMiner_neoforge.isVeinMinable(state);

        // Blocks that hold a block entity are left to the normal break path.
        boolean plainAutoCollect = !isVeinMining
                && !isTunnelMiningScenario
                && isUsingPickaxe(sp)
                && world.getBlockEntity(pos) == null;

        // Without item teleport, every case returns true and the break proceeds normally.
        if (itemTeleport && (isVeinMining || isTunnelMiningScenario || plainAutoCollect)) {
            ServerLevel sl = (ServerLevel) world;

            // Collect the drops the block would produce with the held tool; as in the vanilla
            // break, a tool that cannot harvest the block gets none.
            boolean correctTool = sp.hasCorrectToolForDrops(state);
            List<ItemStack> drops = correctTool ? Block.getDrops(
                    state, sl, pos, world.getBlockEntity(pos),
                    sp, sp.getMainHandItem()) : List.of();

            // Add directly to inventory; drop leftovers if full.
            for (ItemStack drop : drops) {
                // add returns false when not all of the stack fit; the same stack, holding what is
                // left, is dropped at the player.
                if (!drop.isEmpty()) {
                    if (!sp.getInventory().add(drop)) sp.drop(drop, false);
                }
            }
            // The experience (e.g. an ore's) that the cancelled vanilla break would have dropped.
            if (correctTool) state.spawnAfterBreak(sl, pos, sp.getMainHandItem(), true);

            // Break the block without dropping items.
            world.destroyBlock(pos, false);

            // Tool durability: one point per block, skipped for instant-break blocks.
            ItemStack mainHand = sp.getMainHandItem();
            // Durability floor: stop damaging the tool once it reaches the configured
            // threshold unless tool breaking is allowed.
            boolean atFloor = config != null && !config.allowToolBreak
                    && mainHand.getDamageValue() >= mainHand.getMaxDamage()
                            - config.stopAtDurability;
            // Example: max damage 2031 and stopAtDurability 10 puts the floor at damage 2021,
            // where damage stops. With allowToolBreak set, or with no config, there is no floor.
            if (mainHand.isDamageableItem() && !atFloor) {
                float destroySpeed = state.getDestroySpeed(world, pos);
                // Blocks with a destroy speed of 0 break instantly and cost no durability.
                if (destroySpeed != 0.0F) {
                    mainHand.hurtAndBreak(1, sp, EquipmentSlot.MAINHAND);
                }
            }

            // Break particle effect
            sl.levelEvent(LevelEvent.PARTICLES_DESTROY_BLOCK, pos, Block.getId(state));

            // XP and tunnel / vein mining
            handleXPAndMining(sl, sp, pos, state);

            // handleXPAndMining has already run above; because the break is cancelled, the
            // after-break hook should not run it a second time.
            return false; // Cancel the event — block is gone, items are in inventory
        }

        return true; // No item teleport or no applicable mode → proceed normally
    }

    /**
     * Called after a block breaks. Runs the XP and tunnel / vein mining logic.
     */
    public static void onBlockBreak(Level world, Player player, BlockPos pos,
                                      BlockState state, BlockEntity blockEntity) {
        if (world.isClientSide()) return;
        if (!(player instanceof ServerPlayer serverPlayer)) return;
        if (dataManager == null) return;
        // Only reached for breaks that onBlockBreakBefore let through; cancelled breaks ran
        // handleXPAndMining there.
        handleXPAndMining((ServerLevel) world, serverPlayer, pos, state);
    }

    /**
     * Called when an entity dies. Handles death penalty for XP loss.
     */
    @SuppressWarnings("resource")
    public static void onPlayerDeath(LivingEntity entity, DamageSource source) {
        if (entity instanceof ServerPlayer player && dataManager != null) {
            UUID playerId = player.getUUID();
            
            // Get current XP before death
            int xpLost = dataManager.getPlayerXP(playerId);
            
            // With zero XP, nothing is reset and no message is sent.
            if (xpLost > 0) {
                // Reset the player's progress via dataManager
                dataManager.resetPlayerProgress(playerId);
                
                player.sendSystemMessage(
                    Component.literal("§c[OreVein] Lost " + xpLost + " Mining XP on death!"));
            }
        }
    }

    /**
     * Called when a player joins the server. Syncs state and config to client.
     */
    public static void onPlayerJoin(ServerPlayer player) {
        OreVeinPackets_neoforge.syncStateToClient(player);
        OreVeinPackets_neoforge.syncConfigToClient(player);
    }

    /**
     * Called during command registration.
     */
    public static void registerCommands(CommandDispatcher<CommandSourceStack> dispatcher,
            CommandBuildContext ctx, Commands.CommandSelection env) {
        OreVeinCommands_neoforge.register(dispatcher, ctx, env);
    }

    // ==================== UTILITY METHODS ====================

    public static boolean isItemTeleportEnabled(UUID playerId) {
        return dataManager != null && dataManager.getItemTeleport(playerId);
    }

    public static boolean v() { return hashMatches; }

    public static boolean isUsingNetheritePick(Player player) {
        return player.getMainHandItem().is(Items.NETHERITE_PICKAXE);
    }

    public static boolean isUsingNetheriteHoe(Player player) {
        return player.getMainHandItem().is(Items.NETHERITE_HOE);
    }

    /**
     * Called when a player right-clicks a block.
     *
     * <p>Two sub-features:
     * <ol>
     *   <li><b>Torch placement</b> — holding a Netherite Pickaxe or Axe and right-clicking
     *       the side or top of a non-interactable block places a torch from the inventory
     *       (free in creative). Interactable blocks (chests, doors, etc.) are left to
     *       vanilla unless sneaking.
     *   <li><b>Mass till</b> — sneaking + right-clicking a tillable block with a Netherite
     *       Hoe tills an area of 3, 5 (5x5 mode) or the larger custom size.
     * </ol>
     *
     * <p>Returns {@code true} when the event was consumed.
     */
    public static boolean onRightClickBlock(Level world, Player player, BlockPos pos, Direction face) {
        if (world.isClientSide()) return false;
        if (!(player instanceof ServerPlayer sp)) return false;
        if (dataManager == null) return false;

        // Torch placement: pickaxe OR axe on any non-interactable block face.
        if (tryTorchPlacement((ServerLevel) world, sp, pos, face)) return true;

        // Nothing else without sneak.
        if (!sp.isShiftKeyDown()) return false;

        // Mass till: sneaking with a netherite hoe.
        if (!isUsingNetheriteHoe(sp)) return false;
        // With no config, mass till is allowed.
        if (config != null && !config.enableMassTill) return false;

        BlockState state = world.getBlockState(pos);
        if (!HoeTiller.isTillable(state)) return false;

        UUID playerId  = sp.getUUID();
        String pmode   = dataManager.getPlayerMode(playerId);
        int size = switch (pmode) {
            case "MODE_5X5"    -> 5;
            // The larger of X and Z is used, floored at 1. Example: X=7 and Z=4 give 7; zero or
            // negative values still give 1.
            case "MODE_CUSTOM" -> Math.max(1, Math.max(
                    dataManager.getCustomSizeX(playerId),
                    dataManager.getCustomSizeZ(playerId)));
            default            -> 3;
        };

        int converted = HoeTiller.processMassTill((ServerLevel) world, sp, pos, size);
        // Returning false when nothing changed leaves the click to vanilla handling.
        return converted > 0;
    }

    /**
     * Attempts to place a torch when a Netherite Pickaxe or Axe is held and the player
     * right-clicks the top or a side face of a block.
     *
     * <p>If the clicked block is interactable and the player is not sneaking, the event
     * is left for vanilla handling.
     *
     * <p>On success the torch is placed at {@code pos + face}; in survival one torch is
     * taken from the inventory.
     *
     * @return {@code true} if a torch was placed and the original event should be cancelled.
     */
    private static boolean tryTorchPlacement(ServerLevel level, ServerPlayer player, BlockPos pos, Direction face) {
        if (config != null && !config.enableTorchPlacement) return false;
        ItemStack held = player.getMainHandItem();
        if (!held.is(Items.NETHERITE_PICKAXE) && !held.is(Items.NETHERITE_AXE)) return false;
        // DOWN is rejected because this method only builds standing and wall torches.
        if (face == null || face == Direction.DOWN) return false;

        // Never consume right-click for interactable blocks so chests, tables, doors, etc. work
        // normally. Crouch bypasses this so the player can place a torch on the side of such a
        // block without opening its menu.
        if (!player.isShiftKeyDown() && isInteractable(level, level.getBlockState(pos), pos)) return false;

        BlockPos placePos = pos.relative(face);
        BlockState at = level.getBlockState(placePos);
        // Replaceable blocks such as grass may be overwritten.
        if (!at.isAir() && !at.canBeReplaced()) return false;

        // A wall torch faces the clicked face, so it rests against the clicked block.
        BlockState torch = face == Direction.UP
                ? Blocks.TORCH.defaultBlockState()
                : Blocks.WALL_TORCH.defaultBlockState()
                    .setValue(WallTorchBlock.FACING, face);
        // Checked before the inventory is touched, so a torch that cannot stay is never taken.
        if (!torch.canSurvive(level, placePos)) return false;

        // Consume one torch from inventory in survival; creative has infinite items.
        if (!player.isCreative()) {
            // Matches against a fresh torch stack, so only plain torches count; without one,
            // nothing is placed.
            int slot = player.getInventory().findSlotMatchingItem(new ItemStack(Items.TORCH));
            if (slot < 0) return false;
            player.getInventory().removeItem(slot, 1);
        }

        level.setBlock(placePos, torch, Block.UPDATE_ALL);
        // Play the torch placement sound at reduced pitch.
        SoundType st = torch.getSoundType();
        // Example: volume 1.0 and pitch 1.0 play at volume 1.0 and pitch 0.8.
        level.playSound(null, placePos, st.getPlaceSound(), SoundSource.BLOCKS,
                (st.getVolume() + 1.0F) / 2.0F, st.getPitch() * 0.8F);
        player.swing(InteractionHand.MAIN_HAND, true);
        return true;
    }

    /**
     * Returns true for blocks that respond to right-click in a way that must be preserved —
     * any block with a container menu, plus common always-clickable block types.
     */
    @SuppressWarnings("null")
    private static boolean isInteractable(ServerLevel level, BlockState state, BlockPos pos) {
        // Any block that provides a menu counts, which covers containers not named below.
        if (state.getMenuProvider(level, pos) != null) return true;
        return state.is(BlockTags.DOORS)
                || state.is(BlockTags.TRAPDOORS)
                || state.is(BlockTags.FENCE_GATES)
                || state.is(BlockTags.BUTTONS)
                || state.is(BlockTags.BEDS)
                || state.is(BlockTags.ANVIL)
                || state.is(Blocks.LEVER)
                || state.is(Blocks.NOTE_BLOCK)
                || state.is(Blocks.REPEATER)
                || state.is(Blocks.COMPARATOR)
                || state.is(Blocks.BELL)
                || state.is(Blocks.JUKEBOX)
                || state.is(Blocks.COMPOSTER)
                || state.is(Blocks.ENDER_CHEST)
                || state.is(Blocks.FLOWER_POT);
    }

    /**
     * Common XP and mining logic.
     * Assumes dataManager != null.
     */
    private static void handleXPAndMining(ServerLevel level, ServerPlayer player,
            BlockPos pos, BlockState state) {
        UUID playerId = player.getUUID();
        String playerMode = dataManager.getPlayerMode(playerId);
        boolean itemTeleport = dataManager.getItemTeleport(playerId);

        // Tunnel mode is active, a pickaxe is used and no tunnel is already in progress
        boolean inTunnelScenario = !TunnelMiner_neoforge.isCurrentlyTunneling(playerId) && !playerMode.equals("OFF") && isUsingPickaxe(player);

        if (inTunnelScenario) {
            String modeName = switch (playerMode) {
                case "MODE_1X2"    -> "1×2";
                case "MODE_3X3"    -> "3×3";
                case "MODE_5X5"    -> "5×5";
                case "MODE_CUSTOM" -> "Custom";
                default            -> "Tunnel";
            };

            int requiredXP = switch (playerMode) {
                case "MODE_1X2"    -> config != null ? config.tunnel1x2UnlockXP : 500;
                case "MODE_3X3"    -> config != null ? config.tunnel3x3UnlockXP : 2000;
                case "MODE_5X5"    -> config != null ? config.tunnel5x5UnlockXP : 5000;
                case "MODE_CUSTOM" -> config != null ? config.customSizeUnlockXP : 7500;
                default -> 0;
            };

            // A non-netherite pickaxe gets only this message, but the XP gain below still applies.
            if (!isUsingNetheritePick(player)) {
                player.sendOverlayMessage(Component.literal(
                    "§c[OreVein] " + modeName + " Tunnel requires a Netherite Pickaxe and " + requiredXP + " XP to use"));
            } else {
                int playerXP = dataManager.getPlayerXP(playerId);
                // Below the requirement, nothing happens for the tunnel and no message is shown.
                if (playerXP >= requiredXP) {
                    int sizeX = dataManager.getCustomSizeX(playerId);
                    int sizeY = dataManager.getCustomSizeY(playerId);
                    int sizeZ = dataManager.getCustomSizeZ(playerId);
                    TunnelMiner_neoforge.processTunnelMining(level, player, pos, playerMode, itemTeleport, sizeX, sizeY, sizeZ);
                }
            }
        } else if (player.isShiftKeyDown() && dataManager.isVeinMiningEnabled(playerId) && VeinMiner_neoforge.isVeinMinable(state)) {
            // Vein Mining when sneaking and enabled
            VeinMiner_neoforge.processVeinMining(level, player, pos, state);
        }

        // XP gain — only award for pickaxe breaks: +1 per block plus the HardMode bonus roll.
        if (isUsingPickaxe(player)) {
            int currentXP  = dataManager.getPlayerXP(playerId);
            // Plain blocks mined by a tunnel or vein do not pass through here unless their breaks
            // reach these hooks.
            int newXP       = currentXP + 1 + HardMode.rollBonusXp(player);
            dataManager.setPlayerXP(playerId, newXP);

            int mode1x2Req = config != null ? config.tunnel1x2UnlockXP : 500;
            int mode5x5Req = config != null ? config.tunnel5x5UnlockXP : 5000;

            // Check for XP milestones
            if (newXP / 100 != currentXP / 100 && newXP < mode5x5Req) {
                player.sendOverlayMessage(Component.literal(
                    "§a[OreVein] XP: " + newXP + "/" + mode5x5Req));
            }

            // Check for mode unlocks
            if (newXP >= mode1x2Req && currentXP < mode1x2Req) {
                player.sendOverlayMessage(Component.literal(
                    "§a[OreVein] 1x2 and 3x3 Tunnel Modes UNLOCKED!"));
            }
            if (newXP >= mode5x5Req && currentXP < mode5x5Req) {
                player.sendOverlayMessage(Component.literal(
                    "§6[OreVein] 5x5 Tunnel Mode UNLOCKED!"));
            }

            // Sync results to client periodically
            if (newXP / 10 != currentXP / 10) {
                OreVeinPackets_neoforge.syncStateToClient(player);
            }
        }
    }

    private static boolean isUsingPickaxe(Player player) {
        return player.getMainHandItem().is(ItemTags.PICKAXES);
    }
}
