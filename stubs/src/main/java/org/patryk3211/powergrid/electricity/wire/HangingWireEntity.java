// Stand-in for the Power Grid mod: HangingWireEntity, a wire hanging freely between two endpoints.
package org.patryk3211.powergrid.electricity.wire;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.patryk3211.powergrid.PowerGrid;

public class HangingWireEntity extends WireEntity {
    public HangingWireEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    /** A new wire between the endpoints, not yet added to the level; null unless both endpoints are valid. */
    public static HangingWireEntity create(Level level, IWireEndpoint endpoint1, IWireEndpoint endpoint2, ItemStack wire, Object unused) {
        if (!endpoint1.isValid(level) || !endpoint2.isValid(level)) {
            return null;
        }
        HangingWireEntity entity = PowerGrid.HANGING_WIRE.get().create(level);
        entity.wire = wire;
        entity.setEndpoints(endpoint1, endpoint2);
        return entity;
    }
}
