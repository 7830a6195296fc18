// Stand-in for the host loader (Fabric API): player block break events.
package net.fabricmc.fabric.api.event.player;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Block break events on the server. The host calls {@code BEFORE.invoker().beforeBlockBreak(...)}
 * first; when it returns false the break is cancelled. Otherwise it breaks the block and calls
 * {@code AFTER.invoker().afterBlockBreak(...)} with the state the block had.
 */
public final class PlayerBlockBreakEvents {
    private PlayerBlockBreakEvents() {
    }

    /** Before a player breaks a block; any listener returning false cancels the break. */
    public static final Event<Before> BEFORE = EventFactory.createArrayBacked(Before.class,
        listeners -> (world, player, pos, state, entity) -> {
            for (Before listener : listeners) {
                if (!listener.beforeBlockBreak(world, player, pos, state, entity)) {
                    return false;
                }
            }
            return true;
        });

    /** After a player broke a block. */
    public static final Event<After> AFTER = EventFactory.createArrayBacked(After.class,
        listeners -> (world, player, pos, state, entity) -> {
            for (After listener : listeners) {
                listener.afterBlockBreak(world, player, pos, state, entity);
            }
        });

    @FunctionalInterface
    public interface Before {
        /** @return false to cancel the break */
        boolean beforeBlockBreak(Level world, Player player, BlockPos pos, BlockState state, BlockEntity blockEntity);
    }

    @FunctionalInterface
    public interface After {
        void afterBlockBreak(Level world, Player player, BlockPos pos, BlockState state, BlockEntity blockEntity);
    }
}
