// Stand-in for Minecraft 1.21.1: Block, with its states and the hooks the level calls.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public class Block extends BlockBehaviour implements ItemLike {
    public static final int UPDATE_NEIGHBORS = 1;
    public static final int UPDATE_CLIENTS = 2;
    public static final int UPDATE_ALL = 3;

    private final List<Property<?>> stateProperties = new ArrayList<>();
    private final Map<List<Comparable<?>>, BlockState> states = new HashMap<>();
    private final BlockState defaultState;

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        createBlockStateDefinition(stateProperties);
        List<Comparable<?>> defaults = new ArrayList<>();
        for (Property<?> property : stateProperties) {
            defaults.add(property.getPossibleValues().get(0));
        }
        defaultState = stateOf(defaults);
    }

    /** Subclasses list their state properties here; the first value of each is the default. */
    protected void createBlockStateDefinition(List<Property<?>> builder) {
    }

    public final BlockState defaultBlockState() {
        return defaultState;
    }

    /** The one shared state holding these values. */
    public final BlockState stateOf(List<Comparable<?>> values) {
        return states.computeIfAbsent(List.copyOf(values), key -> new BlockState(this, stateProperties, key));
    }

    /** A new block entity for blocks that have one, else null. */
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return state.hasBlockEntity() ? new BlockEntity(pos, state) { } : null;
    }

    /** A neighbour changed: redstone users look at their signal again. */
    public void neighborChanged(BlockState state, Level level, BlockPos pos) {
    }

    /** A scheduled tick this block asked for has come. */
    public void tick(BlockState state, ServerLevel level, BlockPos pos) {
    }

    public void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
    }

    @Override
    public Item asItem() {
        return Item.byBlock(this);
    }

    public String getDescriptionId() {
        var id = BuiltInRegistries.BLOCK.getKey(this);
        return "block." + id.getNamespace() + "." + id.getPath().replace('/', '.');
    }

    @Override
    public String toString() {
        return "Block{" + BuiltInRegistries.BLOCK.getKey(this) + "}";
    }
}
