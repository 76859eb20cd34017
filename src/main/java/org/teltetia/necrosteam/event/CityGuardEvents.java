/*
 * Runs a periodic defence job for city hubs, each identified by a sign whose persistent data
 * carries the managed flag. Chunk loads register hubs into a shared live set and a round-robin
 * queue. Every 40 overworld ticks, the tick handler takes up to three hubs from the front of the
 * queue. It drops any hub whose sign is gone, unloaded or no longer managed, and puts the rest
 * back at the tail. Each turn aims the hub's living guards at nearby monsters, and a hub marked
 * due every 200 ticks also gets its garrison topped up by at most one golem. Guard UUIDs sit in
 * numbered slot keys in the sign's data, which the death handler and a grace timer clear so the
 * slot can be refilled.
 */
package org.teltetia.necrosteam.event;

import java.util.Queue;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.teltetia.necrosteam.config.WastelandConfig;
import org.teltetia.necrosteam.world.CityServicePlan;

/**
 * Keeps managed city hubs in a work queue, tops up their iron golem garrisons
 * and points the guards at nearby hostile mobs.
 */
@EventBusSubscriber(modid = "wastelands")
public final class CityGuardEvents {

    /**
     * Marks golems spawned as city guards, so the death handler reacts only to them.
     */
    public static final String GUARD_TAG = "WastelandCityGuard";
    /**
     * Holds the hub sign's position packed with BlockPos.asLong, which guardKilled reads back with
     * BlockPos.of.
     */
    public static final String GUARD_HOME = "WastelandCityGuardHome";

    /**
     * Round-robin order of hubs waiting for a turn; each hub that passes its checks goes back on
     * the tail.
     */
    private static final Queue<Hub> QUEUE = new ConcurrentLinkedQueue<>();
    /**
     * Hubs currently known to be live. A hub enters the queue only when it is newly added here, so
     * a chunk that loads twice doesn't queue it twice. Removing a hub here makes its stale queue
     * entry get skipped and dropped on its next poll.
     */
    private static final Set<Hub> ACTIVE = ConcurrentHashMap.newKeySet();
    /** Hubs whose garrison check has come due and waits for their next turn. */
    private static final Set<Hub> GARRISON_DUE = ConcurrentHashMap.newKeySet();
    /**
     * Caps the work done in one 40-tick cycle.
     */
    private static final int MAX_HUBS_PER_CYCLE = 3;
    /**
     * How long a slot's golem may stay unresolved before the slot is given up and refilled: 12,000
     * ticks, ten minutes at the standard 20 ticks per second.
     */
    private static final long LOST_GRACE_TICKS = 12_000L;

    /** Guard post offsets from the city centre; the array index is the guard slot. */
    private static final int[][] COMPACT_POSTS = {
            {-7, 0}, {7, 0}, {0, -7}, {0, 7}, {-7, -7}, {7, 7}
    };
    /**
     * The first four megacity posts match the compact inner ring, and the other eight sit 39
     * blocks out on the axes and diagonals. Its length, 12, also bounds every slot scan in this
     * class.
     */
    private static final int[][] MEGA_POSTS = {
            {-7, 0}, {7, 0}, {0, -7}, {0, 7}, {-39, 0}, {39, 0}, {0, -39}, {0, 39},
            {-39, -39}, {39, 39}, {-39, 39}, {39, -39}
    };

    private CityGuardEvents() {}

    @SubscribeEvent
    public static void chunkLoaded(ChunkEvent.Load event) {
        // Only server levels and fully built LevelChunks are scanned; other chunk kinds are
        // skipped.
        if (!(event.getLevel() instanceof ServerLevel level)
                || !(event.getChunk() instanceof LevelChunk chunk)) return;
        CityHubSupport.eachManagedSign(chunk, sign -> {
            // The immutable copy keeps the Hub key's position fixed while it sits in the hash
            // sets.
            Hub hub = new Hub(level.dimension(), sign.getBlockPos().immutable());
            if (ACTIVE.add(hub)) QUEUE.offer(hub);
        });
    }

    @SubscribeEvent
    public static void tick(ServerTickEvent.Post event) {
        // The overworld clock serves as one shared timer for hubs in every dimension; floorMod
        // keeps the remainder non-negative.
        if (Math.floorMod(event.getServer().overworld().getGameTime(), 40L) != 0L) return;
        // Every 200 ticks each live hub's garrison check comes due.
        if (Math.floorMod(event.getServer().overworld().getGameTime(), 200L) == 0L) GARRISON_DUE.addAll(ACTIVE);
        // The quota is taken from the queue size before any hub is re-offered, so with fewer than
        // three queued no hub runs twice in a cycle; for example, with two queued the quota is 2
        // and each is polled once.
        int quota = Math.min(MAX_HUBS_PER_CYCLE, QUEUE.size());
        while (quota-- > 0) {
            Hub hub = QUEUE.poll();
            // Entries already removed from ACTIVE fall out here, because they are not offered
            // again.
            if (hub == null || !ACTIVE.contains(hub)) continue;
            ServerLevel level = event.getServer().getLevel(hub.dimension());
            // A hub whose level, chunk, sign or managed flag is gone is dropped; a later chunk
            // load registers it again if its sign is still managed.
            if (level == null || !loaded(level, hub.pos())
                    || !(level.getBlockEntity(hub.pos()) instanceof SignBlockEntity sign)
                    || !sign.getPersistentData().getBoolean(CityHubSupport.MANAGED_TAG)) {
                ACTIVE.remove(hub);
                continue;
            }

            // Hubs take turns, at most three per cycle. With more hubs queued, a hub's turn may
            // not fall on a multiple of 200, and its garrison is then checked on its first turn
            // after it.
            if (GARRISON_DUE.remove(hub)) ensureGarrison(level, sign);
            // Targeting runs on every turn, not only when the garrison is due.
            defend(level, sign);
            QUEUE.offer(hub);
        }
    }

    /**
     * Walks slots 0 up to the target, each tied to the post at the same index, and returns how
     * many golems it spawned, never more than one per call. A guard that is found alive clears its
     * missing mark. An unresolved UUID first gets a timestamp, and only after LOST_GRACE_TICKS is
     * the slot emptied and refilled. With target 2 and both slots empty, the first call spawns
     * slot 0 and stops at slot 1, returning 1. The second call fills slot 1 and returns 1, and a
     * third finds both alive and returns 0.
     */
    static int ensureGarrison(ServerLevel level, SignBlockEntity sign) {
        // With guards disabled, nothing spawns and the slot data is left as it is.
        if (!WastelandConfig.CITY_GUARDS_ENABLED.get()) return 0;
        CompoundTag data = sign.getPersistentData();
        boolean mega = data.getBoolean("WastelandCityMegacity");
        int[][] posts = mega ? MEGA_POSTS : COMPACT_POSTS;
        // guardTarget clamps the target to the posts array length, so posts[index] stays in
        // bounds.
        int target = guardTarget(data);
        BlockPos city = CityServicePlan.centreFromSign(sign.getBlockPos());
        int spawned = 0;

        for (int index = 0; index < target; index++) {
            String key = guardSlot(index);
            String missing = key + "MissingSince";
            int[] offset = posts[index];
            BlockPos spawnBase = city.offset(offset[0], 0, offset[1]);
            // A post in an unloaded chunk is skipped entirely, so neither its grace timer nor a
            // respawn moves forward until that chunk is loaded.
            if (!loaded(level, spawnBase)) continue;

            if (data.hasUUID(key)) {
                UUID id = data.getUUID(key);
                if (level.getEntity(id) instanceof IronGolem golem && golem.isAlive()) {
                    // Once the guard is found again, the missing mark is dropped so a later
                    // absence starts a fresh grace period.
                    if (data.contains(missing, Tag.TAG_LONG)) {
                        data.remove(missing);
                        sign.setChanged();
                    }
                    continue;
                }
                // The first miss only records the time, and the slot keeps its UUID so a golem
                // that resolves again later is kept.
                if (!data.contains(missing, Tag.TAG_LONG)) {
                    data.putLong(missing, level.getGameTime());
                    sign.setChanged();
                    continue;
                }
                long firstMissing = data.getLong(missing);
                // A recorded time later than the current clock also keeps waiting. With the golem
                // missing since tick 1,000, tick 12,999 gives 11,999 < 12,000 and the slot waits,
                // while at tick 13,000 it is cleared.
                if (level.getGameTime() < firstMissing
                        || level.getGameTime() - firstMissing < LOST_GRACE_TICKS) continue;
                data.remove(key);
                data.remove(missing);
            }

            // The cap check comes before spawning, so once one golem is spawned the next empty
            // slot ends the call; a failed spawn doesn't count, and the loop moves on to the
            // following slot.
            if (spawned >= 1) return spawned;
            if (spawnGuard(level, spawnBase, city, sign.getBlockPos(), key, sign, mega)) spawned++;
        }
        return spawned;
    }

    /**
     * Spawns a golem on top of the post's column and stores its UUID in the slot only after the
     * level accepts it, so a slot never names an entity that failed to be added. It returns false,
     * leaving the slot empty, when the spot isn't air, the entity can't be created, or adding
     * fails.
     */
    private static boolean spawnGuard(ServerLevel level, BlockPos base, BlockPos city,
            BlockPos hub, String slot, SignBlockEntity sign, boolean mega) {
        // The heightmap spot lies above the highest motion-blocking non-leaf block, but it can
        // still hold a non-blocking block such as a plant, which the air check refuses.
        BlockPos spawn = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, base);
        if (!level.getBlockState(spawn).isAir()) return false;
        IronGolem guard = EntityType.IRON_GOLEM.create(level);
        if (guard == null) return false;
        guard.moveTo(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5, 0f, 0f);
        guard.setPlayerCreated(true);
        guard.setCustomName(Component.literal(mega ? "Citadel Sentinel" : "Settlement Guard"));
        guard.setPersistenceRequired();
        guard.getPersistentData().putBoolean(GUARD_TAG, true);
        // Home is the sign's position, not the city centre, so guardKilled can find the sign that
        // holds the slot.
        guard.getPersistentData().putLong(GUARD_HOME, hub.asLong());
        guard.restrictTo(spawn, mega ? 16 : 13);
        AttributeInstance maxHealth = guard.getAttribute(Attributes.MAX_HEALTH);
        if (maxHealth != null) {
            // Both the base maximum and the current health are set; raising only the maximum would
            // leave the golem at its old health.
            maxHealth.setBaseValue(mega ? 160.0 : 125.0);
            guard.setHealth(mega ? 160f : 125f);
        }
        AttributeInstance damage = guard.getAttribute(Attributes.ATTACK_DAMAGE);
        if (damage != null) {
            damage.setBaseValue(mega ? 20.0 : 15.0);
        }
        if (!level.addFreshEntity(guard)) return false;
        sign.getPersistentData().putUUID(slot, guard.getUUID());
        sign.setChanged();
        return true;
    }

    /**
     * Only slots below the current target are commanded, so golems left in higher slots from a
     * larger earlier target are not given orders.
     */
    private static void defend(ServerLevel level, SignBlockEntity sign) {
        if (!WastelandConfig.CITY_GUARDS_ENABLED.get()) return;
        CompoundTag data = sign.getPersistentData();
        int target = guardTarget(data);
        for (int i = 0; i < target; i++) {
            String slot = guardSlot(i);
            if (!data.hasUUID(slot) || !(level.getEntity(data.getUUID(slot)) instanceof IronGolem guard)
                    || !guard.isAlive()) continue;
            acquireHostileTarget(level, guard);
        }
    }

    /** Keeps a living non-creeper Monster target; otherwise targets the nearest
     *  such Monster within 24 blocks. Creepers are never chosen. */
    public static boolean acquireHostileTarget(ServerLevel level, IronGolem guard) {
        if (!guard.isAlive()) return false;
        // Keeping a valid current target stops the guard switching targets on every turn.
        if (guard.getTarget() instanceof Monster current && current.isAlive()
                && !(current instanceof Creeper)) {
            return true;
        }

        Monster nearest = null;
        // Squared distances are compared against 24² = 576, and the strict < leaves out a mob
        // exactly 24 blocks away. The search box grows the golem's box 24 sideways and 8 up and
        // down, and its corners beyond 24 blocks fail this test.
        double nearestDistance = 24.0 * 24.0;
        for (Monster monster : level.getEntitiesOfClass(Monster.class,
                guard.getBoundingBox().inflate(24.0, 8.0, 24.0))) {
            if (!monster.isAlive() || monster instanceof Creeper) continue;
            double distance = guard.distanceToSqr(monster);
            if (distance < nearestDistance) {
                nearest = monster;
                nearestDistance = distance;
            }
        }
        if (nearest == null) return false;
        // Replaces whatever was held before, such as a creeper or a dead mob.
        guard.setTarget(nearest);
        return true;
    }

    @SubscribeEvent
    public static void guardKilled(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof IronGolem guard)
                || !(guard.level() instanceof ServerLevel level)
                || !guard.getPersistentData().getBoolean(GUARD_TAG)) return;
        BlockPos hub = BlockPos.of(guard.getPersistentData().getLong(GUARD_HOME));
        // If the sign's chunk is unloaded or the sign is gone, nothing is cleared, and the slot is
        // later handled by the grace timer in ensureGarrison.
        if (!loaded(level, hub) || !(level.getBlockEntity(hub) instanceof SignBlockEntity sign)) return;
        CompoundTag data = sign.getPersistentData();
        // Scans all 12 slot keys whatever the layout or target. Clearing both keys lets the next
        // garrison check refill the slot without waiting out the grace period.
        for (int i = 0; i < MEGA_POSTS.length; i++) {
            String key = guardSlot(i);
            if (data.hasUUID(key) && data.getUUID(key).equals(guard.getUUID())) {
                data.remove(key);
                data.remove(key + "MissingSince");
                sign.setChanged();
                return;
            }
        }
    }

    /**
     * Counts the slots, across all 12 keys, whose UUID resolves to a living golem, ignoring the
     * target.
     */
    static int loadedGuardCount(ServerLevel level, SignBlockEntity sign) {
        CompoundTag data = sign.getPersistentData();
        int count = 0;
        for (int i = 0; i < MEGA_POSTS.length; i++) {
            String key = guardSlot(i);
            if (data.hasUUID(key) && level.getEntity(data.getUUID(key)) instanceof IronGolem guard
                    && guard.isAlive()) count++;
        }
        return count;
    }

    @SubscribeEvent
    public static void chunkUnloaded(ChunkEvent.Unload event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        // Hubs are matched by chunk coordinates, and shifting a block coordinate right by 4
        // floor-divides it by 16, so x = -1 lies in chunk -1.
        int x = event.getChunk().getPos().x;
        int z = event.getChunk().getPos().z;
        ACTIVE.removeIf(hub -> hub.dimension().equals(level.dimension())
                && (hub.pos().getX() >> 4) == x && (hub.pos().getZ() >> 4) == z);
        QUEUE.removeIf(hub -> hub.dimension().equals(level.dimension())
                && (hub.pos().getX() >> 4) == x && (hub.pos().getZ() >> 4) == z);
    }

    @SubscribeEvent
    public static void stopping(ServerStoppingEvent event) {
        // Static sets outlive a server instance within the same JVM, so they are emptied to keep
        // one world's hubs out of the next.
        QUEUE.clear();
        ACTIVE.clear();
        GARRISON_DUE.clear();
    }

    /** Falls back to a default for signs without a stored target and clamps the
     *  value to the number of available posts. */
    static int guardTarget(CompoundTag data) {
        boolean mega = data.getBoolean("WastelandCityMegacity");
        int max = mega ? MEGA_POSTS.length : COMPACT_POSTS.length;
        int fallback = mega ? 10 : 3;
        int configured = data.contains("WastelandCityGuardTarget", Tag.TAG_INT)
                ? data.getInt("WastelandCityGuardTarget") : fallback;
        // For example, a megacity storing 9,000 gets 12, and a stored -8 gets 0.
        return Math.max(0, Math.min(max, configured));
    }

    private static String guardSlot(int index) {
        // The index also picks the post, so slot N always uses posts[N].
        return "WastelandCityGuardSlot" + index;
    }

    private static boolean loaded(ServerLevel level, BlockPos pos) {
        return CityHubSupport.isLoaded(level, pos);
    }

    /**
     * Record equality over dimension and position collapses repeated registrations of one sign
     * into a single entry in ACTIVE and GARRISON_DUE.
     */
    private record Hub(ResourceKey<Level> dimension, BlockPos pos) {}
}
