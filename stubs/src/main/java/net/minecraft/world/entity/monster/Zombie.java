// Stand-in for Minecraft 1.21.1: Zombie, which catches fire under the open sky by day.
package net.minecraft.world.entity.monster;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Zombie extends Monster {
    public Zombie(EntityType<? extends Zombie> type, Level level) {
        super(type, level);
    }

    @Override
    protected void aiStep() {
        if (level() instanceof ServerLevel server && server.isDay() && server.canSeeSky(blockPosition()) && !isOnFire()) {
            setRemainingFireTicks(160);
        }
        super.aiStep();
    }
}
