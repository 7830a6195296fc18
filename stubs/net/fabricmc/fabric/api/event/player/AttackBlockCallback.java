// Stand-in for the host loader (Fabric API): left-click on a block.
package net.fabricmc.fabric.api.event.player;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * Called when a player starts attacking (left-clicks) a block, on both the client and the server.
 * The first listener returning something other than PASS decides the result and the rest are
 * skipped; PASS from all lets the vanilla attack run.
 */
@FunctionalInterface
public interface AttackBlockCallback {
    Event<AttackBlockCallback> EVENT = EventFactory.createArrayBacked(AttackBlockCallback.class,
        listeners -> (player, world, hand, pos, direction) -> {
            for (AttackBlockCallback listener : listeners) {
                InteractionResult result = listener.interact(player, world, hand, pos, direction);
                if (result != InteractionResult.PASS) {
                    return result;
                }
            }
            return InteractionResult.PASS;
        });

    InteractionResult interact(Player player, Level world, InteractionHand hand, BlockPos pos, Direction direction);
}
