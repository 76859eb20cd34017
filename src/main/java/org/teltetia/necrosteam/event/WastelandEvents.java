/*
 * Runs the wasteland's server-side hooks: placing each new player at a starter bunker, filling in
 * road signs and spawning settlement populations from data stored on signs, ticking radiation for
 * players, and putting out daylight fires on zombies. Chunk loads scan signs and add work to
 * shared static queues. Each server tick drains those queues under small per-tick budgets and puts
 * an entry back at the tail, up to a retry cap, while the chunks around it are not yet loaded.
 * QUEUED_POPULATIONS keeps each population entry unique until it is handled or dropped, and server
 * stopping clears all three collections.
 */
package org.teltetia.necrosteam.event;

import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.monster.ZombieVillager;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.entity.SignText;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.teltetia.necrosteam.Wasteland;
import org.teltetia.necrosteam.config.WastelandConfig;
import org.teltetia.necrosteam.radiation.RadiationManager;
import org.teltetia.necrosteam.world.WastelandBunker;
import org.teltetia.necrosteam.world.WastelandWorldData;
import org.teltetia.necrosteam.world.WastelandWorlds;

@EventBusSubscriber(modid = "wastelands")
public final class WastelandEvents {
    /**
     * Sign entries are not deduplicated, so loading the same chunk again can queue a sign twice; a
     * later copy rewrites the sign from its own saved strings.
     */
    private static final Queue<PendingRoadSign> PENDING_ROAD_SIGNS = new ConcurrentLinkedQueue<>();
    private static final Queue<PendingPopulation> PENDING_POPULATIONS = new ConcurrentLinkedQueue<>();
    /**
     * add() returns false for a key already present, so a waiting sign is queued only once; every
     * exit path in the tick removes the key again.
     */
    private static final Set<PopulationKey> QUEUED_POPULATIONS = ConcurrentHashMap.newKeySet();
    /**
     * With no retries, 40 queued signs take three ticks to drain: 16, then 16, then 8.
     */
    private static final int ROAD_SIGN_BUDGET_PER_TICK = 16;
    /**
     * Because each retried entry goes to the tail and the budget is fixed at the start of a tick,
     * each entry is tried at most once per tick, so 200 retries means waiting at least 200 ticks.
     */
    private static final int ROAD_SIGN_MAX_RETRIES = 200;
    /**
     * Kept low because one population entry can spawn several entities.
     */
    private static final int POPULATION_BUDGET_PER_TICK = 2;
    private static final int POPULATION_MAX_RETRIES = 400;

    private WastelandEvents() {
    }

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        ServerLevel level = player.serverLevel();
        if (!WastelandWorlds.isWasteland(level, player.blockPosition())) {
            return;
        }

        // Passes initialization through the server executor so that it runs on the server thread.
        level.getServer().execute(() -> initializePlayer(player));
    }

    private static void initializePlayer(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        WastelandWorldData data = WastelandWorldData.get(level);
        // Initialization happens once per player UUID, as recorded in the world data.
        if (data.initialized(player.getUUID())) {
            return;
        }

        BlockPos spawnAnchor = data.bunkerCenter();
        // The bunker is generated at most once per world, at the position of the first player who
        // is initialized; later players are sent to the stored centre. With the option off and no
        // bunker stored, the anchor stays null and no teleport happens.
        if (WastelandConfig.SPAWN_BUNKER.get() && !data.bunkerGenerated()) {
            spawnAnchor = WastelandBunker.generate(level, player.blockPosition(), level.getRandom());
            data.setBunker(spawnAnchor);
            Wasteland.LOGGER.info("Generated starter bunker at {} for {}", spawnAnchor, player.getGameProfile().getName());
        }

        if (spawnAnchor != null) {
            // The player stands one block above the anchor, and the +0.5 offsets centre them on
            // the block.
            BlockPos spawn = spawnAnchor.above();
            player.teleportTo(level, spawn.getX() + 0.5D, spawn.getY(), spawn.getZ() + 0.5D, player.getYRot(), player.getXRot());
            // The respawn point is forced and set without a chat message.
            player.setRespawnPosition(level.dimension(), spawn, player.getYRot(), true, false);
        }

        // The player is marked even when no teleport happened, so a later login never places them
        // again.
        data.initialize(player.getUUID());
    }

    @SubscribeEvent
    public static void onChunkLoad(ChunkEvent.Load event) {
        if (!(event.getLevel() instanceof ServerLevel level) || !(event.getChunk() instanceof LevelChunk chunk)) {
            return;
        }

        // Only signs that carry a road destination are considered, and population tags are read
        // only from those signs.
        for (BlockEntity blockEntity : chunk.getBlockEntities().values()) {
            if (blockEntity instanceof SignBlockEntity sign) {
                String destination = sign.getPersistentData().getString("WastelandRoadDestination");
                if (!destination.isBlank()) {
                    String subtitle = sign.getPersistentData().getString("WastelandRoadSubtitle");
                    String status = sign.getPersistentData().getString("WastelandRoadStatus");
                    // The strings are copied now, with defaults for blank values, so the tick can
                    // still fill the sign if its tags are gone by then.
                    PENDING_ROAD_SIGNS.offer(new PendingRoadSign(
                            level.dimension(),
                            sign.getBlockPos().immutable(),
                            destination,
                            subtitle.isBlank() ? "SETTLEMENT" : subtitle,
                            status.isBlank() ? "POWER OFFLINE" : status,
                            0
                    ));

                    String populationKind = sign.getPersistentData().getString("WastelandPopulationKind");
                    int populationCount = sign.getPersistentData().getInt("WastelandPopulationCount");
                    if (!populationKind.isBlank() && populationCount > 0) {
                        PopulationKey key = new PopulationKey(level.dimension(), sign.getBlockPos().immutable());
                        if (QUEUED_POPULATIONS.add(key)) {
                            PENDING_POPULATIONS.offer(new PendingPopulation(
                                    key.dimension(),
                                    key.pos(),
                                    populationKind,
                                    populationCount,
                                    0
                            ));
                        }
                    }
                }
            }
        }
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        // The budget is taken from the queue size before polling, so entries put back during this
        // tick are not polled again until the next one.
        int budget = Math.min(ROAD_SIGN_BUDGET_PER_TICK, PENDING_ROAD_SIGNS.size());
        while (budget-- > 0) {
            PendingRoadSign pending = PENDING_ROAD_SIGNS.poll();
            if (pending == null) {
                // Returning here also skips the population pass for this tick.
                return;
            }
            ServerLevel level = event.getServer().getLevel(pending.dimension());
            if (level == null) {
                continue;
            }
            // Work waits until the 3x3 block of chunks around the sign is loaded; once the retries
            // run out, the entry is silently dropped.
            if (!neighbourhoodLoaded(level, pending.pos())) {
                if (pending.retries() < ROAD_SIGN_MAX_RETRIES) {
                    PENDING_ROAD_SIGNS.offer(pending.retry());
                }
                continue;
            }
            if (!(level.getBlockEntity(pending.pos()) instanceof SignBlockEntity sign)) {
                continue;
            }

            // The sign's current tag takes precedence, and the queued copy is only a fallback.
            String destination = sign.getPersistentData().getString("WastelandRoadDestination");
            if (destination.isBlank()) {
                destination = pending.destination();
            }
            if (destination.isBlank()) {
                continue;
            }
            SignText text = sign.getFrontText()
                    .setColor(DyeColor.BLACK)
                    .setMessage(0, Component.literal(destination))
                    .setMessage(1, Component.literal(pending.subtitle()))
                    .setMessage(2, Component.literal(pending.status()));
            // Removing the tags makes any later queued copy of this sign fall back to its own
            // strings.
            sign.getPersistentData().remove("WastelandRoadDestination");
            sign.getPersistentData().remove("WastelandRoadSubtitle");
            sign.getPersistentData().remove("WastelandRoadStatus");
            sign.setText(text, true);
        }

        // Unlike the sign loop, a null poll here only ends the loop.
        int populationBudget = Math.min(POPULATION_BUDGET_PER_TICK, PENDING_POPULATIONS.size());
        while (populationBudget-- > 0) {
            PendingPopulation pending = PENDING_POPULATIONS.poll();
            if (pending == null) {
                break;
            }
            ServerLevel level = event.getServer().getLevel(pending.dimension());
            PopulationKey key = new PopulationKey(pending.dimension(), pending.pos());
            if (level == null) {
                // The key is removed on every drop path so that a later chunk load can queue this
                // sign again.
                QUEUED_POPULATIONS.remove(key);
                continue;
            }
            if (!neighbourhoodLoaded(level, pending.pos())) {
                if (pending.retries() < POPULATION_MAX_RETRIES) {
                    PENDING_POPULATIONS.offer(pending.retry());
                } else {
                    QUEUED_POPULATIONS.remove(key);
                }
                continue;
            }
            processPopulation(level, pending);
            QUEUED_POPULATIONS.remove(key);
        }
    }

    private static void processPopulation(ServerLevel level, PendingPopulation pending) {
        if (!(level.getBlockEntity(pending.pos()) instanceof SignBlockEntity sign)) {
            return;
        }

        // Values still on the sign take precedence over the queued snapshot.
        String kind = sign.getPersistentData().getString("WastelandPopulationKind");
        int count = sign.getPersistentData().getInt("WastelandPopulationCount");
        if (kind.isBlank()) {
            kind = pending.kind();
        }
        if (count <= 0) {
            count = pending.count();
        }
        if (kind.isBlank() || count <= 0) {
            return;
        }

        // The tags are cleared before any spawning, and setChanged marks the sign dirty so the
        // removal is saved. After this, the sign's next load does not spawn the population again.
        sign.getPersistentData().remove("WastelandPopulationKind");
        sign.getPersistentData().remove("WastelandPopulationCount");
        sign.setChanged();

        // The seed comes from the world seed XORed with the packed sign position, so spawn offsets
        // and yaws are the same for a given sign in a given world.
        RandomSource random = RandomSource.create(level.getSeed() ^ pending.pos().asLong());
        for (int i = 0; i < count; i++) {
            // The offsets range from -6 to 6 on x and z, a 13x13 square; the y value is then
            // replaced by the heightmap surface.
            BlockPos approximate = pending.pos().offset(random.nextInt(13) - 6, 0, random.nextInt(13) - 6);
            BlockPos pos = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, approximate);
            if ("infected".equals(kind)) {
                // The first max(2, count-2) spawns are zombie villagers and the rest are zombies.
                // For count 5 that gives 3 zombie villagers and 2 zombies; for count 3, 2 and 1;
                // for count 1, a single zombie villager.
                if (i < Math.max(2, count - 2)) {
                    spawnZombieVillager(level, pos, random);
                } else {
                    spawnZombie(level, pos, random);
                }
            } else if (WastelandConfig.SETTLEMENT_SURVIVORS.get()) {
                spawnVillager(level, pos, random, i, pending.pos());
            }
        }
    }

    private static void spawnVillager(ServerLevel level, BlockPos pos, RandomSource random, int residentIndex, BlockPos cityHub) {
        // The loop index is passed as the resident index, with the sign position as the hub and a
        // random yaw.
        CityResidentFactory.spawn(level, pos, cityHub, residentIndex, random.nextFloat() * 360.0F, true);
    }

    private static void spawnZombieVillager(ServerLevel level, BlockPos pos, RandomSource random) {
        ZombieVillager zombie = EntityType.ZOMBIE_VILLAGER.create(level);
        // If create returns null, the spawn is skipped without notice.
        if (zombie != null) {
            zombie.moveTo(pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D, random.nextFloat() * 360.0F, 0.0F);
            zombie.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), MobSpawnType.STRUCTURE, null);
            // Persistence keeps structure-spawned mobs from despawning when players are far away.
            zombie.setPersistenceRequired();
            level.addFreshEntityWithPassengers(zombie);
        }
    }

    private static void spawnZombie(ServerLevel level, BlockPos pos, RandomSource random) {
        Zombie zombie = EntityType.ZOMBIE.create(level);
        if (zombie != null) {
            zombie.moveTo(pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D, random.nextFloat() * 360.0F, 0.0F);
            zombie.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), MobSpawnType.STRUCTURE, null);
            zombie.setPersistenceRequired();
            level.addFreshEntityWithPassengers(zombie);
        }
    }

    private static boolean neighbourhoodLoaded(ServerLevel level, BlockPos pos) {
        // The arithmetic shift floors toward negative infinity, so block x = -1 maps to chunk -1,
        // not 0.
        int chunkX = pos.getX() >> 4;
        int chunkZ = pos.getZ() >> 4;

        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                // getChunkNow returns only chunks that are already loaded and never triggers a
                // load, so a null here means not ready yet.
                if (level.getChunkSource().getChunkNow(chunkX + dx, chunkZ + dz) == null) {
                    return false;
                }
            }
        }
        return true;
    }

    @SubscribeEvent
    public static void onEntityTick(EntityTickEvent.Post event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            RadiationManager.tick(player);
        } else if (event.getEntity() instanceof Zombie zombie
                && !zombie.level().isClientSide()
                && WastelandConfig.DAYLIGHT_ZOMBIES.get()
                && zombie.isOnFire()) {
            ServerLevel level = (ServerLevel) zombie.level();
            // Any fire on a zombie is cleared, whatever its cause, while it is daytime, the zombie
            // is under open sky, and it is inside the wasteland.
            if (level.isDay()
                    && level.canSeeSky(zombie.blockPosition())
                    && WastelandWorlds.isWasteland(level, zombie.blockPosition())) {
                zombie.clearFire();
            }
        }
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        // The static queues outlive a server instance in the same JVM, so clearing them keeps
        // stale positions out of the next session.
        PENDING_ROAD_SIGNS.clear();
        PENDING_POPULATIONS.clear();
        QUEUED_POPULATIONS.clear();
    }

    private record PendingRoadSign(ResourceKey<Level> dimension, BlockPos pos, String destination, String subtitle, String status, int retries) {
        /**
         * Records are immutable, so a retry builds a copy with the counter increased by one.
         */
        private PendingRoadSign retry() {
            return new PendingRoadSign(dimension, pos, destination, subtitle, status, retries + 1);
        }
    }

    private record PendingPopulation(ResourceKey<Level> dimension, BlockPos pos, String kind, int count, int retries) {
        private PendingPopulation retry() {
            return new PendingPopulation(dimension, pos, kind, count, retries + 1);
        }
    }

    /**
     * Record equality on dimension and position is what makes the dedupe set work.
     */
    private record PopulationKey(ResourceKey<Level> dimension, BlockPos pos) {
    }
}
