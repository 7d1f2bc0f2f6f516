/*
 * Stand-in for the host's Minecraft interaction result: PASS lets the action go on, FAIL refuses
 * it.
 */
package net.minecraft.world;

/** What a block callback decides. */
public enum InteractionResult { PASS, FAIL }
