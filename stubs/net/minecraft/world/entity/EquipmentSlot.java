// Stand-in for the host game (Minecraft).
package net.minecraft.world.entity;

public enum EquipmentSlot { MAINHAND, OFFHAND }
