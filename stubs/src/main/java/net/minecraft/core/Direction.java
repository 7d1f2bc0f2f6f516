/*
 * Stand-in for the host's Minecraft direction: the face of a block that is hit.
 */
package net.minecraft.core;

/** A block face. */
public enum Direction { DOWN, UP, NORTH, SOUTH, WEST, EAST }
