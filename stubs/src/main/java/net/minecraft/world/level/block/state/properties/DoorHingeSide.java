// Stand-in for Minecraft 1.21.1: DoorHingeSide, door hinge sides.
package net.minecraft.world.level.block.state.properties;

public enum DoorHingeSide {
    LEFT, RIGHT;

    @Override
    public String toString() {
        return name().toLowerCase(java.util.Locale.ROOT);
    }
}
