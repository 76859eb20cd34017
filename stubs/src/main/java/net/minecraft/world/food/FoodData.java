// Stand-in for Minecraft 1.21.1: FoodData, a player's hunger, saturation and exhaustion.
package net.minecraft.world.food;

public class FoodData {
    private int foodLevel = 20;
    private float saturationLevel = 5.0F;
    private float exhaustionLevel;

    public void eat(FoodProperties food) {
        foodLevel = Math.min(20, foodLevel + food.nutrition());
        saturationLevel = Math.min(foodLevel, saturationLevel + food.saturation());
    }

    /** Every 4 points of exhaustion take saturation first, then a food point. */
    public void addExhaustion(float amount) {
        exhaustionLevel += amount;
        while (exhaustionLevel >= 4.0F) {
            exhaustionLevel -= 4.0F;
            if (saturationLevel > 0) {
                saturationLevel = Math.max(0, saturationLevel - 1.0F);
            } else {
                foodLevel = Math.max(0, foodLevel - 1);
            }
        }
    }

    public boolean needsFood() {
        return foodLevel < 20;
    }

    public int getFoodLevel() {
        return foodLevel;
    }

    public void setFoodLevel(int level) {
        this.foodLevel = level;
    }
}
