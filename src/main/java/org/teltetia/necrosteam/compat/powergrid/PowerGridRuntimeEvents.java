/*
 * On chunk load, server-side block entities tagged as line nodes, fixtures or power sources are
 * offered to three separate queues. Each server tick drains every queue under its own budget,
 * after a warmup of 20 re-queues per entry. A node is registered in LOADED_NODES under its line,
 * index and lane, and is wired to its index-1 and index+1 neighbours on that same line and lane;
 * connection flags are written to both ends' persistent data. Fixtures and sources are wired to
 * the two node positions stored in their data, one terminal per pass, until both wires exist.
 * Chunk unload drops registered nodes in that chunk, and server stop clears every collection.
 */
package org.teltetia.necrosteam.compat.powergrid;

import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@EventBusSubscriber(modid = "wastelands")
public final class PowerGridRuntimeEvents {
    /**
     * The three budgets and retry caps are separate, so a backlog of one kind does not starve the
     * others.
     */
    private static final int NODE_BUDGET_PER_TICK = 32;
    private static final int NODE_MAX_RETRIES = 200;
    private static final int ENDPOINT_WARMUP = 20;
    private static final int FIXTURE_BUDGET_PER_TICK = 12;
    private static final int FIXTURE_MAX_RETRIES = 400;
    private static final int SOURCE_BUDGET_PER_TICK = 8;
    private static final int SOURCE_MAX_RETRIES = 400;

    /**
     * Node refs have no dedupe set, so each chunk load offers a fresh ref for every tagged node.
     */
    private static final Queue<NodeRef> NODE_QUEUE = new ConcurrentLinkedQueue<>();
    private static final Queue<FixtureRef> FIXTURE_QUEUE = new ConcurrentLinkedQueue<>();
    private static final Queue<SourceRef> SOURCE_QUEUE = new ConcurrentLinkedQueue<>();
    /**
     * Keyed by line position rather than block position, so a neighbour lookup is a single map get
     * on index ± 1.
     */
    private static final Map<NodeKey, NodeRef> LOADED_NODES = new ConcurrentHashMap<>();
    /**
     * These sets hold keys for fixtures and sources that are in flight. A key leaves its set only
     * when the entry finishes, gives up or the server stops.
     */
    private static final Set<FixtureKey> QUEUED_FIXTURES = ConcurrentHashMap.newKeySet();
    private static final Set<SourceKey> QUEUED_SOURCES = ConcurrentHashMap.newKeySet();

    private PowerGridRuntimeEvents() {
    }

    @SubscribeEvent
    public static void onChunkLoad(ChunkEvent.Load event) {
        if (!PowerGridCompat.isAvailable()) return;
        if (!(event.getLevel() instanceof ServerLevel level) || !(event.getChunk() instanceof LevelChunk chunk)) return;
        for (BlockEntity blockEntity : chunk.getBlockEntities().values()) {
            CompoundTag data = blockEntity.getPersistentData();
            if (data.contains("WastelandGridLine")) {
                // If the index or lane tags are missing, getInt returns 0.
                NODE_QUEUE.offer(new NodeRef(level.dimension(), data.getLong("WastelandGridLine"), data.getInt("WastelandGridIndex"), data.getInt("WastelandGridLane"), blockEntity.getBlockPos().immutable(), 0));
            }
            if (data.getBoolean("WastelandGridFixture")) {
                FixtureKey key = new FixtureKey(level.dimension(), blockEntity.getBlockPos().immutable());
                if (QUEUED_FIXTURES.add(key)) FIXTURE_QUEUE.offer(new FixtureRef(key.dimension(), key.pos(), 0));
            }
            if (data.getBoolean("WastelandGridSource")) {
                SourceKey key = new SourceKey(level.dimension(), blockEntity.getBlockPos().immutable());
                if (QUEUED_SOURCES.add(key)) SOURCE_QUEUE.offer(new SourceRef(key.dimension(), key.pos(), 0));
            }
        }
    }

    @SubscribeEvent
    public static void onChunkUnload(ChunkEvent.Unload event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        int chunkX = event.getChunk().getPos().x;
        int chunkZ = event.getChunk().getPos().z;
        // Matches on the stored block position's chunk, because the node key holds no position.
        LOADED_NODES.entrySet().removeIf(entry -> entry.getKey().dimension().equals(level.dimension())
                && (entry.getValue().pos().getX() >> 4) == chunkX
                && (entry.getValue().pos().getZ() >> 4) == chunkZ);
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        if (!PowerGridCompat.isAvailable()) return;
        int nodeBudget = Math.min(NODE_BUDGET_PER_TICK, NODE_QUEUE.size());
        while (nodeBudget-- > 0) {
            NodeRef node = NODE_QUEUE.poll();
            if (node == null) break;
            ServerLevel level = event.getServer().getLevel(node.dimension());
            // An unloaded node is simply dropped. Its next chunk load offers it again.
            if (level == null || !isLoaded(level, node.pos())) continue;
            if (node.retries() < ENDPOINT_WARMUP) {
                NODE_QUEUE.offer(node.retry());
                continue;
            }
            // The node is registered before it tries to connect, so a neighbour processed later in
            // this tick can find it.
            LOADED_NODES.put(node.key(), node);
            // The non-short-circuit | makes both neighbours get tried even when the first one asks
            // for a retry.
            boolean retry = tryConnectNeighbour(level, node, node.index() - 1) | tryConnectNeighbour(level, node, node.index() + 1);
            if (retry && node.retries() < NODE_MAX_RETRIES) NODE_QUEUE.offer(node.retry());
        }
        int fixtureBudget = Math.min(FIXTURE_BUDGET_PER_TICK, FIXTURE_QUEUE.size());
        while (fixtureBudget-- > 0) {
            FixtureRef fixture = FIXTURE_QUEUE.poll();
            if (fixture == null) break;
            FixtureKey key = new FixtureKey(fixture.dimension(), fixture.pos());
            if (fixture.retries() < ENDPOINT_WARMUP) { FIXTURE_QUEUE.offer(fixture.retry()); continue; }
            // For fixtures and sources, true means finished (wired, or the entity or its tag is
            // gone) and false means retry until the cap.
            if (processFixture(event.getServer().getLevel(fixture.dimension()), fixture)) QUEUED_FIXTURES.remove(key);
            else if (fixture.retries() < FIXTURE_MAX_RETRIES) FIXTURE_QUEUE.offer(fixture.retry());
            else QUEUED_FIXTURES.remove(key);
        }
        int sourceBudget = Math.min(SOURCE_BUDGET_PER_TICK, SOURCE_QUEUE.size());
        while (sourceBudget-- > 0) {
            SourceRef source = SOURCE_QUEUE.poll();
            if (source == null) break;
            SourceKey key = new SourceKey(source.dimension(), source.pos());
            if (source.retries() < ENDPOINT_WARMUP) { SOURCE_QUEUE.offer(source.retry()); continue; }
            if (processSource(event.getServer().getLevel(source.dimension()), source)) QUEUED_SOURCES.remove(key);
            else if (source.retries() < SOURCE_MAX_RETRIES) SOURCE_QUEUE.offer(source.retry());
            else QUEUED_SOURCES.remove(key);
        }
    }

    /**
     * Returns true when the caller should retry. The pair is ordered by index, so the lower node
     * always gets the Next flag and the upper node the Prev flag. For example, node 5 paired with
     * node 4 gives lower = 4 and upper = 5.
     */
    private static boolean tryConnectNeighbour(ServerLevel level, NodeRef node, int otherIndex) {
        NodeRef other = LOADED_NODES.get(new NodeKey(node.dimension(), node.lineId(), otherIndex, node.lane()));
        // A neighbour that is not registered yet is not retried from this side. When it is
        // processed later, it finds this node in LOADED_NODES and makes the link itself.
        if (other == null || !isLoaded(level, other.pos())) return false;
        NodeRef lower = node.index() < other.index() ? node : other;
        NodeRef upper = node.index() < other.index() ? other : node;
        BlockEntity lowerEntity = level.getBlockEntity(lower.pos());
        BlockEntity upperEntity = level.getBlockEntity(upper.pos());
        if (lowerEntity == null || upperEntity == null) return true;
        CompoundTag lowerData = lowerEntity.getPersistentData();
        CompoundTag upperData = upperEntity.getPersistentData();
        boolean maintained = lowerData.getBoolean("WastelandGridMaintained") && upperData.getBoolean("WastelandGridMaintained");
        // A span flagged broken on its lower end is never wired.
        if (lowerData.getBoolean("WastelandGridBrokenNext")) return false;
        // When either end is not maintained, a span already flagged as connected is not wired
        // again.
        if (!maintained && (lowerData.getBoolean("WastelandGridConnectedNext") || upperData.getBoolean("WastelandGridConnectedPrev"))) return false;
        // For maintained spans, an existing wire only restores the flags, with no new connection.
        if (maintained && PowerGridCompat.wireExists(level, lower.pos(), 0, upper.pos(), 0)) {
            lowerData.putBoolean("WastelandGridConnectedNext", true);
            upperData.putBoolean("WastelandGridConnectedPrev", true);
            return false;
        }
        // Endpoints that are not ready yet lead to a retry rather than a failed connection.
        if (!PowerGridCompat.endpointReady(level, lower.pos(), 0) || !PowerGridCompat.endpointReady(level, upper.pos(), 0)) return true;
        if (PowerGridCompat.connectTransmission(level, lower.pos(), upper.pos())) {
            lowerData.putBoolean("WastelandGridConnectedNext", true);
            upperData.putBoolean("WastelandGridConnectedPrev", true);
            lowerEntity.setChanged();
            upperEntity.setChanged();
            return false;
        }
        return true;
    }

    /**
     * Returns false to ask for a retry and true to stop. Node A is wired to fixture terminal 0 and
     * node B to terminal 1.
     */
    private static boolean processFixture(ServerLevel level, FixtureRef fixture) {
        if (level == null || !isLoaded(level, fixture.pos())) return false;
        BlockEntity fixtureEntity = level.getBlockEntity(fixture.pos());
        // A missing entity or a cleared fixture tag ends processing, because there is nothing left
        // to wire.
        if (fixtureEntity == null) return true;
        CompoundTag data = fixtureEntity.getPersistentData();
        if (!data.getBoolean("WastelandGridFixture")) return true;
        // BlockPos.of unpacks the block position stored as a long.
        BlockPos nodeA = BlockPos.of(data.getLong("WastelandGridFixtureNodeA"));
        BlockPos nodeB = BlockPos.of(data.getLong("WastelandGridFixtureNodeB"));
        if (!isLoaded(level, nodeA) || !isLoaded(level, nodeB) || level.getBlockEntity(nodeA) == null || level.getBlockEntity(nodeB) == null) {
            return false;
        }
        boolean maintained = data.getBoolean("WastelandGridFixtureMaintained");
        // The bulb is installed on every pass that gets past the loading checks, not just the
        // first.
        if (data.getBoolean("WastelandGridFixtureBulb")) PowerGridCompat.installFixtureBulb(level, fixture.pos());
        boolean wireAExists = PowerGridCompat.wireExists(level, nodeA, 0, fixture.pos(), 0);
        boolean wireBExists = PowerGridCompat.wireExists(level, nodeB, 0, fixture.pos(), 1);
        if (wireAExists) data.putBoolean("WastelandGridFixtureWiredA", true);
        if (wireBExists) data.putBoolean("WastelandGridFixtureWiredB", true);
        // At most one wire is made per pass. Returning false even on success makes the next pass
        // re-check with wireExists and then go on to node B.
        if (!wireAExists) {
            if (!PowerGridCompat.endpointReady(level, nodeA, 0) || !PowerGridCompat.endpointReady(level, fixture.pos(), 0)) return false;
            if (PowerGridCompat.connectFixture(level, nodeA, fixture.pos(), 0)) { data.putBoolean("WastelandGridFixtureWiredA", true); fixtureEntity.setChanged(); }
            return false;
        }
        if (!wireBExists) {
            if (!PowerGridCompat.endpointReady(level, nodeB, 0) || !PowerGridCompat.endpointReady(level, fixture.pos(), 1)) return false;
            if (PowerGridCompat.connectFixture(level, nodeB, fixture.pos(), 1)) { data.putBoolean("WastelandGridFixtureWiredB", true); fixtureEntity.setChanged(); }
            return false;
        }
        if (maintained) {
            data.putBoolean("WastelandGridFixtureWiredA", true);
            data.putBoolean("WastelandGridFixtureWiredB", true);
        }
        // This point is reached only when both wires exist.
        fixtureEntity.setChanged();
        return true;
    }

    /**
     * Works like processFixture, but here source terminal 0 goes to node A and source terminal 1
     * to node B.
     */
    private static boolean processSource(ServerLevel level, SourceRef source) {
        if (level == null || !isLoaded(level, source.pos())) return false;
        BlockEntity sourceEntity = level.getBlockEntity(source.pos());
        if (sourceEntity == null) return true;
        CompoundTag data = sourceEntity.getPersistentData();
        if (!data.getBoolean("WastelandGridSource")) return true;
        BlockPos nodeA = BlockPos.of(data.getLong("WastelandGridSourceNodeA"));
        BlockPos nodeB = BlockPos.of(data.getLong("WastelandGridSourceNodeB"));
        if (!isLoaded(level, nodeA) || !isLoaded(level, nodeB) || level.getBlockEntity(nodeA) == null || level.getBlockEntity(nodeB) == null) {
            return false;
        }
        // Called on each pass that gets past the loading checks, before any wire is checked.
        PowerGridCompat.initializePowerSource(level, source.pos());
        boolean wireAExists = PowerGridCompat.wireExists(level, source.pos(), 0, nodeA, 0);
        boolean wireBExists = PowerGridCompat.wireExists(level, source.pos(), 1, nodeB, 0);
        if (!wireAExists) {
            if (!PowerGridCompat.endpointReady(level, source.pos(), 0) || !PowerGridCompat.endpointReady(level, nodeA, 0)) return false;
            if (PowerGridCompat.connectDevice(level, source.pos(), 0, nodeA, 0)) { data.putBoolean("WastelandGridSourceWiredA", true); sourceEntity.setChanged(); }
            return false;
        }
        if (!wireBExists) {
            if (!PowerGridCompat.endpointReady(level, source.pos(), 1) || !PowerGridCompat.endpointReady(level, nodeB, 0)) return false;
            if (PowerGridCompat.connectDevice(level, source.pos(), 1, nodeB, 0)) { data.putBoolean("WastelandGridSourceWiredB", true); sourceEntity.setChanged(); }
            return false;
        }
        // Both wires are confirmed here, so both flags are set whatever earlier passes recorded.
        data.putBoolean("WastelandGridSourceWiredA", true);
        data.putBoolean("WastelandGridSourceWiredB", true);
        sourceEntity.setChanged();
        return true;
    }

    private static boolean isLoaded(ServerLevel level, BlockPos pos) {
        // Uses getChunkNow so that a check never loads a chunk. An unloaded chunk gives null.
        return level.getChunkSource().getChunkNow(pos.getX() >> 4, pos.getZ() >> 4) != null;
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        NODE_QUEUE.clear();
        FIXTURE_QUEUE.clear();
        SOURCE_QUEUE.clear();
        LOADED_NODES.clear();
        QUEUED_FIXTURES.clear();
        QUEUED_SOURCES.clear();
    }

    /**
     * Identifies a node by its place on a line (dimension, line, index, lane), not by its block
     * position.
     */
    private record NodeKey(ResourceKey<Level> dimension, long lineId, int index, int lane) {
    }

    private record NodeRef(ResourceKey<Level> dimension, long lineId, int index, int lane, BlockPos pos,
                           int retries) {
        /**
         * Leaves out position and retry count, so a lookup for a neighbour index matches whatever
         * ref is registered there.
         */
        private NodeKey key() {
            return new NodeKey(dimension, lineId, index, lane);
        }

        private NodeRef retry() {
            return new NodeRef(dimension, lineId, index, lane, pos, retries + 1);
        }
    }

    /**
     * Has no retry count, so the key stays equal across retries and one set entry covers every
     * re-queue.
     */
    private record FixtureKey(ResourceKey<Level> dimension, BlockPos pos) {}

    private record FixtureRef(ResourceKey<Level> dimension, BlockPos pos, int retries) {
        private FixtureRef retry() {
            return new FixtureRef(dimension, pos, retries + 1);
        }
    }

    /**
     * Like FixtureKey: the same key holds across retries, so each source position is queued only
     * once at a time.
     */
    private record SourceKey(ResourceKey<Level> dimension, BlockPos pos) {}

    private record SourceRef(ResourceKey<Level> dimension, BlockPos pos, int retries) {
        /**
         * Returns a copy with the retry count raised by one.
         */
        private SourceRef retry() {
            return new SourceRef(dimension, pos, retries + 1);
        }
    }
}
