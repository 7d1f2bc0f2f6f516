/*
 * Stand-in for the host's Minecraft damage sources of an entity.
 */
package net.minecraft.world.damagesource;

/** Makes damage sources. */
public final class DamageSources {

    public DamageSource genericKill() {
        return new DamageSource("genericKill", true);
    }

    public DamageSource generic() {
        return new DamageSource("generic", false);
    }
}
