/*
 * Stand-in for the host's Minecraft prediction flag of a drop: the stand-in has no clients, so
 * every drop is the server's.
 */
package net.minecraft.util;

/** Who predicts an action. */
public enum Prediction { SERVER_ONLY }
