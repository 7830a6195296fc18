// Stand-in for the host game (Minecraft): what a block with a screen (chest, furnace) offers.
package net.minecraft.world;

public record MenuProvider(String name) {
}
