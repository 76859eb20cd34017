// Stand-in for the Power Grid mod: BaseWireEntity, an entity joining two wire endpoints.
package org.patryk3211.powergrid.electricity.wire;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public abstract class BaseWireEntity extends Entity {
    private IWireEndpoint endpoint1;
    private IWireEndpoint endpoint2;

    protected BaseWireEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    public IWireEndpoint getEndpoint1() {
        return endpoint1;
    }

    public IWireEndpoint getEndpoint2() {
        return endpoint2;
    }

    public void setEndpoint2(IWireEndpoint endpoint) {
        setEndpoints(endpoint1, endpoint);
    }

    /** Attaches the ends and puts the entity at the middle of its span. */
    protected void setEndpoints(IWireEndpoint first, IWireEndpoint second) {
        endpoint1 = first;
        endpoint2 = second;
        AABB box = getBoundingBox();
        setPos((box.minX + box.maxX) / 2.0D, (box.minY + box.maxY) / 2.0D, (box.minZ + box.maxZ) / 2.0D);
    }

    /** The box between the exact positions of both ends (just the first while the second is unset). */
    @Override
    public AABB getBoundingBox() {
        if (endpoint1 == null) {
            return super.getBoundingBox();
        }
        return new AABB(endpoint1.getExactPosition(level()), (endpoint2 != null ? endpoint2 : endpoint1).getExactPosition(level()));
    }
}
