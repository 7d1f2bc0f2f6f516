/*
 * Stand-in for the host's Minecraft tag key: the name of a group of blocks.
 */
package net.minecraft.tags;

import net.minecraft.resources.Identifier;

/** A named tag. */
public record TagKey<T>(Identifier location) {
}
