/*
 * Registers the /miningxp and /orevein commands on the server's Brigadier dispatcher and runs them
 * against two static references, the player-data manager and the config, which the setters inject.
 * Most /orevein branches get a block id, either from the block under the crosshair via
 * lookedAtBlockId or from a typed string argument. They pass it to addEntry or removeEntry, which
 * edit one of the config's four block/tag whitelist/blacklist lists in place through listFor, then
 * save the config and broadcast it to clients. Other branches show or set mining XP, test whether
 * a looked-at block is vein-minable, print the lists, reload the config and refresh the static
 * reference, run the verifier, or print help. Handlers return 1 when they deal with the request
 * and 0 when they refuse it or a needed reference or target is missing.
 */
package com.jaldara.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.jaldara.OreVeinCommon_neoforge;
import com.jaldara.OreVeinConfig;
import com.jaldara.PlayerDataManager_neoforge;
import com.jaldara.mining.VeinMiner_neoforge;
import com.jaldara.network.OreVeinPackets_neoforge;

import java.util.List;
import java.util.UUID;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

/**
 * OreVein Admin Commands for NeoForge.
 *
 * Server-side command registration using Brigadier.
 */
public class OreVeinCommands_neoforge {

    /**
     * Shared by every command execution; null until setDataManager runs, so the miningxp and setxp
     * handlers check it and return 0 when it is absent.
     */
    private static PlayerDataManager_neoforge dataManager;
    /**
     * Null until setConfig runs and replaced by the reload handler; addEntry, removeEntry and the
     * list handler return early when it is null, and the miningxp and check handlers skip their
     * config-dependent parts.
     */
    private static OreVeinConfig config;

    /**
     * Stores the manager that the XP handlers read and write; it has to be called before those
     * commands are used, or they report failure.
     */
    public static void setDataManager(PlayerDataManager_neoforge dm) {
        dataManager = dm;
    }

    /**
     * Stores the config object whose lists the helpers mutate directly; a later reload command
     * overwrites this reference.
     */
    public static void setConfig(OreVeinConfig cfg) {
        config = cfg;
    }

    // ------------------------------------------------------------------
    // Helpers
    // ------------------------------------------------------------------

    /** Returns the registry id of the block the player is looking at, or null if not looking at a block. */
    private static String lookedAtBlockId(ServerPlayer player, String action) {
        // Casts a 5-block ray from the player's eyes at partial tick 0, ignoring fluids, so
        // looking at water or lava counts as a miss unless a solid block lies within reach.
        HitResult hit = player.pick(5.0, 0.0f, false);
        if (hit.getType() != HitResult.Type.BLOCK) {
            // The miss is reported here, so callers only need to return 0 on null without sending
            // their own message; the action text finishes the sentence, e.g. "Look at a block to
            // check it".
            player.sendSystemMessage(Component.literal("§c[OreVein] Look at a block to " + action));
            return null;
        }
        BlockPos pos = ((BlockHitResult) hit).getBlockPos();
        // Converts the hit position to the block's registry key in its namespace:path string form,
        // the same form the config lists store and compare against.
        return BuiltInRegistries.BLOCK.getKey(player.level().getBlockState(pos).getBlock()).toString();
    }

    /** Returns the correct config list for block/tag, whitelist/blacklist. */
    private static List<String> listFor(boolean isTag, boolean whitelist) {
        // Returns the live list object from the config, not a copy, so callers' add and remove
        // calls change the config directly; config must be non-null here, which every caller
        // checks first.
        if (isTag) return whitelist ? config.tagWhitelist : config.tagBlacklist;
        else      return whitelist ? config.blockWhitelist : config.blockBlacklist;
    }

    /**
     * Adds entry to the correct list, removes it from the opposite list first.
     * @param toWhitelist true = whitelist, false = blacklist
     */
    private static int addEntry(ServerPlayer player, String entry, boolean isTag, boolean toWhitelist) {
        // With no config loaded the command counts as handled but nothing is changed and the
        // player gets no message.
        if (config == null) return 1;
        String listName = toWhitelist ? "whitelist" : "blacklist";
        // The permission check runs before any list is touched, so a refused player leaves both
        // lists unchanged.
        if (!OreVeinPackets_neoforge.canEditConfig(player)) {
            player.sendSystemMessage(Component.literal("§c[OreVein] You need OP permissions to edit the " + listName));
            return 0;
        }
        // Remove from opposite list silently
        boolean movedFromOpposite = listFor(isTag, !toWhitelist).remove(entry);
        List<String> target = listFor(isTag, toWhitelist);
        // The contains check keeps the target list free of duplicates; e.g. whitelisting
        // "minecraft:stone" twice leaves a single entry.
        if (!target.contains(entry)) {
            target.add(entry);
            // Save first and then broadcast, so the file on disk and what connected clients
            // receive both reflect the same updated lists.
            config.save();
            OreVeinPackets_neoforge.broadcastConfig(player.level().getServer());
            player.sendSystemMessage(Component.literal(
                "§a[OreVein] Added " + (isTag ? "tag §d" : "§e") + entry + "§a to " + listName));
        } else {
            // Already present in the target, but if the same entry was just removed from the
            // opposite list (it was in both), the config still changed and must be saved and
            // synced.
            if (movedFromOpposite) {
                config.save();
                OreVeinPackets_neoforge.broadcastConfig(player.level().getServer());
            }
            player.sendSystemMessage(Component.literal(
                "§e[OreVein] " + (isTag ? "Tag " : "") + entry + " is already " + listName + "ed"));
        }
        return 1;
    }

    /**
     * Removes entry from the correct list.
     * @param fromWhitelist true = remove from whitelist, false = remove from blacklist
     */
    private static int removeEntry(ServerPlayer player, String entry, boolean isTag, boolean fromWhitelist) {
        // Same early exit as addEntry: with no config, report success silently and change nothing.
        if (config == null) return 1;
        String listName = fromWhitelist ? "whitelist" : "blacklist";
        if (!OreVeinPackets_neoforge.canEditConfig(player)) {
            player.sendSystemMessage(Component.literal("§c[OreVein] You need OP permissions to edit the " + listName));
            return 0;
        }
        // Only the chosen list is touched; removing from the whitelist does not add the entry to
        // the blacklist, unlike the top-level remove command, which goes through addEntry.
        if (listFor(isTag, fromWhitelist).remove(entry)) {
            // Save and broadcast only when remove actually found the entry, so a no-op removal
            // costs no disk write or network traffic.
            config.save();
            OreVeinPackets_neoforge.broadcastConfig(player.level().getServer());
            player.sendSystemMessage(Component.literal(
                "§a[OreVein] Removed " + (isTag ? "tag §d" : "§e") + entry + "§a from " + listName));
        } else {
            player.sendSystemMessage(Component.literal(
                "§e[OreVein] " + (isTag ? "Tag " : "") + entry + " was not in " + listName));
        }
        return 1;
    }

    /**
     * Register all commands.
     */
    public static void register(
            CommandDispatcher<CommandSourceStack> dispatcher,
            CommandBuildContext ctx,
            Commands.CommandSelection selection) {

        // miningxp command - shows player XP (available to all)
        dispatcher.register(Commands.literal("miningxp")
            .executes(context -> {
                // getPlayerOrException throws a command exception for non-player sources such as
                // the console; Brigadier reports that to the source.
                ServerPlayer player = context.getSource().getPlayerOrException();
                if (dataManager != null) {
                    int xp = dataManager.getPlayerXP(player.getUUID());
                    // Falls back to 500 when no config is loaded so the progress line can still be
                    // shown.
                    int unlockXP = config != null ? config.tunnel1x2UnlockXP : 500;
                    boolean unlocked = xp >= unlockXP;
                    String mode = dataManager.getPlayerMode(player.getUUID());
                    // Example: 320 XP with a 500 threshold prints "XP: 320/500 | Tunnel: LOCKED";
                    // at 500 or more it shows the stored mode instead.
                    player.sendSystemMessage(Component.literal(
                        "§a[OreVein] XP: " + xp + "/" + unlockXP + " | Tunnel: " +
                        (unlocked ? mode : "LOCKED")));
                    return 1;
                }
                // Without a data manager the command fails and sends no message.
                return 0;
            })
        );

        // orevein admin/config command
        dispatcher.register(Commands.literal("orevein")
            // Set XP (OP required)
            .then(Commands.literal("setxp")
                .then(Commands.argument("amount", IntegerArgumentType.integer(0))
                    .executes(context -> {
                        ServerPlayer player = context.getSource().getPlayerOrException();
                        // Requires gamemaster-level command permission; the XP change only ever
                        // applies to the player running the command.
                        if (!context.getSource().permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER)) {
                            player.sendSystemMessage(Component.literal("§c[OreVein] You need OP permissions to set XP"));
                            return 0;
                        }
                        if (dataManager != null) {
                            int amount = IntegerArgumentType.getInteger(context, "amount");
                            UUID id = player.getUUID();
                            dataManager.setPlayerXP(id, amount);
                            // Pushes the new XP state to the player's client right after the
                            // server-side change, so the client does not keep showing the old
                            // value.
                            OreVeinPackets_neoforge.syncStateToClient(player);
                            player.sendSystemMessage(Component.literal(
                                "§a[OreVein] XP set to " + amount));
                            return 1;
                        }
                        return 0;
                    })
                )
            )
            // Check - can the block being looked at be vein-mined?
            .then(Commands.literal("check")
                .executes(context -> {
                    ServerPlayer player = context.getSource().getPlayerOrException();
                    String blockId = lookedAtBlockId(player, "check it");
                    if (blockId == null) return 0;
                    
                    // Get the actual block state for the vein-mine check
                    BlockPos bPos = ((BlockHitResult) player.pick(5.0, 0.0f, false)).getBlockPos();
                    BlockState bState = player.level().getBlockState(bPos);
                    
                    // The verdict comes from VeinMiner_neoforge, while the list lines below only
                    // report membership.
                    boolean canVeinMine = VeinMiner_neoforge.isVeinMinable(bState);
                    if (canVeinMine) {
                        player.sendSystemMessage(Component.literal("§a[OreVein] §e" + blockId + "§a CAN be vein-mined"));
                    } else {
                        player.sendSystemMessage(Component.literal("§c[OreVein] §e" + blockId + "§c CANNOT be vein-mined"));
                    }
                    
                    // Show which list it is in if applicable
                    if (config != null && config.blockBlacklist.contains(blockId)) {
                        player.sendSystemMessage(Component.literal("  §7(in blacklist)"));
                    } else if (config != null && config.blockWhitelist.contains(blockId)) {
                        player.sendSystemMessage(Component.literal("  §7(in whitelist)"));
                    }
                    
                    return 1;
                })
            )
            // Add - adds the block being looked at to the whitelist
            .then(Commands.literal("add")
                .executes(context -> {
                    ServerPlayer player = context.getSource().getPlayerOrException();
                    String blockId = lookedAtBlockId(player, "add it");
                    // Top-level add whitelists the looked-at block and drops it from the block
                    // blacklist if it was there.
                    return blockId == null ? 0 : addEntry(player, blockId, false, true);
                })
            )
            // Remove - adds the block being looked at to the blacklist (and removes it from the whitelist)
            .then(Commands.literal("remove")
                .executes(context -> {
                    ServerPlayer player = context.getSource().getPlayerOrException();
                    String blockId = lookedAtBlockId(player, "remove it");
                    // 'remove' means blacklist it; addEntry drops it from the whitelist first
                    return blockId == null ? 0 : addEntry(player, blockId, false, false);
                })
            )
            // Whitelist subcommands
            .then(Commands.literal("whitelist")
                .then(Commands.literal("add")
                    .executes(context -> {
                        ServerPlayer player = context.getSource().getPlayerOrException();
                        String blockId = lookedAtBlockId(player, "add it to whitelist");
                        // The bare form works on the looked-at block; the variant below takes an
                        // id typed as an argument.
                        return blockId == null ? 0 : addEntry(player, blockId, false, true);
                    })
                    .then(Commands.argument("block", StringArgumentType.string())
                        .executes(context -> {
                            ServerPlayer player = context.getSource().getPlayerOrException();
                            String block = StringArgumentType.getString(context, "block");
                            // The typed id is stored exactly as given, with no registry lookup, so
                            // a misspelled id is added as-is.
                            return addEntry(player, block, false, true);
                        })
                    )
                )
                .then(Commands.literal("remove")
                    .executes(context -> {
                        ServerPlayer player = context.getSource().getPlayerOrException();
                        String blockId = lookedAtBlockId(player, "remove it from whitelist");
                        // Removes the looked-at block from the block whitelist only, without
                        // blacklisting it.
                        return blockId == null ? 0 : removeEntry(player, blockId, false, true);
                    })
                    .then(Commands.argument("block", StringArgumentType.string())
                        .executes(context -> {
                            ServerPlayer player = context.getSource().getPlayerOrException();
                            String block = StringArgumentType.getString(context, "block");
                            return removeEntry(player, block, false, true);
                        })
                    )
                )
            )
            // Blacklist subcommands
            .then(Commands.literal("blacklist")
                .then(Commands.literal("add")
                    .executes(context -> {
                        ServerPlayer player = context.getSource().getPlayerOrException();
                        String blockId = lookedAtBlockId(player, "add it to blacklist");
                        // Blacklists the looked-at block; addEntry first drops it from the block
                        // whitelist.
                        return blockId == null ? 0 : addEntry(player, blockId, false, false);
                    })
                    .then(Commands.argument("block", StringArgumentType.string())
                        .executes(context -> {
                            ServerPlayer player = context.getSource().getPlayerOrException();
                            String block = StringArgumentType.getString(context, "block");
                            return addEntry(player, block, false, false);
                        })
                    )
                )
                .then(Commands.literal("remove")
                    .executes(context -> {
                        ServerPlayer player = context.getSource().getPlayerOrException();
                        String blockId = lookedAtBlockId(player, "remove it from blacklist");
                        // Removes the looked-at block from the block blacklist only; it does not
                        // become whitelisted.
                        return blockId == null ? 0 : removeEntry(player, blockId, false, false);
                    })
                    .then(Commands.argument("block", StringArgumentType.string())
                        .executes(context -> {
                            ServerPlayer player = context.getSource().getPlayerOrException();
                            String block = StringArgumentType.getString(context, "block");
                            return removeEntry(player, block, false, false);
                        })
                    )
                )
            )
            // Tag subcommands
            .then(Commands.literal("tag")
                .then(Commands.literal("add")
                    .then(Commands.argument("tag", StringArgumentType.string())
                        .executes(context -> {
                            ServerPlayer player = context.getSource().getPlayerOrException();
                            String tag = StringArgumentType.getString(context, "tag");
                            // Adds the tag to the tag whitelist and drops it from the tag
                            // blacklist if it was there.
                            return addEntry(player, tag, true, true);
                        })
                    )
                )
                .then(Commands.literal("remove")
                    .then(Commands.argument("tag", StringArgumentType.string())
                        .executes(context -> {
                            ServerPlayer player = context.getSource().getPlayerOrException();
                            String tag = StringArgumentType.getString(context, "tag");
                            // Removes the tag from the tag whitelist only; the tag blacklist is
                            // left as it is.
                            return removeEntry(player, tag, true, true);
                        })
                    )
                )
                .then(Commands.literal("block")
                    .then(Commands.argument("tag", StringArgumentType.string())
                        .executes(context -> {
                            ServerPlayer player = context.getSource().getPlayerOrException();
                            String tag = StringArgumentType.getString(context, "tag");
                            // "block" here means blacklist the tag: it goes into the tag blacklist
                            // after being dropped from the tag whitelist.
                            return addEntry(player, tag, true, false);
                        })
                    )
                )
            )
            // List current config
            .then(Commands.literal("list")
                .executes(context -> {
                    ServerPlayer player = context.getSource().getPlayerOrException();
                    // The header is sent before the null check, so with no config the player sees
                    // only the header.
                    player.sendSystemMessage(Component.literal("§6=== OreVein Config ==="));
                    if (config == null) return 1;
                    // The block lists always print, with "(empty)" for an empty list, while the
                    // tag sections below are left out entirely when empty.
                    if (config.blockWhitelist.isEmpty()) {
                        player.sendSystemMessage(Component.literal("§aWhitelist: §7(empty)"));
                    } else {
                        player.sendSystemMessage(Component.literal("§aWhitelist:"));
                        // Entries print in list order, one message per entry, so long lists
                        // produce many chat lines.
                        for (String block : config.blockWhitelist) {
                            player.sendSystemMessage(Component.literal("  §7- §e" + block));
                        }
                    }
                    if (config.blockBlacklist.isEmpty()) {
                        player.sendSystemMessage(Component.literal("§cBlacklist: §7(empty)"));
                    } else {
                        player.sendSystemMessage(Component.literal("§cBlacklist:"));
                        for (String block : config.blockBlacklist) {
                            player.sendSystemMessage(Component.literal("  §7- §e" + block));
                        }
                    }
                    if (!config.tagWhitelist.isEmpty()) {
                        player.sendSystemMessage(Component.literal("§bTag Whitelist:"));
                        for (String tag : config.tagWhitelist) {
                            player.sendSystemMessage(Component.literal("  §7- §d" + tag));
                        }
                    }
                    if (!config.tagBlacklist.isEmpty()) {
                        player.sendSystemMessage(Component.literal("§cTag Blacklist:"));
                        for (String tag : config.tagBlacklist) {
                            player.sendSystemMessage(Component.literal("  §7- §d" + tag));
                        }
                    }
                    return 1;
                })
            )
            // Reload config (OP required)
            .then(Commands.literal("reload")
                .executes(context -> {
                    // Checks permission on the command source itself, and fetches the player only
                    // to deliver the refusal message.
                    if (!context.getSource().permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER)) {
                        ServerPlayer player = context.getSource().getPlayerOrException();
                        player.sendSystemMessage(Component.literal("§c[OreVein] You need OP permissions to reload config"));
                        return 0;
                    }
                    // Reload must finish before getConfig is read, or the static field would keep
                    // the object from before the reload.
                    OreVeinCommon_neoforge.reloadConfig();
                    // Update the local reference so commands use fresh config
                    config = OreVeinCommon_neoforge.getConfig();
                    // Uses the source's server rather than a player's level, so the broadcast
                    // works from any source that passes the permission check.
                    OreVeinPackets_neoforge.broadcastConfig(context.getSource().getServer());
                    // Replies to the command source rather than a player, so the confirmation
                    // reaches whoever ran the command.
                    context.getSource().sendSystemMessage(Component.literal("§a[OreVein] Config reloaded!"));
                    OreVeinCommon_neoforge.LOGGER.info("Config reloaded by command");
                    return 1;
                })
            )
            // Verify - runs the verifier and reports the results to the player
            .then(Commands.literal("verify")
                .executes(context -> {
                    ServerPlayer player = context.getSource().getPlayerOrException();
                    // Reporting is left to OreVeinVerifier_neoforge; this handler returns 1
                    // whatever the verifier finds.
                    OreVeinVerifier_neoforge.runAndReport(player);
                    return 1;
                })
            )
            // Help
            .then(Commands.literal("help")
                .executes(context -> {
                    ServerPlayer player = context.getSource().getPlayerOrException();
                    // The help text is fixed, so it has to be edited by hand whenever a branch in
                    // the tree above is added, renamed or changed.
                    player.sendSystemMessage(Component.literal("§6=== OreVein Commands ==="));
                    player.sendSystemMessage(Component.literal("§e/orevein check §7- Check if block can be vein-mined"));
                    player.sendSystemMessage(Component.literal("§e/orevein add §7- Add block you're looking at"));
                    player.sendSystemMessage(Component.literal("§e/orevein remove §7- Blacklist block you're looking at"));
                    player.sendSystemMessage(Component.literal("§e/orevein whitelist add/remove [block] §7- Manage whitelist"));
                    player.sendSystemMessage(Component.literal("§e/orevein blacklist add/remove [block] §7- Manage blacklist"));
                    player.sendSystemMessage(Component.literal("§e/orevein tag add <tag> §7- Add tag to whitelist"));
                    player.sendSystemMessage(Component.literal("§e/orevein tag remove <tag> §7- Remove tag from whitelist"));
                    player.sendSystemMessage(Component.literal("§e/orevein tag block <tag> §7- Add tag to blacklist"));
                    player.sendSystemMessage(Component.literal("§e/orevein list §7- Show all lists"));
                    player.sendSystemMessage(Component.literal("§e/orevein reload §7- Reload config (OP)"));
                    player.sendSystemMessage(Component.literal("§e/miningxp §7- Show your mining XP"));
                    return 1;
                })
            )
        );
    }
}
