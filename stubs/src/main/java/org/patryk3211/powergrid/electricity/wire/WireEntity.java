// Stand-in for the Power Grid mod: WireEntity, a wire entity made from a stack of wire items.
package org.patryk3211.powergrid.electricity.wire;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class WireEntity extends BaseWireEntity {
    protected ItemStack wire;

    protected WireEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    public ItemStack getWire() {
        return wire;
    }
}
