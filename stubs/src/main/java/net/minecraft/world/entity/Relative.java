/*
 * Stand-in for the host's Minecraft teleport flags; the stand-in only teleports to absolute spots,
 * so the set passed is always empty.
 */
package net.minecraft.world.entity;

/** A coordinate taken as relative in a teleport. */
public enum Relative { X, Y, Z, Y_ROT, X_ROT }
