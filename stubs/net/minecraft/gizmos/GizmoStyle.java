// Stand-in for the host game (Minecraft): how a gizmo is drawn.
package net.minecraft.gizmos;

public record GizmoStyle(int strokeColor, float strokeWidth) {
    public static GizmoStyle stroke(int color, float width) { return new GizmoStyle(color, width); }
}
