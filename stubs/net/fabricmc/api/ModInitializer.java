// Stand-in for the host loader (Fabric Loader): the common/server entry point interface.
package net.fabricmc.api;

/**
 * Entry point run by the loader for every environment, before any world is loaded.
 */
@FunctionalInterface
public interface ModInitializer {
    void onInitialize();
}
