// Stand-in for the host game (Minecraft): the registries commands may look up; the mod uses none.
package net.minecraft.commands;

public class CommandBuildContext {
}
