// Stand-in for the host loader (Fabric Loader): game and config folders.
package net.fabricmc.loader.api;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * The loader singleton. The game folder defaults to the working directory; the host moves it with
 * {@link #setGameDir(Path)} before the entry points run.
 */
public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private volatile Path gameDir = Path.of("").toAbsolutePath();

    private FabricLoader() {
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    /** Stand-in only: the host sets the game folder here. */
    public void setGameDir(Path dir) {
        gameDir = dir.toAbsolutePath().normalize();
    }

    /** The game folder's {@code config} folder, created if missing (as the real loader does). */
    public Path getConfigDir() {
        Path dir = gameDir.resolve("config");
        try {
            Files.createDirectories(dir);
        } catch (IOException e) {
            throw new UncheckedIOException("Creating config directory " + dir, e);
        }
        return dir;
    }
}
