/*
 * Stand-in for the host's Minecraft block tags: only the ones the mod asks about.
 */
package net.minecraft.tags;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;

/** Block tags. */
public final class BlockTags {

    public static final TagKey<Block> FIRE = new TagKey<>(Identifier.parse("minecraft:fire"));

    private BlockTags() {}
}
