/*
 * On chunk load, block entities whose persistent data carry junction and line tags become ports,
 * which are put in a queue and worked through a few per server tick; if they also carry edge
 * coordinates, a network edge is recorded in the settlement data. A port that is still loaded,
 * past its warmup and has a ready endpoint is wired to each port already registered in READY for
 * the same dimension, junction and lane but on a different line, and is then registered itself.
 * PENDING keeps a position from being queued twice. Chunk unload prunes both maps for that chunk,
 * and server stop clears all three collections.
 */
package org.teltetia.necrosteam.compat.powergrid;

import java.util.Map;
import java.util.Queue;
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

import org.teltetia.necrosteam.config.WastelandConfig;
import org.teltetia.necrosteam.world.SettlementNetworkData;

/**
 * Connects the endpoints of different transmission lines that share the same
 * junction and lane.
 */
@EventBusSubscriber(modid = "wastelands")
public final class PowerGridJunctionEvents {
    /**
     * Caps how many ports are polled per tick, so a large chunk cannot stall one tick.
     */
    private static final int BUDGET_PER_TICK = 24;
    /**
     * A port is re-queued at least this many times before its endpoint is checked. Each re-queue
     * waits for the next tick, so this is at least 20 ticks.
     */
    private static final int ENDPOINT_WARMUP = 20;
    /**
     * Once a port's retry count reaches this, it is dropped from PENDING instead of being
     * re-queued.
     */
    private static final int MAX_RETRIES = 320;

    private static final Queue<Port> QUEUE = new ConcurrentLinkedQueue<>();
    /**
     * Tracks queued ports by dimension and position, so that later chunk loads do not add a second
     * copy while one is still in flight.
     */
    private static final Map<PortKey, Port> PENDING = new ConcurrentHashMap<>();
    /**
     * Ports that finished a pass, grouped by junction and then by position, so that later arrivals
     * can find the partners they should wire to.
     */
    private static final Map<JunctionKey, Map<BlockPos, Port>> READY = new ConcurrentHashMap<>();

    private PowerGridJunctionEvents() {}

    @SubscribeEvent
    public static void onLoad(ChunkEvent.Load event) {
        if (!PowerGridCompat.isAvailable() || !(event.getLevel() instanceof ServerLevel level)
                || !(event.getChunk() instanceof LevelChunk chunk)) return;
        for (BlockEntity be : chunk.getBlockEntities().values()) {
            CompoundTag data = be.getPersistentData();
            if (!data.contains("WastelandGridJunctionX")
                    || !data.contains("WastelandGridJunctionZ")
                    || !data.contains("WastelandGridLine")) continue;
            BlockPos pos = be.getBlockPos().immutable();
            long line = data.getLong("WastelandGridLine");
            JunctionKey junction = new JunctionKey(level.dimension(),
                    data.getInt("WastelandGridJunctionX"), data.getInt("WastelandGridJunctionZ"), data.getInt("WastelandGridLane"));
            Port port = new Port(junction, pos, line, 0);
            // Only the first load queues the port. The edge below is recorded on every load,
            // whatever the queue state.
            if (PENDING.putIfAbsent(new PortKey(level.dimension(), pos), port) == null) QUEUE.add(port);
            if (data.contains("WastelandGridEdgeStartX") && data.contains("WastelandGridEdgeEndX")) {
                int ax = data.getInt("WastelandGridEdgeStartX");
                int az = data.getInt("WastelandGridEdgeStartZ");
                int bx = data.getInt("WastelandGridEdgeEndX");
                int bz = data.getInt("WastelandGridEdgeEndZ");
                // floorDiv turns block coordinates into cell indices and rounds toward negative
                // infinity. For example, with size 16, x = -5 gives cell -1, where plain division
                // would give 0.
                int size = WastelandConfig.ROAD_CELL_SIZE.get();
                SettlementNetworkData.get(level).record(new SettlementNetworkData.NetworkEdge(line,
                        Math.floorDiv(ax, size), Math.floorDiv(az, size), Math.floorDiv(bx, size), Math.floorDiv(bz, size),
                        ax, data.getInt("WastelandGridEdgeStartY"), az,
                        bx, data.getInt("WastelandGridEdgeEndY"), bz));
            }
        }
    }

    @SubscribeEvent
    public static void onTick(ServerTickEvent.Post event) {
        if (!PowerGridCompat.isAvailable()) return;
        // The count is fixed from the queue size at the start, so ports re-added in this loop wait
        // until the next tick.
        for (int n = Math.min(BUDGET_PER_TICK, QUEUE.size()); n-- > 0;) {
            Port port = QUEUE.poll();
            if (port == null) break;
            ServerLevel level = event.getServer().getLevel(port.key.dimension());
            PortKey identity = new PortKey(port.key.dimension(), port.pos);
            // Removing the PENDING entry lets the port be queued again the next time its chunk
            // loads.
            if (level == null || !loaded(level, port.pos)) { PENDING.remove(identity); continue; }
            if (port.retries < ENDPOINT_WARMUP || !PowerGridCompat.endpointReady(level, port.pos, 0)) {
                if (port.retries < MAX_RETRIES) QUEUE.add(port.retry());
                else PENDING.remove(identity);
                continue;
            }
            Map<BlockPos, Port> junction = READY.computeIfAbsent(port.key, k -> new ConcurrentHashMap<>());
            boolean retry = false;
            for (Port other : junction.values()) {
                // Skips the port's own entry and ports on the same line; only different lines are
                // joined at a junction.
                if (other.pos.equals(port.pos) || other.lineId == port.lineId) continue;
                // A partner that is not yet usable marks the port for retry instead of blocking
                // the other partners.
                if (!loaded(level, other.pos) || !PowerGridCompat.endpointReady(level, other.pos, 0)) {
                    retry = true;
                    continue;
                }
                // An existing wire counts as success, so re-processing a port does not add
                // duplicate wires.
                if (!PowerGridCompat.wireExists(level, port.pos, 0, other.pos, 0)
                        && !PowerGridCompat.connectTransmission(level, port.pos, other.pos)) retry = true;
            }
            // The port is registered even if some links failed, so that ports arriving later still
            // connect to it.
            junction.put(port.pos, port);
            if (retry && port.retries < MAX_RETRIES) QUEUE.add(port.retry());
            else PENDING.remove(identity);
        }
    }

    @SubscribeEvent
    public static void onUnload(ChunkEvent.Unload event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        int cx = event.getChunk().getPos().x, cz = event.getChunk().getPos().z;
        READY.entrySet().removeIf(entry -> {
            if (!entry.getKey().dimension().equals(level.dimension())) return false;
            // Shifting right by 4 turns block coordinates into chunk coordinates. Junction maps
            // that become empty are removed along with their entries.
            entry.getValue().entrySet().removeIf(p -> p.getKey().getX() >> 4 == cx && p.getKey().getZ() >> 4 == cz);
            return entry.getValue().isEmpty();
        });
        PENDING.keySet().removeIf(key -> key.dimension().equals(level.dimension())
                && (key.pos().getX() >> 4) == cx && (key.pos().getZ() >> 4) == cz);
    }

    @SubscribeEvent
    public static void onStop(ServerStoppingEvent event) {
        QUEUE.clear();
        PENDING.clear();
        READY.clear();
    }

    private static boolean loaded(ServerLevel level, BlockPos pos) {
        // getChunkNow only looks at chunks that are already loaded and does not load one, so an
        // unloaded chunk gives null.
        return level.getChunkSource().getChunkNow(pos.getX() >> 4, pos.getZ() >> 4) != null;
    }

    private record JunctionKey(ResourceKey<Level> dimension, int x, int z, int lane) {}
    private record PortKey(ResourceKey<Level> dimension, BlockPos pos) {}
    private record Port(JunctionKey key, BlockPos pos, long lineId, int retries) {
        /**
         * Records are immutable, so a retry is a new copy with the count raised by one.
         */
        Port retry() { return new Port(key, pos, lineId, retries + 1); }
    }
}
