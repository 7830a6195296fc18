// Stand-in for the host game (Minecraft): the client's view of the server level; it shares its blocks.
package net.minecraft.client.multiplayer;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel(ServerLevel shown) {
        super(true, shown.blockMap(), shown.blockEntityMap());
    }

    /** The client has no server of its own. */
    @Override public MinecraftServer getServer() { return null; }

    @Override public List<? extends Player> players() {
        Minecraft mc = Minecraft.getInstance();
        return mc.player == null ? List.of() : List.of(mc.player);
    }
}
