// Stand-in for the host game (Minecraft): the server's world.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    private final MinecraftServer server;

    public ServerLevel(MinecraftServer server) {
        super(false);
        this.server = server;
    }

    @Override public MinecraftServer getServer() { return server; }

    @Override public List<ServerPlayer> players() {
        List<ServerPlayer> list = new ArrayList<>();
        for (ServerPlayer p : server.getPlayerList().getPlayers()) if (p.level() == this) list.add(p);
        return list;
    }

    /** Adds the entity and tells the loader that it joined the world. */
    @Override public boolean addFreshEntity(Entity entity) {
        super.addFreshEntity(entity);
        server.entityJoinHook.accept(entity);
        return true;
    }

    /** Shares the block map with a client level that shows this world. */
    public java.util.Map<net.minecraft.core.BlockPos, net.minecraft.world.level.block.state.BlockState> blockMap() {
        return blocks;
    }

    public java.util.Map<net.minecraft.core.BlockPos, net.minecraft.world.level.block.entity.BlockEntity> blockEntityMap() {
        return blockEntities;
    }
}
