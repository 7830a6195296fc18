// Stand-in for the host game (Minecraft): a permission that needs a permission level.
package net.minecraft.server.permissions;

public record Permission(int level) {
}
