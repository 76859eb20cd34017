// Stand-in for the Power Grid mod: PowerGrid, the mod class registering its devices, wire items and wire entities.
package org.patryk3211.powergrid;

import java.util.function.BiFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.patryk3211.powergrid.electricity.base.ElectricBlock;
import org.patryk3211.powergrid.electricity.base.ElectricBlockEntity;
import org.patryk3211.powergrid.electricity.battery.BatteryBlockEntity;
import org.patryk3211.powergrid.electricity.light.LightFixtureBlockEntity;
import org.patryk3211.powergrid.electricity.wire.BlockWireEntity;
import org.patryk3211.powergrid.electricity.wire.HangingWireEntity;

/**
 * Fills block, item and entity-type deferred registers in static initialisation, then the
 * constructor attaches the three to the mod bus: two wire entity types, four device blocks each
 * pairing an ElectricBlock with a block-entity factory (connector one terminal, solar panel two),
 * and three items.
 */
@Mod(PowerGrid.MOD_ID)
public class PowerGrid {
    public static final String MOD_ID = "powergrid";
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(MOD_ID);
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(MOD_ID);
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES = DeferredRegister.create(Registries.ENTITY_TYPE, MOD_ID);

    public static final DeferredHolder<EntityType<?>, EntityType<HangingWireEntity>> HANGING_WIRE =
            ENTITY_TYPES.register("hanging_wire", () -> new EntityType<>(HangingWireEntity::new, 0.1F, 0.1F, 1, 0));
    public static final DeferredHolder<EntityType<?>, EntityType<BlockWireEntity>> BLOCK_WIRE =
            ENTITY_TYPES.register("block_wire", () -> new EntityType<>(BlockWireEntity::new, 0.1F, 0.1F, 1, 0));

    static {
        device("heavy_wire_connector", (pos, state) -> new ElectricBlockEntity(pos, state, 1));
        device("light_fixture", LightFixtureBlockEntity::new);
        device("solar_panel", (pos, state) -> new ElectricBlockEntity(pos, state, 2));
        device("battery", BatteryBlockEntity::new);
        for (String item : new String[] {"wire", "insulated_copper_wire", "lv_light_bulb"}) {
            ITEMS.registerSimpleItem(item, new Item.Properties());
        }
    }

    public PowerGrid(IEventBus modBus) {
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        ENTITY_TYPES.register(modBus);
    }

    private static void device(String name, BiFunction<BlockPos, BlockState, BlockEntity> blockEntity) {
        BLOCKS.register(name, () -> new ElectricBlock(BlockBehaviour.Properties.of().forceSolidOff().withBlockEntity(), blockEntity));
    }
}
