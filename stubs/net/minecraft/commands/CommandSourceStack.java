// Stand-in for the host game (Minecraft): who runs a command, with their permissions.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionSet;

public class CommandSourceStack {
    private final ServerPlayer player;
    private final PermissionSet permissions;

    public CommandSourceStack(ServerPlayer player, PermissionSet permissions) {
        this.player = player;
        this.permissions = permissions;
    }

    public ServerPlayer getPlayer() { return player; }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (player == null) throw new CommandSyntaxException("A player is required to run this command here");
        return player;
    }

    public PermissionSet permissions() { return permissions; }

    /**
     * The server is reached through the player, so a source with no player throws here, unlike
     * Minecraft, whose source holds its own server.
     */
    public MinecraftServer getServer() { return player.getServer(); }

    public void sendSystemMessage(Component message) {
        if (player != null) player.sendSystemMessage(message);
    }

    public void sendFailure(Component message) {
        if (player != null) player.sendSystemMessage(Component.literal("§c" + message.getString()));
    }
}
