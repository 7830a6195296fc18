// Stand-in for the host loader (NeoForge/FML): the game folder.
package net.neoforged.fml.loading;

import java.nio.file.Path;

/**
 * Folders known to the loader. Only the game folder is kept; it defaults to the working directory
 * and the host sets it with {@link #loadAbsolutePaths(Path)} before the mods are constructed.
 */
public enum FMLPaths {
    GAMEDIR;

    private volatile Path absolutePath = Path.of("").toAbsolutePath();

    /** Sets the game folder (the real loader resolves its other folders from it too). */
    public static void loadAbsolutePaths(Path rootPath) {
        GAMEDIR.absolutePath = rootPath.toAbsolutePath().normalize();
    }

    public Path get() {
        return absolutePath;
    }
}
