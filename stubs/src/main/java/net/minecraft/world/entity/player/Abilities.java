/*
 * Stand-in for the host's Minecraft player abilities: flight, invulnerability and speeds.
 */
package net.minecraft.world.entity.player;

/** A player's abilities. */
public final class Abilities {

    public boolean mayfly;
    public boolean flying;
    public boolean invulnerable;
    private float walkingSpeed = 0.1f;
    private float flyingSpeed = 0.05f;

    public float getWalkingSpeed() {
        return walkingSpeed;
    }

    public void setWalkingSpeed(float speed) {
        walkingSpeed = speed;
    }

    public float getFlyingSpeed() {
        return flyingSpeed;
    }

    public void setFlyingSpeed(float speed) {
        flyingSpeed = speed;
    }
}
