package host;

import com.jaldara.OreVeinConfig;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/**
 * Runs the mod through the host example under one loader. The loaders register for the life of a
 * JVM, so the host is made once per test class (each class has its own JVM); every test gets a new
 * server, world and default config, and an operator player.
 */
abstract class HostTest {
    static OreVeinHost host;
    static Path dir;
    static final UUID ID = UUID.nameUUIDFromBytes("tester".getBytes());
    ServerPlayer player;

    abstract String loader();

    @BeforeEach
    void start() throws Exception {
        if (host == null) {
            dir = Files.createTempDirectory("orevein");
            host = new OreVeinHost(loader(), dir);
        }
        if (Files.exists(dir.resolve("world"))) {
            try (Stream<Path> files = Files.walk(dir.resolve("world"))) {
                files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            }
        }
        Files.deleteIfExists(dir.resolve("config/orevein.json"));
        host.startServer();
        player = host.join(ID, 4);
        host.command("/orevein reload");
        clearMessages();
    }

    @AfterEach
    void stop() {
        host.releaseKey(342);
        host.tick();
        host.client.setScreenAndShow(null);
        host.stopServer();
    }

    /** Restarts the server and joins again with the given permission level. */
    void rejoin(int permissionLevel) throws Exception {
        host.stopServer();
        host.startServer();
        player = host.join(ID, permissionLevel);
        clearMessages();
    }

    /** Calls a static method of the loader's twin of a mod class, e.g. "network.OreVeinPackets". */
    Object call(String type, String name, Object... args) throws Exception {
        Class<?> c = Class.forName("com.jaldara." + type + "_" + loader());
        for (Method m : c.getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) return m.invoke(null, args);
        }
        throw new NoSuchMethodException(name);
    }

    /** A toggle request sent by the client. */
    void toggle(String type) throws Exception {
        call("network.OreVeinPackets", "sendToggleRequest", type);
    }

    /** A config edit sent by the client. */
    void option(String key, String value) throws Exception {
        call("network.OreVeinPackets", "sendConfigUpdate", key, value);
    }

    /** A getter of the client's OreVeinClientState. */
    Object clientState(String getter) throws Exception {
        Object state = call("OreVeinClientState", "getInstance");
        return state.getClass().getMethod(getter).invoke(state);
    }

    OreVeinConfig config() throws Exception {
        return (OreVeinConfig) call("OreVeinCommon", "getConfig");
    }

    String configFile() throws Exception {
        return Files.readString(dir.resolve("config/orevein.json"));
    }

    ServerLevel level() {
        return player.level();
    }

    void fill(Block block, BlockPos from, BlockPos to) {
        for (BlockPos p : BlockPos.betweenClosed(from, to)) level().setBlock(p, block.defaultBlockState(), 3);
    }

    Block at(BlockPos pos) {
        return level().getBlockState(pos).getBlock();
    }

    ItemStack hold(Item item) {
        ItemStack stack = new ItemStack(item);
        player.getInventory().setItem(0, stack);
        return stack;
    }

    /** How many of item lie on the ground. */
    int dropped(Item item) {
        return level().getEntitiesOfClass(ItemEntity.class, new AABB(-1e6, -1e6, -1e6, 1e6, 1e6, 1e6)).stream()
                .filter(e -> e.getItem().is(item)).mapToInt(e -> e.getItem().getCount()).sum();
    }

    /** Ticks (with real time passing, for paced work) until the condition holds or 5 s are over. */
    boolean tickUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            host.tick();
            Thread.sleep(2);
        }
        return done.getAsBoolean();
    }

    boolean told(String fragment) {
        return host.messages().stream().anyMatch(m -> m.contains(fragment));
    }

    void clearMessages() {
        player.getSystemMessages().clear();
        player.getOverlayMessages().clear();
        host.client.player.getOverlayMessages().clear();
    }

    /** Draws the current screen and returns what it drew. */
    GuiGraphicsExtractor render() {
        GuiGraphicsExtractor g = new GuiGraphicsExtractor();
        host.client.screen.extractRenderState(g, 0, 0, 0);
        return g;
    }

    /** Clicks the middle of the first drawn text that equals text, on the row of label when given. */
    void click(String label, String text) {
        GuiGraphicsExtractor g = render();
        int y = label == null ? Integer.MIN_VALUE
                : g.drawn().stream().filter(d -> label.equals(d.text())).findFirst().orElseThrow().y1();
        GuiGraphicsExtractor.Drawn d = g.drawn().stream()
                .filter(t -> text.equals(t.text()) && (label == null || t.y1() == y)).findFirst().orElseThrow();
        host.client.screen.mouseClicked(new MouseButtonEvent((d.x1() + d.x2()) / 2.0, (d.y1() + d.y2()) / 2.0, 0), false);
    }
}
