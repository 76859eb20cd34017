// Stand-in for Minecraft 1.21.1: BlockState, a block with values for its properties (one shared instance each).
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;

public final class BlockState {
    private final Block block;
    private final List<Property<?>> properties;
    private final List<Comparable<?>> values;

    public BlockState(Block block, List<Property<?>> properties, List<Comparable<?>> values) {
        this.block = block;
        this.properties = properties;
        this.values = values;
    }

    public Block getBlock() {
        return block;
    }

    public boolean is(Block other) {
        return block == other;
    }

    public boolean is(TagKey<Block> tag) {
        return BuiltInRegistries.BLOCK.wrapAsHolder(block).is(tag);
    }

    public boolean isAir() {
        return block.properties().air;
    }

    public boolean canBeReplaced() {
        return block.properties().replaceable;
    }

    public FluidState getFluidState() {
        // Every liquid block reports a water fluid state here, whatever its block; Minecraft takes
        // the fluid from the block.
        return block.properties().liquid ? FluidState.WATER : FluidState.EMPTY;
    }

    public boolean isFaceSturdy(BlockGetter level, BlockPos pos, Direction face) {
        // Uses one solid flag for every face and ignores level, pos and face; Minecraft checks the
        // block's shape on that face.
        return block.properties().solid;
    }

    /** Movement is stopped by it (fluids included): what the MOTION_BLOCKING heightmaps count. */
    public boolean blocksMotion() {
        // Minecraft's blocksMotion is false for fluids, which its heightmap test adds separately;
        // this returns true for liquid blocks.
        return !block.properties().noCollision || block.properties().liquid;
    }

    public boolean isRedstoneConductor() {
        return block.properties().solid;
    }

    public boolean isRandomlyTicking() {
        return block.properties().randomTicks;
    }

    public boolean hasBlockEntity() {
        return block.properties().blockEntity;
    }

    public boolean hasProperty(Property<?> property) {
        return properties.contains(property);
    }

    public List<Property<?>> getProperties() {
        return properties;
    }

    public <T extends Comparable<T>> T getValue(Property<T> property) {
        int index = properties.indexOf(property);
        if (index < 0) {
            throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + block);
        }
        @SuppressWarnings("unchecked")
        T value = (T) values.get(index);
        return value;
    }

    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
        int index = properties.indexOf(property);
        if (index < 0 || !property.getPossibleValues().contains(value)) {
            throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + block);
        }
        List<Comparable<?>> changed = new ArrayList<>(values);
        changed.set(index, value);
        return block.stateOf(changed);
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("Block{").append(BuiltInRegistries.BLOCK.getKey(block)).append('}');
        for (int i = 0; i < properties.size(); i++) {
            text.append(i == 0 ? '[' : ',').append(properties.get(i).getName()).append('=').append(name(properties.get(i), values.get(i)));
        }
        return properties.isEmpty() ? text.toString() : text.append(']').toString();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Comparable<T>> String name(Property<T> property, Comparable<?> value) {
        return property.getName((T) value);
    }
}
