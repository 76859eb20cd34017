// Stand-in for Minecraft 1.21.1: AttributeInstance, one entity's value of an attribute.
package net.minecraft.world.entity.ai.attributes;

public class AttributeInstance {
    private double baseValue;

    public AttributeInstance(double baseValue) {
        this.baseValue = baseValue;
    }

    public void setBaseValue(double value) {
        this.baseValue = value;
    }

    public double getValue() {
        return baseValue;
    }
}
