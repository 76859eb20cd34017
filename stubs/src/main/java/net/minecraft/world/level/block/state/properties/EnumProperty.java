// Stand-in for Minecraft 1.21.1: EnumProperty, a block state property over enum values.
package net.minecraft.world.level.block.state.properties;

import java.util.List;

public class EnumProperty<E extends Enum<E>> extends Property<E> {
    protected EnumProperty(String name, List<E> values) {
        super(name, values);
    }

    @SafeVarargs
    public static <E extends Enum<E>> EnumProperty<E> create(String name, E... values) {
        return new EnumProperty<>(name, List.of(values));
    }
}
