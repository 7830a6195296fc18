// Host example: does the loader's part for the mod on the stand-in game. Not part of the mod jar.
package host;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.Stream;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.block.BreakBlockEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

/**
 * Constructs the mod's entry classes for one loader, fires its registration events, runs a stand-in
 * server with one player and their client, and offers the player's actions. {@code main} runs each
 * line of standard input as that player's command and prints what the player is told.
 */
public class OreVeinHost {
    /**
     * Folder handed to both the loader and the server; startServer creates it when it does not
     * exist yet.
     */
    public final Path gameDir;
    /**
     * The one client instance from Minecraft.getInstance(); join and stopServer set and clear its
     * player, level and server rather than making a new client.
     */
    public final Minecraft client = Minecraft.getInstance();
    /**
     * Null until startServer runs, so every method that touches the server or the overworld needs
     * startServer first.
     */
    public MinecraftServer server;
    /**
     * Set by join and set back to null by stopServer; the player actions and printMessages need a
     * joined player.
     */
    public ServerPlayer player;
    private final Loader loader;
    private int printed;

    public OreVeinHost(String loaderName, Path gameDir) throws Exception {
        this.gameDir = gameDir;
        // An unknown name throws here, before any mod class is loaded or any folder is created.
        this.loader = switch (loaderName) {
            case "fabric" -> new FabricSide();
            case "neoforge" -> new NeoForgeSide();
            default -> throw new IllegalArgumentException("Unknown loader: " + loaderName + " (fabric or neoforge)");
        };
        // The mod's entry classes are built and their handlers registered now, before a server
        // exists, so the later server, tick and player events reach handlers that are already
        // listening.
        loader.load(gameDir);
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: OreVeinHost fabric|neoforge [game folder]");
            // Exit code 2 when no loader name is given; nothing has been created at that point.
            System.exit(2);
        }
        // Without a second argument the game folder is "run", relative to the working directory.
        OreVeinHost host = new OreVeinHost(args[0], Path.of(args.length > 1 ? args[1] : "run"));
        host.startServer();
        // A name-based UUID from the fixed bytes of "Player", so every run joins the same id and
        // any per-player data saved by an earlier run applies again.
        host.join(UUID.nameUUIDFromBytes("Player".getBytes(StandardCharsets.UTF_8)), 4);
        host.printMessages();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            // Blank lines are neither echoed nor run, and they do not advance the game by a tick.
            if (line.isBlank()) continue;
            System.out.println("> " + line);
            host.command(line);
            // One tick after each command, so work that handlers put off to a tick has run before
            // the messages are printed.
            host.tick();
            host.printMessages();
        }
        host.stopServer();
    }

    // ---- server ----

    public void startServer() throws IOException {
        Files.createDirectories(gameDir);
        server = new MinecraftServer(gameDir);
        // The entity-join hook below always reports this overworld as the level, whatever level
        // the entity entered.
        ServerLevel level = server.overworld();
        server.entityJoinHook = entity -> loader.entityJoin(entity, level);
        server.livingDeathHook = loader::livingDeath;
        // Commands are registered before the started event fires; both happen once per
        // startServer.
        loader.registerCommands(server.getCommands());
        loader.serverStarted(server);
    }

    public void stopServer() {
        // The player is removed only when one joined, and before the stopped event, so handlers of
        // that event no longer see them in the player list.
        if (player != null) server.getPlayerList().remove(player);
        loader.serverStopped(server);
        player = null;
        // The client-side references are cleared so the client holds no player, level or server
        // from the stopped run; a later join sets them all again.
        client.player = null;
        client.level = null;
        client.setSingleplayerServer(null);
    }

    /** Joins a player with the given permission level, with their client, standing at the origin. */
    public ServerPlayer join(UUID id, int permissionLevel) {
        // The server player is put in the overworld with the given id; the client's LocalPlayer
        // below gets the same id, so server and client refer to the one player.
        player = new ServerPlayer(server, server.overworld(), id);
        player.setPermissionLevel(permissionLevel);
        server.getPlayerList().placeNewPlayer(player);
        // The client is wired to this server and to a ClientLevel over the overworld, so
        // client-side handlers read the same blocks the server has.
        client.setSingleplayerServer(server);
        client.level = new ClientLevel(server.overworld());
        client.player = new LocalPlayer(client.level, id);
        // The join event fires last, after both the server player and the client player exist, so
        // a handler can sync to either side.
        loader.playerJoin(player);
        return player;
    }

    /** One server tick, then one client tick, each with its loader events. */
    public void tick() {
        server.tickServer();
        loader.serverTickEnd(server);
        // Emptied before the client tick event, so it holds only what handlers add during this
        // tick.
        client.perTickGizmos.clear();
        loader.clientTickEnd(client);
    }

    // ---- the player's actions ----

    public void command(String line) {
        // Runs with the player's command source, so permission checks see the level that join gave
        // the player.
        server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), line);
    }

    /** Breaks a block as the player would: the loader may cancel it, else the vanilla break runs. */
    public boolean breakBlock(BlockPos pos) {
        ServerLevel level = player.level();
        // State and block entity are read before the break because destroyBlock removes them;
        // afterBreak still gets what the block was.
        BlockState state = level.getBlockState(pos);
        BlockEntity blockEntity = level.getBlockEntity(pos);
        // Returning false skips the vanilla break entirely, and afterBreak is not called.
        if (!loader.beforeBreak(level, player, pos, state, blockEntity)) return false;
        boolean broken = player.gameMode.destroyBlock(pos);
        // afterBreak runs only when destroyBlock reports the block actually broke.
        if (broken) loader.afterBreak(level, player, pos, state, blockEntity);
        return broken;
    }

    /** Right-click on a block face on the server; true when the mod consumed it. */
    public boolean useBlock(BlockPos pos, Direction face) {
        return loader.use(player, hit(pos, face));
    }

    /** Left-click on a block in the client; true when the mod consumed it. */
    public boolean clientLeftClick(BlockPos pos, Direction face) {
        // Only the loader's event runs; no vanilla left-click or server step follows.
        return loader.attack(client.player, pos, face);
    }

    /** Right-click on a block in the client; what the client does not consume goes on to the server. */
    public boolean clientRightClick(BlockPos pos, Direction face) {
        // Short-circuit: the server-side useBlock runs only when no client handler consumed the
        // click, so one click is never handled on both sides.
        return loader.use(client.player, hit(pos, face)) || useBlock(pos, face);
    }

    /** Aims the player and their client at a block face. */
    public void lookAt(BlockPos pos, Direction face) {
        // Two separate hit objects with equal values, so the server and the client do not share
        // one instance.
        player.setPickResult(hit(pos, face));
        client.hitResult = hit(pos, face);
    }

    public void pressKey(int key) { client.getWindow().pressKey(key); }

    public void releaseKey(int key) { client.getWindow().releaseKey(key); }

    /** Puts an entity into the player's level, which tells the loader it joined. */
    public <T extends Entity> T spawn(T entity, double x, double y, double z) {
        // The position is set before the entity is added, so the join event already sees the final
        // position.
        entity.setPos(x, y, z);
        server.overworld().addFreshEntity(entity);
        return entity;
    }

    /** Every message the player (server or client side) was told, overlay messages marked. */
    public List<String> messages() {
        // A copy of the server's system messages, so adding the overlay lines does not change the
        // player's own list; order is server chat, server overlay, then client overlay.
        List<String> all = new ArrayList<>(player.getSystemMessages());
        for (String m : player.getOverlayMessages()) all.add("[overlay] " + m);
        if (client.player != null) for (String m : client.player.getOverlayMessages()) all.add("[overlay] " + m);
        return all;
    }

    private void printMessages() {
        // Each "§" with the one character after it is removed, so "§aDone" prints as "Done".
        for (String m : messages()) System.out.println(m.replaceAll("§.", ""));
        // All three lists are cleared after printing, so each message is printed once; the client
        // player must still be set.
        player.getSystemMessages().clear();
        player.getOverlayMessages().clear();
        client.player.getOverlayMessages().clear();
    }

    private static BlockHitResult hit(BlockPos pos, Direction face) {
        // Centre of the block plus half a step toward the face; for pos (2, 64, -3) and UP the
        // step is (0, 1, 0), giving (2.5, 65.0, -2.5), the middle of the top face.
        Vec3 at = new Vec3(pos.getX() + 0.5 + face.getStepX() * 0.5, pos.getY() + 0.5 + face.getStepY() * 0.5,
                pos.getZ() + 0.5 + face.getStepZ() * 0.5);
        return new BlockHitResult(at, face, pos, false);
    }

    // ---- the loaders ----

    /** What each loader does around the game. */
    private interface Loader {
        /**
         * Each method turns one host moment into that loader's events; load runs once, from the
         * OreVeinHost constructor, before every other method.
         */
        void load(Path gameDir) throws Exception;
        void registerCommands(Commands commands);
        void serverStarted(MinecraftServer server);
        void serverStopped(MinecraftServer server);
        void serverTickEnd(MinecraftServer server);
        void clientTickEnd(Minecraft client);
        void playerJoin(ServerPlayer player);
        void entityJoin(Entity entity, ServerLevel level);
        void livingDeath(net.minecraft.world.entity.LivingEntity entity, net.minecraft.world.damagesource.DamageSource source);
        boolean beforeBreak(ServerLevel level, ServerPlayer player, BlockPos pos, BlockState state, BlockEntity blockEntity);
        void afterBreak(ServerLevel level, ServerPlayer player, BlockPos pos, BlockState state, BlockEntity blockEntity);
        boolean use(Player player, BlockHitResult hit);
        boolean attack(Player player, BlockPos pos, Direction face);
    }

    /** Fabric: the entry points named by fabric.mod.json, and Fabric API's events. */
    private static final class FabricSide implements Loader {
        @Override public void load(Path gameDir) throws Exception {
            // The game folder is set before any entry point runs, so paths an initializer asks the
            // loader for fall under it.
            FabricLoader.getInstance().setGameDir(gameDir);
            JsonObject entrypoints;
            // fabric.mod.json is read from the root of the classpath, and only its entrypoints
            // object is used.
            try (Reader r = new InputStreamReader(OreVeinHost.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)) {
                entrypoints = JsonParser.parseReader(r).getAsJsonObject().getAsJsonObject("entrypoints");
            }
            // All "main" initializers are constructed through their no-argument constructors and
            // run before any "client" one.
            for (var name : entrypoints.getAsJsonArray("main")) {
                ((ModInitializer) Class.forName(name.getAsString()).getDeclaredConstructor().newInstance()).onInitialize();
            }
            for (var name : entrypoints.getAsJsonArray("client")) {
                ((ClientModInitializer) Class.forName(name.getAsString()).getDeclaredConstructor().newInstance()).onInitializeClient();
            }
        }

        @Override public void registerCommands(Commands commands) {
            // The callback gets the dispatcher of the server's Commands and the INTEGRATED
            // selection, the one used for a server running inside the client.
            CommandRegistrationCallback.EVENT.invoker().register(commands.getDispatcher(), new CommandBuildContext(), Commands.CommandSelection.INTEGRATED);
        }

        @Override public void serverStarted(MinecraftServer server) { ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(server); }
        @Override public void serverStopped(MinecraftServer server) { ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(server); }
        @Override public void serverTickEnd(MinecraftServer server) { ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server); }
        @Override public void clientTickEnd(Minecraft client) { ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client); }

        @Override public void playerJoin(ServerPlayer player) {
            // The packet-sender argument is always null here; handlers get the connection and the
            // server.
            ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(player.connection, null, player.getServer());
        }

        @Override public void entityJoin(Entity entity, ServerLevel level) { ServerEntityEvents.ENTITY_LOAD.invoker().onLoad(entity, level); }

        @Override public void livingDeath(net.minecraft.world.entity.LivingEntity entity, net.minecraft.world.damagesource.DamageSource source) {
            ServerLivingEntityEvents.AFTER_DEATH.invoker().afterDeath(entity, source);
        }

        @Override public boolean beforeBreak(ServerLevel level, ServerPlayer player, BlockPos pos, BlockState state, BlockEntity be) {
            // Fabric's BEFORE returns false to cancel, which matches the host's rule that true
            // means the break goes ahead.
            return PlayerBlockBreakEvents.BEFORE.invoker().beforeBlockBreak(level, player, pos, state, be);
        }

        @Override public void afterBreak(ServerLevel level, ServerPlayer player, BlockPos pos, BlockState state, BlockEntity be) {
            PlayerBlockBreakEvents.AFTER.invoker().afterBlockBreak(level, player, pos, state, be);
        }

        @Override public boolean use(Player player, BlockHitResult hit) {
            // Any result other than PASS counts as consumed, FAIL as well as SUCCESS.
            return UseBlockCallback.EVENT.invoker().interact(player, player.level(), InteractionHand.MAIN_HAND, hit) != InteractionResult.PASS;
        }

        @Override public boolean attack(Player player, BlockPos pos, Direction face) {
            // As with use: any result but PASS stops the click here.
            return AttackBlockCallback.EVENT.invoker().interact(player, player.level(), InteractionHand.MAIN_HAND, pos, face) != InteractionResult.PASS;
        }
    }

    /** NeoForge: the @Mod class and the client @EventBusSubscriber classes, a mod bus and the game bus. */
    private static final class NeoForgeSide implements Loader {
        private final IEventBus modBus = BusBuilder.builder().build();

        @Override public void load(Path gameDir) throws Exception {
            // Paths are fixed before any mod class is touched, so a constructor or subscriber that
            // reads the config folder sees the game folder.
            FMLPaths.loadAbsolutePaths(gameDir);
            for (Class<?> type : modClasses()) {
                EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
                // Only subscribers whose value includes Dist.CLIENT are registered, and before any
                // @Mod constructor runs, so they also hear events posted from those constructors.
                if (subscriber != null && List.of(subscriber.value()).contains(Dist.CLIENT)) modBus.register(type);
            }
            for (Class<?> type : modClasses()) {
                if (type.getAnnotation(Mod.class) == null) continue;
                // An @Mod class must have a public constructor taking IEventBus; getConstructor
                // throws when there is none, which ends the load.
                Constructor<?> constructor = type.getConstructor(IEventBus.class);
                constructor.newInstance(modBus);
            }
            // The setup events are posted only after every subscriber and every constructor is in
            // place, in this order: payload handlers, key mappings, client setup.
            modBus.post(new RegisterPayloadHandlersEvent());
            modBus.post(new RegisterKeyMappingsEvent());
            modBus.post(new FMLClientSetupEvent());
        }

        /** The classes under com/jaldara, found as FML finds them: by scanning the mod's classes. */
        private static List<Class<?>> modClasses() throws Exception {
            // Two parents up from the toml file is the classes root, e.g.
            // root/META-INF/neoforge.mods.toml becomes root; the resource has to be a plain file
            // for Path.of(URI).
            Path root = Path.of(OreVeinHost.class.getResource("/META-INF/neoforge.mods.toml").toURI()).getParent().getParent();
            List<Class<?>> found = new ArrayList<>();
            try (Stream<Path> files = Files.walk(root.resolve("com/jaldara"))) {
                for (Path f : (Iterable<Path>) files::iterator) {
                    // Relative paths such as com/jaldara/OreVeinConfig.class become the class name
                    // com.jaldara.OreVeinConfig below.
                    String name = root.relativize(f).toString();
                    if (!name.endsWith(".class")) continue;
                    // Loaded without initialising, so no static initialiser runs during the scan;
                    // only the registered or constructed classes get initialised.
                    found.add(Class.forName(name.replace('/', '.').replace(".class", ""), false, OreVeinHost.class.getClassLoader()));
                }
            }
            return found;
        }

        @Override public void registerCommands(Commands commands) {
            // Posted on the game bus, not the mod bus, and with the same INTEGRATED selection as
            // the Fabric side.
            NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher(), Commands.CommandSelection.INTEGRATED, new CommandBuildContext()));
        }

        @Override public void serverStarted(MinecraftServer server) { NeoForge.EVENT_BUS.post(new ServerStartedEvent(server)); }
        @Override public void serverStopped(MinecraftServer server) { NeoForge.EVENT_BUS.post(new ServerStoppedEvent(server)); }
        @Override public void serverTickEnd(MinecraftServer server) { NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(server)); }
        @Override public void clientTickEnd(Minecraft client) { NeoForge.EVENT_BUS.post(new ClientTickEvent.Post()); }
        @Override public void playerJoin(ServerPlayer player) { NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player)); }
        @Override public void entityJoin(Entity entity, ServerLevel level) { NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, level)); }

        @Override public void livingDeath(net.minecraft.world.entity.LivingEntity entity, net.minecraft.world.damagesource.DamageSource source) {
            NeoForge.EVENT_BUS.post(new LivingDeathEvent(entity, source));
        }

        @Override public boolean beforeBreak(ServerLevel level, ServerPlayer player, BlockPos pos, BlockState state, BlockEntity be) {
            // A cancelled break event means the break must not happen, so the result is negated to
            // fit beforeBreak's rule that true means go ahead.
            return !cancelled(NeoForge.EVENT_BUS.post(new BreakBlockEvent(level, pos, state, player)));
        }

        /** NeoForge has no after-break event; the mod defers its own work to a server task. */
        @Override public void afterBreak(ServerLevel level, ServerPlayer player, BlockPos pos, BlockState state, BlockEntity be) {
        }

        @Override public boolean use(Player player, BlockHitResult hit) {
            // Cancelling the event is what counts as consuming the click; the block position is
            // taken from the hit itself.
            return cancelled(NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, InteractionHand.MAIN_HAND, hit.getBlockPos(), hit)));
        }

        @Override public boolean attack(Player player, BlockPos pos, Direction face) {
            return cancelled(NeoForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickBlock(player, pos, face)));
        }

        private static boolean cancelled(Object event) {
            // An event that cannot be cancelled always counts as not cancelled.
            return event instanceof ICancellableEvent c && c.isCanceled();
        }
    }
}
