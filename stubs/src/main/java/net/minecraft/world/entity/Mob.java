// Stand-in for Minecraft 1.21.1: Mob, an entity with a target it walks to and hits.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * In place of the game's goal and pathfinding AI, the mob walks straight at its target, snapped to
 * the top block, and hits once every 20 ticks in reach. finalizeSpawn() returns the group data
 * untouched, skipping the game's follow-range bonus and handedness roll, and doHurtTarget() deals
 * bare damage with no knockback.
 */
public abstract class Mob extends LivingEntity {
    private static final double SPEED = 0.2D;
    private LivingEntity target;
    private boolean noAi;
    private boolean persistenceRequired;
    private BlockPos restrictCenter;
    private int restrictRadius = -1;
    private int attackCooldown;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }

    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType,
            SpawnGroupData groupData) {
        return groupData;
    }

    public void setPersistenceRequired() {
        persistenceRequired = true;
    }

    public boolean isPersistenceRequired() {
        return persistenceRequired;
    }

    public LivingEntity getTarget() {
        return target;
    }

    public void setTarget(LivingEntity target) {
        this.target = target;
    }

    public void setNoAi(boolean noAi) {
        this.noAi = noAi;
    }

    public void restrictTo(BlockPos center, int radius) {
        this.restrictCenter = center;
        this.restrictRadius = radius;
    }

    /** A melee hit for the ATTACK_DAMAGE attribute. */
    public boolean doHurtTarget(Entity entity) {
        return entity instanceof LivingEntity living
                && living.hurt((float) getAttribute(Attributes.ATTACK_DAMAGE).getValue());
    }

    /** Walks straight to a living target (staying within its home area) and hits it once a second in reach. */
    @Override
    protected void aiStep() {
        if (attackCooldown > 0) {
            attackCooldown--;
        }
        if (noAi || target == null) {
            return;
        }
        if (!target.isAlive() || target.level() != level()) {
            target = null;
            return;
        }
        double reach = getType().width() * 2.0D;
        double reachSqr = reach * reach + target.getType().width();
        double dx = target.getX() - getX();
        double dz = target.getZ() - getZ();
        double distance = Math.sqrt(dx * dx + dz * dz);
        if (distanceToSqr(target) > reachSqr && distance > 0) {
            double step = Math.min(SPEED, distance);
            double nx = getX() + dx / distance * step;
            double nz = getZ() + dz / distance * step;
            if (restrictRadius < 0 || restrictCenter.distSqr(new BlockPos((int) Math.floor(nx), restrictCenter.getY(),
                    (int) Math.floor(nz))) <= (double) restrictRadius * restrictRadius) {
                int ny = level() instanceof ServerLevel server
                        ? server.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, (int) Math.floor(nx), (int) Math.floor(nz))
                        : (int) getY();
                setPos(nx, ny, nz);
            }
        } else if (attackCooldown == 0 && distanceToSqr(target) <= reachSqr) {
            doHurtTarget(target);
            attackCooldown = 20;
        }
    }
}
