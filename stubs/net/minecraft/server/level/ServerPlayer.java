// Stand-in for the host game (Minecraft): a player on the server, with a game mode and a permission level.
package net.minecraft.server.level;

import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

public class ServerPlayer extends Player {
    private final MinecraftServer server;
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode(this);
    public final ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl(this);
    private GameType gameType = GameType.SURVIVAL;
    private int permissionLevel;

    public ServerPlayer(MinecraftServer server, ServerLevel level, UUID uuid) {
        super(level, uuid);
        this.server = server;
    }

    @Override public ServerLevel level() { return (ServerLevel) level; }
    public MinecraftServer getServer() { return server; }

    /**
     * Only the mode is stored, while Minecraft also updates abilities and tells the client.
     */
    public boolean setGameMode(GameType type) {
        boolean changed = gameType != type;
        gameType = type;
        return changed;
    }

    @Override public boolean isCreative() { return gameType == GameType.CREATIVE; }
    @Override public boolean isSpectator() { return gameType == GameType.SPECTATOR; }

    /** 0 a plain player, 2 and up an operator that may use gamemaster commands. */
    public void setPermissionLevel(int level) { permissionLevel = level; }
    /**
     * The level is set directly here, while Minecraft derives it from the server's operator list.
     */
    public PermissionSet permissions() { return PermissionSet.ofLevel(permissionLevel); }

    public CommandSourceStack createCommandSourceStack() { return new CommandSourceStack(this, permissions()); }
}
