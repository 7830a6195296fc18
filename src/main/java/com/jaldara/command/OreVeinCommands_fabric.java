/*
 * Registers the /miningxp and /orevein chat commands and carries out each one against a shared
 * config and player-data store, which other code injects through the two static setters before the
 * commands run. Most /orevein subcommands get a block id from a quoted argument or by raycasting
 * from the player. They then route it through addEntry or removeEntry, which edit the live config
 * lists, save them and broadcast the new config to clients. Read-only subcommands report XP,
 * vein-mining eligibility or list contents, and reload swaps in a freshly loaded config.
 */
package com.jaldara.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.jaldara.OreVeinCommon_fabric;
import com.jaldara.OreVeinConfig;
import com.jaldara.PlayerDataManager_fabric;
import com.jaldara.mining.VeinMiner_fabric;
import com.jaldara.network.OreVeinPackets_fabric;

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

public class OreVeinCommands_fabric {
    /**
     * Static so the command lambdas, built once at registration, read whichever store was injected
     * most recently. While it is null, /miningxp and setxp return 0 without sending any message.
     */
    private static PlayerDataManager_fabric dataManager;
    /**
     * Shared config whose lists addEntry and removeEntry mutate in place. It is replaced by
     * setConfig and by the reload subcommand. While it is null, the editing helpers return 1
     * silently and list prints only its header.
     */
    private static OreVeinConfig config;

    public static void setDataManager(PlayerDataManager_fabric dm) {
        dataManager = dm;
    }

    public static void setConfig(OreVeinConfig cfg) {
        config = cfg;
    }

    /** Raycast up to 5 blocks and return the block's registry id, or null. */
    private static String lookedAtBlockId(ServerPlayer player, String action) {
        // Uses a reach of 5 blocks and partial tick 0. Anything other than a block hit, including
        // a miss, sends the message and returns null, which callers turn into result 0. For
        // example, action "check it" produces "Look at a block to check it".
        HitResult hit = player.pick(5.0D, 0.0F, false);
        if (hit.getType() != HitResult.Type.BLOCK) {
            player.sendSystemMessage(Component.literal("§c[OreVein] Look at a block to " + action));
            return null;
        }
        BlockPos pos = ((BlockHitResult) hit).getBlockPos();
        // Reads the block state at the hit position and converts its block to a registry key
        // string, the same form stored in the block lists, such as minecraft:stone.
        return BuiltInRegistries.BLOCK.getKey(player.level().getBlockState(pos).getBlock()).toString();
    }

    /**
     * Returns the config's own list objects, so add and remove calls on the result change the
     * config directly. The two flags pick one of four lists; for example, isTag=false with
     * whitelist=false gives blockBlacklist.
     */
    private static List<String> listFor(boolean isTag, boolean whitelist) {
        return isTag
            ? (whitelist ? config.tagWhitelist : config.tagBlacklist)
            : (whitelist ? config.blockWhitelist : config.blockBlacklist);
    }

    /** Add an entry to a block or tag whitelist/blacklist. */
    private static int addEntry(ServerPlayer player, String entry, boolean isTag, boolean toWhitelist) {
        // With no config there is nothing to edit, yet the command still reports success (1) and
        // sends no message.
        if (config == null) return 1;
        String listName = toWhitelist ? "whitelist" : "blacklist";
        // Permission here comes from OreVeinPackets_fabric.canEditConfig, not from the source
        // permission check that setxp and reload use. A refusal returns 0 and leaves every list
        // untouched.
        if (!OreVeinPackets_fabric.canEditConfig(player)) {
            player.sendSystemMessage(Component.literal("§c[OreVein] You need OP permissions to edit the " + listName));
            return 0;
        }
        // Make sure it doesn't also sit in the opposite list
        boolean movedFromOpposite = listFor(isTag, !toWhitelist).remove(entry);
        // The entry has just been removed from the opposite list, so after this call it sits only
        // in the target list of its pair. For example, adding minecraft:stone to the whitelist
        // while it is blacklisted drops it from blockBlacklist and appends it to blockWhitelist.
        List<String> target = listFor(isTag, toWhitelist);
        // Duplicates are never appended. The reply appends "ed" to the list name, giving "already
        // whitelisted" or "already blacklisted".
        if (!target.contains(entry)) {
            target.add(entry);
            // Persists the change first, then pushes the updated config to clients through the
            // player's server.
            config.save();
            OreVeinPackets_fabric.broadcastConfig(player.level().getServer());
            player.sendSystemMessage(Component.literal("§a[OreVein] Added " + (isTag ? "tag §d" : "§e") + entry + "§a to " + listName));
        } else {
            // Case where stone sits in both lists and is added to the whitelist: the blacklist
            // removal changed the config, so it is still saved and broadcast, even though the
            // target list is unchanged and the reply says it was already whitelisted.
            if (movedFromOpposite) {
                config.save();
                OreVeinPackets_fabric.broadcastConfig(player.level().getServer());
            }
            player.sendSystemMessage(Component.literal("§e[OreVein] " + (isTag ? "Tag " : "") + entry + " is already " + listName + "ed"));
        }
        // Returns 1 both for a fresh add and for a duplicate; only the permission refusal returns
        // 0.
        return 1;
    }

    /** Remove an entry from a whitelist/blacklist. */
    private static int removeEntry(ServerPlayer player, String entry, boolean isTag, boolean fromWhitelist) {
        // Uses the same null-config and permission handling as addEntry.
        if (config == null) return 1;
        String listName = fromWhitelist ? "whitelist" : "blacklist";
        if (!OreVeinPackets_fabric.canEditConfig(player)) {
            player.sendSystemMessage(Component.literal("§c[OreVein] You need OP permissions to edit the " + listName));
            return 0;
        }
        // Only the named list is touched, and nothing moves to the opposite list. A missing entry
        // is reported but still returns 1, with no save or broadcast.
        if (listFor(isTag, fromWhitelist).remove(entry)) {
            config.save();
            OreVeinPackets_fabric.broadcastConfig(player.level().getServer());
            player.sendSystemMessage(Component.literal("§a[OreVein] Removed " + (isTag ? "tag §d" : "§e") + entry + "§a from " + listName));
        } else {
            player.sendSystemMessage(Component.literal("§e[OreVein] " + (isTag ? "Tag " : "") + entry + " was not in " + listName));
        }
        return 1;
    }

    /**
     * Builds both command trees in one pass. Every leaf except reload calls getPlayerOrException,
     * so a non-player source such as the console gets a Brigadier exception on those subcommands.
     * Results follow the Brigadier convention: 1 for handled, 0 for refused or not possible.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher, CommandBuildContext ctx, Commands.CommandSelection selection) {
        // /miningxp — everyone
        dispatcher.register(
            Commands.literal("miningxp").executes(context -> {
                ServerPlayer player = context.getSource().getPlayerOrException();
                if (dataManager != null) {
                    int xp = dataManager.getPlayerXP(player.getUUID());
                    // Falls back to a threshold of 500 when no config is loaded. For example, xp
                    // 320 against 500 prints "XP: 320/500 | Tunnel: LOCKED"; at 500 or more the
                    // stored mode is shown instead.
                    int unlockXP = config != null ? config.tunnel1x2UnlockXP : 500;
                    boolean unlocked = xp >= unlockXP;
                    String mode = dataManager.getPlayerMode(player.getUUID());
                    player.sendSystemMessage(Component.literal("§a[OreVein] XP: " + xp + "/" + unlockXP + " | Tunnel: " + (unlocked ? mode : "LOCKED")));
                    return 1;
                }
                return 0;
            })
        );

        // /orevein — everyone
        dispatcher.register(
            Commands.literal("orevein")
                // SetXP
                .then(Commands.literal("setxp")
                    .then(Commands.argument("amount", IntegerArgumentType.integer(0))
                        .executes(context -> {
                            // Checks the permission on the command source, then edits only the
                            // caller's own XP; no target-player argument exists.
                            ServerPlayer player = context.getSource().getPlayerOrException();
                            // OP check
                            if (!context.getSource().permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER)) {
                                player.sendSystemMessage(Component.literal("§c[OreVein] You need OP permissions to set XP"));
                                return 0;
                            }
                            if (dataManager != null) {
                                // IntegerArgumentType.integer(0) rejects negative input while
                                // parsing, so amount is always 0 or more here.
                                int amount = IntegerArgumentType.getInteger(context, "amount");
                                UUID id = player.getUUID();
                                dataManager.setPlayerXP(id, amount);
                                // Pushes the updated state to this player's client once the store
                                // has been changed.
                                OreVeinPackets_fabric.syncStateToClient(player);
                                player.sendSystemMessage(Component.literal("§a[OreVein] XP set to " + amount));
                                return 1;
                            }
                            return 0;
                        })
                    )
                )
                // Check — look at a block, report whether it can be vein-mined (everyone)
                .then(Commands.literal("check")
                    .executes(context -> {
                        ServerPlayer player = context.getSource().getPlayerOrException();
                        // A null id means the helper already told the player to look at a block,
                        // so the subcommand just returns 0.
                        String blockId = lookedAtBlockId(player, "check it");
                        if (blockId == null) return 0;
                        // lookedAtBlockId returns only the id, so the ray is cast again to get the
                        // position. The cast is treated as a block hit because the first cast in
                        // this same call was one.
                        BlockPos bPos = ((BlockHitResult) player.pick(5.0D, 0.0F, false)).getBlockPos();
                        BlockState bState = player.level().getBlockState(bPos);
                        // Eligibility comes from VeinMiner_fabric.isVeinMinable on the live block
                        // state, so the verdict can differ from what the list notes below suggest.
                        boolean canVeinMine = VeinMiner_fabric.isVeinMinable(bState);
                        if (canVeinMine) {
                            player.sendSystemMessage(Component.literal("§a[OreVein] §e" + blockId + "§a CAN be vein-mined"));
                        } else {
                            player.sendSystemMessage(Component.literal("§c[OreVein] §e" + blockId + "§c CANNOT be vein-mined"));
                        }
                        // The blacklist is checked first, so an id found in both block lists shows
                        // only "(in blacklist)". Tag lists are not consulted for these notes.
                        if (config != null && config.blockBlacklist.contains(blockId)) {
                            player.sendSystemMessage(Component.literal("  §7(in blacklist)"));
                        } else if (config != null && config.blockWhitelist.contains(blockId)) {
                            player.sendSystemMessage(Component.literal("  §7(in whitelist)"));
                        }
                        return 1;
                    })
                )
                // Add — look at a block, add it to the whitelist (OP)
                .then(Commands.literal("add")
                    .executes(context -> {
                        ServerPlayer player = context.getSource().getPlayerOrException();
                        String blockId = lookedAtBlockId(player, "add it");
                        // Shorthand for whitelist add using the looked-at block.
                        return blockId == null ? 0 : addEntry(player, blockId, false, true);
                    })
                )
                // Remove — look at a block, add it to the blacklist (OP)
                .then(Commands.literal("remove")
                    .executes(context -> {
                        ServerPlayer player = context.getSource().getPlayerOrException();
                        String blockId = lookedAtBlockId(player, "remove it");
                        // Unlike whitelist remove and blacklist remove, which only delete an
                        // entry, this goes through addEntry. It therefore also drops the block
                        // from the whitelist.
                        return blockId == null ? 0 : addEntry(player, blockId, false, false);
                    })
                )
                // Whitelist — block add/remove (OP); with <block> arg or look-at
                .then(Commands.literal("whitelist")
                    .then(Commands.literal("add")
                        .executes(context -> {
                            // With no argument the looked-at block is used. When a block argument
                            // follows, the child node below handles it instead.
                            ServerPlayer player = context.getSource().getPlayerOrException();
                            String blockId = lookedAtBlockId(player, "add it to whitelist");
                            return blockId == null ? 0 : addEntry(player, blockId, false, true);
                        })
                        .then(Commands.argument("block", StringArgumentType.string())
                            .executes(context -> {
                                ServerPlayer player = context.getSource().getPlayerOrException();
                                // StringArgumentType.string() takes one word or a quoted string,
                                // and a colon is not allowed unquoted. A namespaced id must
                                // therefore be typed in quotes, as in "minecraft:stone". The text
                                // is stored as given, without a registry lookup.
                                return addEntry(player, StringArgumentType.getString(context, "block"), false, true);
                            })
                        )
                    )
                    .then(Commands.literal("remove")
                        .executes(context -> {
                            ServerPlayer player = context.getSource().getPlayerOrException();
                            String blockId = lookedAtBlockId(player, "remove it from whitelist");
                            // Removes the looked-at block only from the block whitelist and never
                            // adds it to the blacklist.
                            return blockId == null ? 0 : removeEntry(player, blockId, false, true);
                        })
                        .then(Commands.argument("block", StringArgumentType.string())
                            .executes(context -> {
                                ServerPlayer player = context.getSource().getPlayerOrException();
                                return removeEntry(player, StringArgumentType.getString(context, "block"), false, true);
                            })
                        )
                    )
                )
                // Blacklist — block add/remove (OP); with <block> arg or look-at
                .then(Commands.literal("blacklist")
                    .then(Commands.literal("add")
                        .executes(context -> {
                            ServerPlayer player = context.getSource().getPlayerOrException();
                            String blockId = lookedAtBlockId(player, "add it to blacklist");
                            // Blacklisting also removes the id from the block whitelist, through
                            // addEntry's opposite-list step.
                            return blockId == null ? 0 : addEntry(player, blockId, false, false);
                        })
                        .then(Commands.argument("block", StringArgumentType.string())
                            .executes(context -> {
                                ServerPlayer player = context.getSource().getPlayerOrException();
                                return addEntry(player, StringArgumentType.getString(context, "block"), false, false);
                            })
                        )
                    )
                    .then(Commands.literal("remove")
                        .executes(context -> {
                            ServerPlayer player = context.getSource().getPlayerOrException();
                            String blockId = lookedAtBlockId(player, "remove it from blacklist");
                            // Removes the looked-at block only from the block blacklist; the
                            // whitelist is left as it was.
                            return blockId == null ? 0 : removeEntry(player, blockId, false, false);
                        })
                        .then(Commands.argument("block", StringArgumentType.string())
                            .executes(context -> {
                                ServerPlayer player = context.getSource().getPlayerOrException();
                                return removeEntry(player, StringArgumentType.getString(context, "block"), false, false);
                            })
                        )
                    )
                )
                // Tag — add/remove whitelist tag, block to add to blacklist (OP)
                .then(Commands.literal("tag")
                    .then(Commands.literal("add").then(Commands.argument("tag", StringArgumentType.string())
                        .executes(context -> {
                            ServerPlayer player = context.getSource().getPlayerOrException();
                            // Tag strings are stored as typed in tagWhitelist, which also drops
                            // them from tagBlacklist. The same quoting rule applies when a tag
                            // contains a colon.
                            return addEntry(player, StringArgumentType.getString(context, "tag"), true, true);
                        })
                    ))
                    .then(Commands.literal("remove").then(Commands.argument("tag", StringArgumentType.string())
                        .executes(context -> {
                            ServerPlayer player = context.getSource().getPlayerOrException();
                            // Removes a tag only from tagWhitelist.
                            return removeEntry(player, StringArgumentType.getString(context, "tag"), true, true);
                        })
                    ))
                    .then(Commands.literal("block").then(Commands.argument("tag", StringArgumentType.string())
                        .executes(context -> {
                            ServerPlayer player = context.getSource().getPlayerOrException();
                            // Here "block" means blacklist: the tag goes into tagBlacklist and
                            // leaves tagWhitelist. No subcommand removes a tag from tagBlacklist.
                            return addEntry(player, StringArgumentType.getString(context, "tag"), true, false);
                        })
                    ))
                )
                // List — show all lists (everyone)
                .then(Commands.literal("list")
                    .executes(context -> {
                        ServerPlayer player = context.getSource().getPlayerOrException();
                        player.sendSystemMessage(Component.literal("§6=== OreVein Config ==="));
                        // The header is sent before the null check, so with no config the player
                        // sees only the header and the result is still 1.
                        if (config == null) return 1;
                        // Block lists always print, showing "(empty)" when they have no entries.
                        if (config.blockWhitelist.isEmpty()) {
                            player.sendSystemMessage(Component.literal("§aWhitelist: §7(empty)"));
                        } else {
                            player.sendSystemMessage(Component.literal("§aWhitelist:"));
                            for (String block : config.blockWhitelist)
                                player.sendSystemMessage(Component.literal("  §7- §e" + block));
                        }
                        if (config.blockBlacklist.isEmpty()) {
                            player.sendSystemMessage(Component.literal("§cBlacklist: §7(empty)"));
                        } else {
                            player.sendSystemMessage(Component.literal("§cBlacklist:"));
                            for (String block : config.blockBlacklist)
                                player.sendSystemMessage(Component.literal("  §7- §e" + block));
                        }
                        // Tag lists are skipped entirely when empty, unlike the block lists above.
                        if (!config.tagWhitelist.isEmpty()) {
                            player.sendSystemMessage(Component.literal("§bTag Whitelist:"));
                            for (String tag : config.tagWhitelist)
                                player.sendSystemMessage(Component.literal("  §7- §d" + tag));
                        }
                        if (!config.tagBlacklist.isEmpty()) {
                            player.sendSystemMessage(Component.literal("§cTag Blacklist:"));
                            for (String tag : config.tagBlacklist)
                                player.sendSystemMessage(Component.literal("  §7- §d" + tag));
                        }
                        return 1;
                    })
                )
                // Reload — OP only
                .then(Commands.literal("reload")
                    .executes(context -> {
                        // Permission is checked on the source before any player lookup, so a
                        // permitted non-player source such as the console can reload. Only a
                        // refused source is resolved to a player to receive the error.
                        if (!context.getSource().permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER)) {
                            ServerPlayer player = context.getSource().getPlayerOrException();
                            player.sendSystemMessage(Component.literal("§c[OreVein] You need OP permissions to reload config"));
                            return 0;
                        }
                        OreVeinCommon_fabric.reloadConfig();
                        // Refreshes the static reference after reloadConfig, so later edits and
                        // list output use the object that getConfig returns now.
                        config = OreVeinCommon_fabric.getConfig();
                        // Clients receive the reloaded config. The reply goes through the source
                        // rather than a player, so it also reaches a console.
                        OreVeinPackets_fabric.broadcastConfig(context.getSource().getServer());
                        context.getSource().sendSystemMessage(Component.literal("§a[OreVein] Config reloaded!"));
                        OreVeinCommon_fabric.LOGGER.info("Config reloaded by command");
                        return 1;
                    })
                )
                // Verify — run the verifier and report to the player (everyone)
                .then(Commands.literal("verify")
                    .executes(context -> {
                        ServerPlayer player = context.getSource().getPlayerOrException();
                        // Reporting is left entirely to OreVeinVerifier_fabric; this node always
                        // returns 1.
                        OreVeinVerifier_fabric.runAndReport(player);
                        return 1;
                    })
                )
                // Help — show available commands (everyone)
                .then(Commands.literal("help")
                    .executes(context -> {
                        ServerPlayer player = context.getSource().getPlayerOrException();
                        // This text is fixed and is not generated from the tree above, so adding
                        // or renaming a subcommand needs a matching line here.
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
