// Stand-in for the host game (Minecraft): debug shapes drawn in the world; a collection gathers the
// shapes drawn while it is open.
package net.minecraft.gizmos;

import java.util.List;

import net.minecraft.world.phys.AABB;

public final class Gizmos {
    public record Cuboid(AABB box, GizmoStyle style) {
    }

    private static List<Cuboid> collecting;

    private Gizmos() {}

    public static void cuboid(AABB box, GizmoStyle style) {
        if (collecting != null) collecting.add(new Cuboid(box, style));
    }

    public static final class TemporaryCollection implements AutoCloseable {
        private final List<Cuboid> previous;

        public TemporaryCollection(List<Cuboid> target) {
            previous = collecting;
            collecting = target;
        }

        @Override public void close() { collecting = previous; }
    }
}
