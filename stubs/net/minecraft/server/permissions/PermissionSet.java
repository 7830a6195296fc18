// Stand-in for the host game (Minecraft): the permissions of a player's permission level.
package net.minecraft.server.permissions;

public record PermissionSet(int level) {
    public static PermissionSet ofLevel(int level) { return new PermissionSet(level); }

    public boolean hasPermission(Permission permission) { return level >= permission.level(); }
}
