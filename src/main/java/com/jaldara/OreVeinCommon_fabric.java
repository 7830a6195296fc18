/*
 * Connects Minecraft server events to the mod's mining features. init loads the config and hands
 * the same object to the miners, packets, commands and HardMode; onServerStarted creates the
 * player data manager, and onServerStopped clears it. The break hooks choose between crop vein
 * harvest, tunnel mining, vein mining and auto-collect, and the right-click hook handles torch
 * placement and mass tilling. handleXPAndMining runs tunnel or vein mining and then grants pickaxe
 * XP. Every hook that needs player data does nothing while the data manager is null, so it acts
 * only between server start and stop.
 */
package com.jaldara;

import com.mojang.brigadier.CommandDispatcher;
import com.jaldara.command.OreVeinCommands_fabric;
import com.jaldara.mining.CropMiner;
import com.jaldara.mining.HoeTiller;
import com.jaldara.mining.TunnelMiner_fabric;
import com.jaldara.mining.VeinMiner_fabric;
import com.jaldara.network.OreVeinPackets_fabric;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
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
 * OreVein Fabric - Common mod class
 * Handles main logic for mining, tunneling, and XP systems
 */
public class OreVeinCommon_fabric {
    public static final String MOD_ID = "orevein";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /**
     * Shared by every hook and null until init runs; each read in this class falls back to fixed
     * defaults (500, 2000, 5000, 7500 XP) when it is null.
     */
    private static OreVeinConfig config;
    /**
     * Exists only between onServerStarted and onServerStopped; hooks test it for null and return
     * their pass-through value instead.
     */
    private static PlayerDataManager_fabric dataManager;
    private static Path configDir;
    /**
     * Set once by init and exposed through v(); it stays false if init never ran or the digest
     * step threw.
     */
    private static boolean verified = false;

    /**
     * Must run before any hook that reads config. It loads the config from the given directory and
     * pushes that one instance to each consumer, so they all see the same settings.
     */
    public static void init(Path cfgDir) {
        configDir = cfgDir;
        LOGGER.info("OreVein Common initializing...");

        config = OreVeinConfig.load(configDir);
        VeinMiner_fabric.setConfig(config);
        TunnelMiner_fabric.setConfig(config);
        HoeTiller.setConfig(config);
        CropMiner.setConfig(config);
        OreVeinPackets_fabric.setConfig(config);
        OreVeinCommands_fabric.setConfig(config);
        HardMode.setConfig(config);

        // Hashes a fixed string with SHA-256, hex-formats the result and compares it to a fixed
        // hex value. Any exception, such as a missing algorithm, leaves verified false.
        try {
            java.security.MessageDigest md = java.security.MessageDigest.getInstance("SHA-256");
            byte[] h = md.digest("LRCi!f#m@EJB9#Y7".getBytes(StandardCharsets.UTF_8));
            verified = java.util.HexFormat.of().formatHex(h).equals("bab66c2381e96d42a06b170d30d194147365c6fc3d20b4178826c621a19edff1");
        } catch (Exception e) { verified = false; }
        LOGGER.info("OreVein Common initialized!");
    }

    /**
     * Repeats the same fan-out as init with the reloaded object. A consumer left out here would
     * keep reading the old config.
     */
    public static void reloadConfig() {
        config = OreVeinConfig.reload(configDir);
        VeinMiner_fabric.setConfig(config);
        TunnelMiner_fabric.setConfig(config);
        HoeTiller.setConfig(config);
        CropMiner.setConfig(config);
        OreVeinPackets_fabric.setConfig(config);
        OreVeinCommands_fabric.setConfig(config);
        HardMode.setConfig(config);
    }

    public static OreVeinConfig getConfig() { return config; }
    public static Path getConfigDir() { return configDir; }
    public static PlayerDataManager_fabric getDataManager() { return dataManager; }

    /**
     * The packet and command handlers get the same manager instance, so their changes and the
     * break hooks share one store.
     */
    public static void onServerStarted(MinecraftServer server) {
        dataManager = new PlayerDataManager_fabric(server);
        OreVeinPackets_fabric.setDataManager(dataManager);
        OreVeinCommands_fabric.setDataManager(dataManager);
        LOGGER.info("PlayerDataManager initialized - data will persist!");
    }

    /**
     * Shuts down and drops the manager, and clears the references in packets and commands, so none
     * of them holds a manager from a stopped server.
     */
    public static void onServerStopped(MinecraftServer server) {
        if (dataManager != null) {
            dataManager.shutdown();
            dataManager = null;
        }
        OreVeinPackets_fabric.setDataManager(null);
        OreVeinCommands_fabric.setDataManager(null);
        VeinMiner_fabric.shutdown();
    }

    /**
     * Returns true to let the vanilla break proceed and false to cancel it. Client-side calls,
     * non-server players and a missing data manager all pass through unchanged.
     */
    public static boolean onBlockBreakBefore(Level world, Player player, BlockPos pos,
                                              BlockState state, BlockEntity blockEntity) {
        // Only process early veinmine/tunnel interception on the server
        if (world.isClientSide()) return true;
        if (!(player instanceof ServerPlayer serverPlayer)) return true;
        if (dataManager == null) return true;

        UUID playerId = serverPlayer.getUUID();
        // While the player is choosing a custom size, every break is cancelled.
        if (OreVeinPackets_fabric.isSelectingCustomSize(playerId)) return false;

        boolean itemTeleport = dataManager.getItemTeleport(playerId);
        String playerMode = dataManager.getPlayerMode(playerId);

        // Sneaking with any hoe on a harvestable crop triggers vein harvest before any tunnel or
        // vein check. A null config counts as harvest enabled.
        if (serverPlayer.isShiftKeyDown() && serverPlayer.getMainHandItem().is(ItemTags.HOES) && CropMiner.isHarvestable(state) && (config == null || config.enableVeinHarvest)) {
            CropMiner.processVeinHarvest((ServerLevel) world, serverPlayer, pos, state);
            return false; // cancel vanilla single-crop break
        }

        boolean isTunnelMiningScenario = false;
        // A tunnel needs a non-OFF mode, a netherite pickaxe and XP at or above that mode's
        // threshold. For example, MODE_3X3 with 1999 XP and default config gives false, and 2000
        // gives true. Unknown modes give false.
        if (!playerMode.equals("OFF") && isUsingNetheritePick(serverPlayer)) {
            int playerXP = dataManager.getPlayerXP(playerId);
            isTunnelMiningScenario = switch (playerMode) {
                case "MODE_1X2" -> playerXP >= (config != null ? config.tunnel1x2UnlockXP : 500);
                case "MODE_3X3" -> playerXP >= (config != null ? config.tunnel3x3UnlockXP : 2000);
                case "MODE_5X5" -> playerXP >= (config != null ? config.tunnel5x5UnlockXP : 5000);
                case "MODE_CUSTOM" -> playerXP >= (config != null ? config.customSizeUnlockXP : 7500);
                default -> false;
            };
        }

        // Vein mining is considered only when the tunnel mode is OFF.
        boolean isVeinMining = playerMode.equals("OFF") && serverPlayer.isShiftKeyDown() && dataManager.isVeinMiningEnabled(playerId) && VeinMiner_fabric.isVeinMinable(state);
        // Plain auto-collect covers any other pickaxe break of a block with no block entity.
        boolean plainAutoCollect = !isVeinMining && !isTunnelMiningScenario && isUsingPickaxe(serverPlayer) && world.getBlockEntity(pos) == null;
        // Only players with item teleport take this path. Otherwise the vanilla break proceeds,
        // and onBlockBreak handles XP afterwards.
        if (itemTeleport && (isVeinMining || isTunnelMiningScenario || plainAutoCollect)) {
            ServerLevel serverLevel = (ServerLevel) world;
            // Drops must be computed before destroyBlock, while the state and block entity are
            // still at pos. As in the vanilla break, a tool that cannot harvest the block gets none.
            boolean correctTool = serverPlayer.hasCorrectToolForDrops(state);
            List<ItemStack> drops = correctTool ? Block.getDrops(state, serverLevel, pos, world.getBlockEntity(pos), serverPlayer, serverPlayer.getMainHandItem()) : List.of();
            for (ItemStack drop : drops) {
                if (!drop.isEmpty()) {
                    // Drops that do not fit in the inventory are dropped at the player instead of
                    // being lost.
                    if (!serverPlayer.getInventory().add(drop)) {
                        serverPlayer.drop(drop, false);
                    }
                }
            }
            // The experience (e.g. an ore's) that the cancelled vanilla break would have dropped.
            if (correctTool) state.spawnAfterBreak(serverLevel, pos, serverPlayer.getMainHandItem(), true);
            // Passing false spawns no drops, because they were already given to the player above.
            world.destroyBlock(pos, false);
            // Drops are collected manually here, so apply durability damage and the
            // break effect as well. Respect stopAtDurability.
            ItemStack tool = serverPlayer.getMainHandItem();
            // When tool breaking is disallowed, damage stops once remaining durability reaches
            // stopAtDurability. For example, with max damage 2031 and stopAtDurability 10, any
            // damage value of 2021 or more skips the hit.
            boolean atFloor = config != null && !config.allowToolBreak && tool.getDamageValue() >= tool.getMaxDamage() - config.stopAtDurability;
            // Blocks with zero destroy speed cost no durability, as in a normal break.
            if (tool.isDamageableItem() && !atFloor && state.getDestroySpeed(world, pos) != 0.0F) {
                tool.hurtAndBreak(1, serverPlayer, EquipmentSlot.MAINHAND);
            }
            serverLevel.levelEvent(LevelEvent.PARTICLES_DESTROY_BLOCK, pos, Block.getId(state));
            // The vanilla break is cancelled, so tunnel or vein mining and XP are run here
            // directly.
            handleXPAndMining(serverLevel, serverPlayer, pos, state);
            return false; // Cancel the vanilla break
        }

        return true;
    }

    /**
     * Called AFTER block breaks to process XP and mining logic
     */
    public static void onBlockBreak(Level world, Player player, BlockPos pos,
                                     BlockState state, BlockEntity blockEntity) {
        // Only process on server
        if (world.isClientSide()) return;
        // Same guards as the pre-break hook. This path runs for breaks that were not cancelled
        // there.
        if (!(player instanceof ServerPlayer serverPlayer)) return;
        if (dataManager == null) return;

        // Handle XP and mining logic directly
        handleXPAndMining((ServerLevel) world, serverPlayer, pos, state);
    }

    /**
     * On death, a positive mining XP total is wiped through resetPlayerProgress and reported in
     * chat. A player with zero XP gets no message.
     */
    public static void onPlayerDeath(LivingEntity entity, DamageSource source) {
        if (entity instanceof ServerPlayer player && dataManager != null) {
            UUID playerId = player.getUUID();
            int lostXP = dataManager.getPlayerXP(playerId);
            if (lostXP > 0) {
                dataManager.resetPlayerProgress(playerId);
                player.sendSystemMessage(Component.literal("§c[OreVein] Lost " + lostXP + " Mining XP on death!"));
            }
        }
    }

    /**
     * Sends per-player state first, then the config, so the client has both after login.
     */
    public static void onPlayerJoin(ServerPlayer player) {
        OreVeinPackets_fabric.syncStateToClient(player);
        OreVeinPackets_fabric.syncConfigToClient(player);
    }

    public static void registerCommands(CommandDispatcher<CommandSourceStack> dispatcher,
                                         CommandBuildContext ctx, Commands.CommandSelection selection) {
        OreVeinCommands_fabric.register(dispatcher, ctx, selection);
    }

    /**
     * Reports false when no data manager exists, for example before the server starts.
     */
    public static boolean isItemTeleportEnabled(UUID playerId) {
        return dataManager != null && dataManager.getItemTeleport(playerId);
    }

    /**
     * Returns the result of the digest comparison made in init.
     */
    public static boolean v() {
        return verified;
    }

    public static boolean isUsingNetheritePick(Player player) {
        return player.getMainHandItem().is(Items.NETHERITE_PICKAXE);
    }

    public static boolean isUsingNetheriteHoe(Player player) {
        return player.getMainHandItem().is(Items.NETHERITE_HOE);
    }

    /**
     * Returns true when the click was handled. Torch placement is tried first and does not require
     * sneaking. Mass tilling needs sneaking, a netherite hoe, enableMassTill (or no config) and a
     * tillable target.
     */
    public static boolean onRightClickBlock(Level world, Player player, BlockPos pos, Direction face) {
        if (world.isClientSide()) return false;
        if (!(player instanceof ServerPlayer serverPlayer)) return false;
        if (dataManager == null) return false;

        if (tryTorchPlacement((ServerLevel) world, serverPlayer, pos, face)) return true;

        if (!serverPlayer.isShiftKeyDown()) return false;
        if (!isUsingNetheriteHoe(serverPlayer)) return false;
        if (config != null && !config.enableMassTill) return false;

        BlockState state = world.getBlockState(pos);
        if (!HoeTiller.isTillable(state)) return false;

        UUID playerId = serverPlayer.getUUID();
        String mode = dataManager.getPlayerMode(playerId);
        
        // Area side length. MODE_5X5 gives 5. MODE_CUSTOM uses the larger of custom X and Z, at
        // least 1 (X=2, Z=7 gives 7; both 0 gives 1). Every other mode, OFF included, gives 3.
        int size = switch (mode) {
            case "MODE_5X5" -> 5;
            case "MODE_CUSTOM" -> Math.max(1, Math.max(dataManager.getCustomSizeX(playerId), dataManager.getCustomSizeZ(playerId)));
            default -> 3;
        };

        int converted = HoeTiller.processMassTill((ServerLevel) world, serverPlayer, pos, size);
        // Counts as handled only if at least one block was converted.
        return converted > 0;
    }

    /**
     * Places a torch on the clicked face when the player holds a netherite pickaxe or axe. Clicks
     * on the bottom face never place one.
     */
    private static boolean tryTorchPlacement(ServerLevel level, ServerPlayer player, BlockPos pos, Direction face) {
        if (config != null && !config.enableTorchPlacement) return false;

        ItemStack hand = player.getMainHandItem();
        boolean holdingPick = hand.is(Items.NETHERITE_PICKAXE);
        boolean holdingAxe = hand.is(Items.NETHERITE_AXE);
        if (!holdingPick && !holdingAxe) return false;
        if (face == null || face == Direction.DOWN) return false;

        // Unless sneaking, don't place torches on interactable blocks.
        if (!player.isShiftKeyDown() && isInteractable(level, level.getBlockState(pos), pos)) return false;

        // The torch goes into the neighbouring block on the clicked side, which must be air or
        // replaceable.
        BlockPos placePos = pos.relative(face);
        BlockState existing = level.getBlockState(placePos);
        if (!existing.isAir() && !existing.canBeReplaced()) return false;

        // The top face gets a standing torch. A side face gets a wall torch facing away from the
        // clicked block, so it attaches to that block.
        BlockState torch = face == Direction.UP
                ? Blocks.TORCH.defaultBlockState()
                : Blocks.WALL_TORCH.defaultBlockState().setValue(WallTorchBlock.FACING, face);
        if (!torch.canSurvive(level, placePos)) return false;

        // Creative players place for free. Others need a torch somewhere in the inventory, and one
        // is removed from the first matching slot.
        if (!player.isCreative()) {
            int slot = player.getInventory().findSlotMatchingItem(new ItemStack(Items.TORCH));
            if (slot < 0) return false;
            player.getInventory().removeItem(slot, 1);
        }

        level.setBlock(placePos, torch, Block.UPDATE_ALL);

        SoundType sound = torch.getSoundType();
        // Volume is averaged with 1 and pitch scaled by 0.8, so a sound of volume 1.0 and pitch
        // 1.0 plays at 1.0 and 0.8.
        level.playSound(null, placePos, sound.getPlaceSound(), SoundSource.BLOCKS,
                (sound.getVolume() + 1.0F) / 2.0F, sound.getPitch() * 0.8F);
        player.swing(InteractionHand.MAIN_HAND, true);
        return true;
    }

    /**
     * A block counts as interactable if it provides a menu or matches one of the listed tags or
     * blocks.
     */
    private static boolean isInteractable(ServerLevel level, BlockState state, BlockPos pos) {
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
     * Tunnel mining and vein mining are exclusive for one break. XP is then granted for every
     * pickaxe break, whichever ran.
     */
    private static void handleXPAndMining(ServerLevel level, ServerPlayer player, BlockPos pos, BlockState state) {
        UUID playerId = player.getUUID();
        String mode = dataManager.getPlayerMode(playerId);
        boolean itemTeleport = dataManager.getItemTeleport(playerId);

        // Tunnel mining applies when a mode is selected, a pickaxe is held and no
        // tunnel is already being processed for this player.
        boolean inTunnelScenario = !TunnelMiner_fabric.isCurrentlyTunneling(playerId) &&
                                   !mode.equals("OFF") && isUsingPickaxe(player);
        if (inTunnelScenario) {
            String modeName = switch (mode) {
                case "MODE_1X2" -> "1×2";
                case "MODE_3X3" -> "3×3";
                case "MODE_5X5" -> "5×5";
                case "MODE_CUSTOM" -> "Custom";
                default -> "Tunnel";
            };
            int requiredXP = switch (mode) {
                case "MODE_1X2" -> config != null ? config.tunnel1x2UnlockXP : 500;
                case "MODE_3X3" -> config != null ? config.tunnel3x3UnlockXP : 2000;
                case "MODE_5X5" -> config != null ? config.tunnel5x5UnlockXP : 5000;
                case "MODE_CUSTOM" -> config != null ? config.customSizeUnlockXP : 7500;
                default -> 0;
            };
            // A non-netherite pickaxe gets a warning naming the mode and its XP cost. A netherite
            // pickaxe without enough XP simply does nothing.
            if (!isUsingNetheritePick(player)) {
                player.sendOverlayMessage(Component.literal("§c[OreVein] " + modeName + " Tunnel requires a Netherite Pickaxe and " + requiredXP + " XP to use"));
            } else {
                int playerXP = dataManager.getPlayerXP(playerId);
                if (playerXP >= requiredXP) {
                    int cx = dataManager.getCustomSizeX(playerId);
                    int cy = dataManager.getCustomSizeY(playerId);
                    int cz = dataManager.getCustomSizeZ(playerId);
                    // The stored custom sizes are passed for every mode, not only MODE_CUSTOM.
                    TunnelMiner_fabric.processTunnelMining(level, player, pos, mode, itemTeleport, cx, cy, cz);
                }
            }
        }

        // Vein mining is automatic on shift+break
        else if (player.isShiftKeyDown() && dataManager.isVeinMiningEnabled(playerId) && VeinMiner_fabric.isVeinMinable(state)) {
            // Reached only when no tunnel scenario applied, because this is the else branch.
            VeinMiner_fabric.processVeinMining(level, player, pos, state);
        }

        // XP accrual: every pickaxe break awards +1 XP plus any Hard Mode bonus.
        if (!isUsingPickaxe(player)) return;

        int oldXP = dataManager.getPlayerXP(playerId);
        // The Hard Mode roll can add more than 1 per break, so thresholds can be jumped past; the
        // checks below compare old and new values for that reason.
        int newXP = oldXP + 1 + HardMode.rollBonusXp(player);
        dataManager.setPlayerXP(playerId, newXP);

        int basicUnlock = config != null ? config.tunnel1x2UnlockXP : 500;
        int advancedUnlock = config != null ? config.tunnel5x5UnlockXP : 5000;

        // Progress update
        if (newXP / 100 != oldXP / 100 && newXP < advancedUnlock) {
            player.sendOverlayMessage(Component.literal("§a[OreVein] XP: " + newXP + "/" + advancedUnlock));
        }

        // Each unlock message fires only on the break that crosses its threshold, because oldXP
        // must be below it.
        if (newXP >= basicUnlock && oldXP < basicUnlock) {
            player.sendOverlayMessage(Component.literal("§a[OreVein] 1x2 and 3x3 Tunnel Modes UNLOCKED!"));
        }
        if (newXP >= advancedUnlock && oldXP < advancedUnlock) {
            player.sendOverlayMessage(Component.literal("§6[OreVein] 5x5 Tunnel Mode UNLOCKED!"));
        }

        // Sync state every 10 XP
        if (newXP / 10 != oldXP / 10) {
            OreVeinPackets_fabric.syncStateToClient(player);
        }
    }

    /**
     * Matches any item in the pickaxe tag, unlike the netherite-only check.
     */
    private static boolean isUsingPickaxe(Player player) {
        return player.getMainHandItem().is(ItemTags.PICKAXES);
    }
}
