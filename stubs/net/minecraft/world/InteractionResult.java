// Stand-in for the host game (Minecraft): the outcome of a use or attack.
package net.minecraft.world;

public enum InteractionResult { SUCCESS, CONSUME, FAIL, PASS }
