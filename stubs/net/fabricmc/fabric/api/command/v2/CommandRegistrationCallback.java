// Stand-in for the host loader (Fabric API): command registration.
package net.fabricmc.fabric.api.command.v2;

import com.mojang.brigadier.CommandDispatcher;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;

/**
 * Fired when the server builds its command tree. The host calls
 * {@code EVENT.invoker().register(dispatcher, buildContext, selection)}.
 */
@FunctionalInterface
public interface CommandRegistrationCallback {
    Event<CommandRegistrationCallback> EVENT = EventFactory.createArrayBacked(CommandRegistrationCallback.class,
        callbacks -> (dispatcher, registryAccess, environment) -> {
            for (CommandRegistrationCallback callback : callbacks) {
                callback.register(dispatcher, registryAccess, environment);
            }
        });

    void register(CommandDispatcher<CommandSourceStack> dispatcher, CommandBuildContext registryAccess,
                  Commands.CommandSelection environment);
}
