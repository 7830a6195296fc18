// Stand-in for the host game (Minecraft).
package net.minecraft.world.effect;

public record MobEffect(String name) {
}
