// Stand-in for the host game (Minecraft).
package net.minecraft.sounds;

public enum SoundSource { MASTER, BLOCKS, PLAYERS }
