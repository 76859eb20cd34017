/*
 * Keeps a per-level map of network edges, keyed by edge id, in the level's saved-data storage. get
 * returns the shared instance, building it through load or the empty constructor. record adds new
 * edges and marks the data dirty, so that save writes the map as an "Edges" list of compound tags,
 * which load reads back into the same map.
 */
package org.teltetia.necrosteam.world;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public final class SettlementNetworkData extends SavedData {
    /**
     * The storage name the data is filed under; a different name would find no existing data and
     * start empty.
     */
    private static final String NAME = "wastelands_infrastructure_network";
    private static final int FORMAT_VERSION = 1;

    /**
     * Keyed by edge id; once an id is in the map, its first recorded edge stays.
     */
    private final Map<Long, NetworkEdge> edges = new HashMap<>();

    /**
     * Holds source and target cell coordinates plus start and end block positions; save and load
     * map each field one-to-one to a named tag.
     */
    public record NetworkEdge(
            long id,
            int fromCellX,
            int fromCellZ,
            int toCellX,
            int toCellZ,
            int startX,
            int startY,
            int startZ,
            int endX,
            int endY,
            int endZ
    ) {
    }

    /**
     * computeIfAbsent returns the cached instance, or loads it through load when saved data
     * exists, or else builds an empty one.
     */
    public static SettlementNetworkData get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(
                new Factory<>(SettlementNetworkData::new, SettlementNetworkData::load), NAME);
    }

    /**
     * A repeated id returns false and leaves the stored edge as it is, even if other fields
     * differ; only a new edge calls setDirty.
     */
    public boolean record(NetworkEdge edge) {
        NetworkEdge old = edges.putIfAbsent(edge.id(), edge);
        if (old == null) { setDirty(); return true; }
        return false;
    }

    public int edgeCount() { return edges.size(); }
    /**
     * A read-only view, so every change has to go through record.
     */
    public Map<Long, NetworkEdge> edges() { return Collections.unmodifiableMap(edges); }

    public static SettlementNetworkData load(CompoundTag tag, HolderLookup.Provider registries) {
        SettlementNetworkData data = new SettlementNetworkData();
        // getList gives an empty list when "Edges" is absent or holds another tag type, so such
        // data loads with no edges.
        ListTag list = tag.getList("Edges", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag item = list.getCompound(i);
            NetworkEdge edge = new NetworkEdge(item.getLong("Id"), item.getInt("FromCellX"), item.getInt("FromCellZ"),
                    item.getInt("ToCellX"), item.getInt("ToCellZ"), item.getInt("StartX"), item.getInt("StartY"),
                    item.getInt("StartZ"), item.getInt("EndX"), item.getInt("EndY"), item.getInt("EndZ"));
            // Uses put directly instead of record, so loading does not mark the data dirty; a
            // repeated id keeps the later entry.
            data.edges.put(edge.id(), edge);
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        // Written on every save; load reads no version tag.
        tag.putInt("NetworkVersion", FORMAT_VERSION);
        ListTag list = new ListTag();
        for (NetworkEdge edge : edges.values()) {
            CompoundTag item = new CompoundTag();
            item.putLong("Id", edge.id());
            item.putInt("FromCellX", edge.fromCellX()); item.putInt("FromCellZ", edge.fromCellZ());
            item.putInt("ToCellX", edge.toCellX()); item.putInt("ToCellZ", edge.toCellZ());
            item.putInt("StartX", edge.startX()); item.putInt("StartY", edge.startY()); item.putInt("StartZ", edge.startZ());
            item.putInt("EndX", edge.endX()); item.putInt("EndY", edge.endY()); item.putInt("EndZ", edge.endZ());
            list.add(item);
        }
        tag.put("Edges", list);
        return tag;
    }
}
