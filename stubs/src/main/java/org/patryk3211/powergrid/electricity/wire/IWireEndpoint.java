// Stand-in for the Power Grid mod: IWireEndpoint, something a wire end can be attached to.
package org.patryk3211.powergrid.electricity.wire;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public interface IWireEndpoint {
    boolean isValid(Level level);

    Vec3 getExactPosition(Level level);
}
