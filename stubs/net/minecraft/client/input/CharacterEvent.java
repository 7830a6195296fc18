// Stand-in for the host game (Minecraft).
package net.minecraft.client.input;

public record CharacterEvent(int codepoint, int modifiers) {
}
