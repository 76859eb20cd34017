// Stand-in for Minecraft 1.21.1: UseAnim, how an item is used (eaten, drunk...).
package net.minecraft.world.item;

public enum UseAnim {
    NONE, EAT, DRINK
}
