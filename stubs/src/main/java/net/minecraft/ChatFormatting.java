// Stand-in for Minecraft 1.21.1: ChatFormatting, text colours.
package net.minecraft;

public enum ChatFormatting {
    WHITE, GRAY, GREEN, YELLOW, GOLD, RED;

    public String getName() {
        return name().toLowerCase(java.util.Locale.ROOT);
    }
}
