// Stand-in for the host game (Minecraft): a server with one level, its players, a tick count, a world
// folder, the command tree and a task queue that execute() fills and each tick drains.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.storage.LevelResource;

public class MinecraftServer {
    private final Path gameDir;
    private final ServerLevel overworld;
    private final PlayerList playerList = new PlayerList();
    private final Commands commands = new Commands();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private int tickCount;

    /** Set by the loader: an entity joined a level. */
    public Consumer<Entity> entityJoinHook = e -> {};
    /** Set by the loader: a living entity died. */
    public BiConsumer<LivingEntity, DamageSource> livingDeathHook = (e, s) -> {};

    public MinecraftServer(Path gameDir) {
        this.gameDir = gameDir;
        this.overworld = new ServerLevel(this);
    }

    public ServerLevel overworld() { return overworld; }
    public Iterable<ServerLevel> getAllLevels() { return List.of(overworld); }
    public PlayerList getPlayerList() { return playerList; }
    public Commands getCommands() { return commands; }
    public int getTickCount() { return tickCount; }

    public Path getWorldPath(LevelResource resource) {
        return gameDir.resolve("world").resolve(resource.id()).normalize();
    }

    /** Queues a task for the server thread. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** One tick: the queued tasks run, then the count goes up. */
    public void tickServer() {
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
        tickCount++;
    }
}
