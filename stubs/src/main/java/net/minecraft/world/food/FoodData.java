/*
 * Stand-in for the host's Minecraft food bar: level and saturation.
 */
package net.minecraft.world.food;

/** A player's hunger. */
public final class FoodData {

    private int foodLevel = 20;
    private float saturation = 5.0f;

    public int getFoodLevel() {
        return foodLevel;
    }

    public void setFoodLevel(int foodLevel) {
        this.foodLevel = foodLevel;
    }

    public float getSaturationLevel() {
        return saturation;
    }

    public void setSaturation(float saturation) {
        this.saturation = saturation;
    }
}
