// Stand-in for Minecraft 1.21.1: DyeColor.
package net.minecraft.world.item;

public enum DyeColor {
    /**
     * Lacks Minecraft's ids and colours.
     */
    WHITE, ORANGE, MAGENTA, LIGHT_BLUE, YELLOW, LIME, PINK, GRAY, LIGHT_GRAY, CYAN, PURPLE, BLUE, BROWN, GREEN, RED, BLACK;

    public String getName() {
        return name().toLowerCase(java.util.Locale.ROOT);
    }
}
