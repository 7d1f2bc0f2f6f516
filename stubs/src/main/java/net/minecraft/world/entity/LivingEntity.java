/*
 * Stand-in for the host's Minecraft living entity: health out of a maximum of 20.
 */
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.world.damagesource.DamageSources;

/** An entity with health. */
public abstract class LivingEntity extends Entity {

    private float health = 20.0f;
    private final DamageSources damageSources = new DamageSources();

    protected LivingEntity(UUID uuid) {
        super(uuid);
    }

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Math.max(0, Math.min(getMaxHealth(), health));
    }

    public float getMaxHealth() {
        return 20.0f;
    }

    public DamageSources damageSources() {
        return damageSources;
    }

    /** The stand-in has no status effects, so there is nothing to remove. */
    public void removeAllEffects() {
    }
}
