// Stand-in for the host game (Minecraft): the client's copy of the player.
package net.minecraft.client.player;

import java.util.UUID;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    public LocalPlayer(ClientLevel level, UUID uuid) {
        super(level, uuid);
    }

    @Override public boolean isCreative() { return false; }
    @Override public boolean isSpectator() { return false; }
}
