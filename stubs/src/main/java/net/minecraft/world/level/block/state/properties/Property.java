// Stand-in for Minecraft 1.21.1: Property, one named variable of a block state.
package net.minecraft.world.level.block.state.properties;

import java.util.List;
import java.util.Optional;

public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final List<T> values;

    protected Property(String name, List<T> values) {
        this.name = name;
        this.values = List.copyOf(values);
    }

    public String getName() {
        return name;
    }

    public List<T> getPossibleValues() {
        return values;
    }

    public String getName(T value) {
        return value.toString().toLowerCase(java.util.Locale.ROOT);
    }

    public Optional<T> getValue(String text) {
        return values.stream().filter(value -> getName(value).equals(text)).findFirst();
    }

    /**
     * This stub gives only the name, while Minecraft's Property.toString also lists the class and
     * the values.
     */
    @Override
    public String toString() {
        return name;
    }
}
