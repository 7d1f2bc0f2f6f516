/*
 * Stand-in for the host's Minecraft hands.
 */
package net.minecraft.world;

/** The hand used. */
public enum InteractionHand { MAIN_HAND, OFF_HAND }
