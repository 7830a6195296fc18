// Stand-in for the host loader (Fabric Loader): the client entry point interface.
package net.fabricmc.api;

/**
 * Entry point run by the loader on the physical client, after every {@link ModInitializer}.
 */
@FunctionalInterface
public interface ClientModInitializer {
    void onInitializeClient();
}
