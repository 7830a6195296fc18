// Stand-in for the host game (Minecraft): names a registry.
package net.minecraft.resources;

public record ResourceKey<T>(Identifier location) {
}
