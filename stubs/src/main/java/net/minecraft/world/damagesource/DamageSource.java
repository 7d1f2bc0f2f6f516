/*
 * Stand-in for the host's Minecraft damage source: its kind and whether it goes through
 * invulnerability, as the kill damage does.
 */
package net.minecraft.world.damagesource;

/** Where damage comes from. */
public record DamageSource(String type, boolean bypassesInvulnerability) {
}
