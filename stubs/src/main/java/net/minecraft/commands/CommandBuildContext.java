/*
 * Stand-in for the host's Minecraft command build context; the mod's commands need nothing from it.
 */
package net.minecraft.commands;

/** What commands are built against. */
public final class CommandBuildContext {
}
