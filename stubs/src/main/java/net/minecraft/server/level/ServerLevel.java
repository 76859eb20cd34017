// Stand-in for Minecraft 1.21.1: ServerLevel, a dimension on the server: blocks, block entities, entities, time.
package net.minecraft.server.level;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

/**
 * Keeps a dimension in memory: blocks come from a ServerChunkCache that builds terrain on demand,
 * entities sit in one map, and tick advances time, scheduled ticks, random ticks and entities;
 * unlike Minecraft, build height is fixed at -64 to 320 for every dimension.
 */
public class ServerLevel extends Level implements WorldGenLevel {
    private static final int MIN_Y = -64;
    private static final int MAX_Y = 320;
    private static final int RANDOM_TICKS_PER_SECTION = 3;

    private final MinecraftServer server;
    private final ResourceKey<Level> dimension;
    private final long seed;
    private final ServerChunkCache chunkSource;
    private final DimensionDataStorage dataStorage;
    private final RandomSource random;
    private final Map<UUID, Entity> entities = new LinkedHashMap<>();
    private final List<ScheduledTick> scheduledTicks = new ArrayList<>();
    private long gameTime;
    private long dayTime;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, ChunkGenerator generator, long seed, Path dataFolder) {
        this.server = server;
        this.dimension = dimension;
        this.seed = seed;
        this.random = RandomSource.create(seed);
        this.chunkSource = new ServerChunkCache(this, generator, new RandomState(seed));
        this.dataStorage = new DimensionDataStorage(dataFolder, server.registryAccess());
    }

    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public ResourceKey<Level> dimension() {
        return dimension;
    }

    @Override
    public long getSeed() {
        return seed;
    }

    @Override
    public int getMinBuildHeight() {
        return MIN_Y;
    }

    @Override
    public int getMaxBuildHeight() {
        return MAX_Y;
    }

    @Override
    public ServerLevel getLevel() {
        return this;
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    public RandomSource getRandom() {
        return random;
    }

    public RegistryAccess registryAccess() {
        return server.registryAccess();
    }

    public long getGameTime() {
        return gameTime;
    }

    public long getDayTime() {
        return dayTime;
    }

    public void setGameTime(long gameTime) {
        this.gameTime = gameTime;
    }

    public void setDayTime(long dayTime) {
        this.dayTime = dayTime;
    }

    /** From sunrise to sunset. */
    public boolean isDay() {
        long time = Math.floorMod(dayTime, 24000L);
        // Goes by day time alone, where Minecraft's isDay reads sky darkness, which rain and the
        // dimension also affect.
        return time < 12542L || time >= 23460L;
    }

    // ---- blocks

    private LevelChunk chunkAt(BlockPos pos) {
        return chunkSource.terrain(pos.getX() >> 4, pos.getZ() >> 4);
    }

    private boolean outsideBuildHeight(BlockPos pos) {
        return pos.getY() < MIN_Y || pos.getY() >= MAX_Y;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        // Reading a chunk that does not exist yet generates only its terrain, without features,
        // where Minecraft loads the chunk fully.
        return outsideBuildHeight(pos) ? Blocks.AIR.defaultBlockState() : chunkAt(pos).getBlockState(pos.getX(), pos.getY(), pos.getZ());
    }

    /**
     * Sets a block. A block entity is made at once for blocks that have one and dropped with the
     * block; flag 1 (in 3) tells the neighbours.
     */
    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (outsideBuildHeight(pos)) {
            return false;
        }
        LevelChunk chunk = chunkAt(pos);
        // Neither onRemove nor onPlace runs here, unlike Minecraft, and every flag other than
        // neighbour updates is ignored.
        BlockState old = chunk.setBlockState(pos.getX(), pos.getY(), pos.getZ(), state);
        if (old == state) {
            return false;
        }
        BlockPos key = pos.immutable();
        BlockEntity existing = chunk.getBlockEntities().get(key);
        if (existing != null && (!state.hasBlockEntity() || !old.is(state.getBlock()))) {
            chunk.getBlockEntities().remove(key);
            existing = null;
        }
        if (existing != null) {
            existing.setBlockState(state);
        } else if (state.hasBlockEntity()) {
            BlockEntity created = state.getBlock().newBlockEntity(key, state);
            created.setLevel(this);
            chunk.getBlockEntities().put(key, created);
        }
        if ((flags & Block.UPDATE_NEIGHBORS) != 0) {
            updateNeighborsAt(pos);
        }
        return true;
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, Block.UPDATE_ALL);
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return outsideBuildHeight(pos) ? null : chunkAt(pos).getBlockEntities().get(pos);
    }

    @Override
    public int getHeight(Heightmap.Types type, int x, int z) {
        return chunkSource.terrain(x >> 4, z >> 4).getHeight(type, x, z);
    }

    public BlockPos getHeightmapPos(Heightmap.Types type, BlockPos pos) {
        return new BlockPos(pos.getX(), getHeight(type, pos.getX(), pos.getZ()), pos.getZ());
    }

    /** Only air above pos: the column's top non-air block is below it. */
    public boolean canSeeSky(BlockPos pos) {
        return pos.getY() >= getHeight(Heightmap.Types.WORLD_SURFACE_WG, pos.getX(), pos.getZ());
    }

    public Holder<Biome> getBiome(BlockPos pos) {
        // The Y coordinate is ignored, unlike Minecraft's three-dimensional biome lookup.
        return chunkSource.getGenerator().getBiomeSource().getNoiseBiome(pos.getX(), pos.getZ());
    }

    public DifficultyInstance getCurrentDifficultyAt(BlockPos pos) {
        // Always an empty instance here, where Minecraft works it out from difficulty and time.
        return new DifficultyInstance();
    }

    public void scheduleTick(BlockPos pos, Block block, int delay) {
        scheduledTicks.add(new ScheduledTick(pos.immutable(), block, gameTime + delay));
    }

    // ---- entities

    private boolean isLoaded(Entity entity) {
        return entity instanceof Player || chunkSource.getChunkNow(entity.blockPosition().getX() >> 4,
                entity.blockPosition().getZ() >> 4) != null;
    }

    public boolean addFreshEntity(Entity entity) {
        if (entities.containsKey(entity.getUUID())) {
            return false;
        }
        entity.setLevel(this);
        entities.put(entity.getUUID(), entity);
        return true;
    }

    @Override
    public void addFreshEntityWithPassengers(Entity entity) {
        // Passengers are not added, unlike Minecraft.
        addFreshEntity(entity);
    }

    public boolean tryAddFreshEntityWithPassengers(Entity entity) {
        // Passengers are neither checked nor added, unlike Minecraft.
        return addFreshEntity(entity);
    }

    public void removePlayer(Entity player) {
        entities.remove(player.getUUID());
    }

    /** A loaded entity by its UUID, else null. */
    public Entity getEntity(UUID id) {
        Entity entity = entities.get(id);
        return entity != null && !entity.isRemoved() && isLoaded(entity) ? entity : null;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities.values()) {
            if (type.isInstance(entity) && !entity.isRemoved() && isLoaded(entity) && entity.getBoundingBox().intersects(box)) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }

    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> found = getEntitiesOfClass(Entity.class, box);
        found.removeIf(entity -> entity == except || !filter.test(entity));
        return found;
    }

    public List<ServerPlayer> players() {
        return entities.values().stream().filter(ServerPlayer.class::isInstance).map(ServerPlayer.class::cast).toList();
    }

    @Override
    public void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        for (ServerPlayer player : players()) {
            if (player != except && player.blockPosition().distSqr(pos) <= 256.0D * Math.max(1.0F, volume) * Math.max(1.0F, volume)) {
                player.hearSound(sound, volume, pitch);
            }
        }
    }

    // ---- time

    /** One tick: time, due block ticks, random ticks (crops grow), then every loaded entity. */
    public void tick() {
        gameTime++;
        // Day time always advances, unlike Minecraft, where the doDaylightCycle game rule can stop
        // it.
        dayTime++;
        for (ScheduledTick due : List.copyOf(scheduledTicks)) {
            if (due.time() <= gameTime) {
                scheduledTicks.remove(due);
                BlockState state = getBlockState(due.pos());
                if (state.is(due.block())) {
                    due.block().tick(state, this, due.pos());
                }
            }
        }
        for (LevelChunk chunk : List.copyOf(chunkSource.loadedChunks())) {
            for (int s = 0; s < chunk.sectionCount(); s++) {
                if (chunk.section(s) == null) {
                    continue;
                }
                // Three tries per section is fixed here, where Minecraft reads the randomTickSpeed
                // game rule.
                for (int i = 0; i < RANDOM_TICKS_PER_SECTION; i++) {
                    BlockPos pos = new BlockPos(chunk.getPos().getMinBlockX() + random.nextInt(16), MIN_Y + (s << 4) + random.nextInt(16),
                            chunk.getPos().getMinBlockZ() + random.nextInt(16));
                    BlockState state = chunk.getBlockState(pos.getX(), pos.getY(), pos.getZ());
                    if (state.isRandomlyTicking()) {
                        state.getBlock().randomTick(state, this, pos, random);
                    }
                }
            }
        }
        for (Entity entity : List.copyOf(entities.values())) {
            if (!entity.isRemoved() && isLoaded(entity)) {
                entity.tick();
                NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(entity));
            }
        }
        entities.values().removeIf(Entity::isRemoved);
    }

    private record ScheduledTick(BlockPos pos, Block block, long time) {
    }
}
