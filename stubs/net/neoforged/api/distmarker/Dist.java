// Stand-in for the host loader (NeoForge/FML): the physical side.
package net.neoforged.api.distmarker;

/**
 * The physical side the game runs as.
 */
public enum Dist {
    /** The game client (which also runs the integrated server). */
    CLIENT,
    /** The dedicated server. */
    DEDICATED_SERVER
}
