/*
 * Keeps saved state for a level: the UUIDs of players already initialised, and whether and where
 * the bunker was generated. get fetches this from the level's data storage under one fixed name,
 * loading it from the stored tag or creating an empty instance. save and load use the same tag
 * keys, and the mutators call setDirty so that changes get written.
 */
package org.teltetia.necrosteam.world;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public final class WastelandWorldData extends SavedData {
    private static final String NAME = "wastelands_world";

    private final Set<UUID> initializedPlayers = new HashSet<>();
    private BlockPos bunkerCenter;
    private boolean bunkerGenerated;

    public static WastelandWorldData get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(WastelandWorldData::new, WastelandWorldData::load),
                NAME
        );
    }

    /**
     * Missing keys fall back to defaults: BunkerGenerated reads false, the center stays null
     * unless BunkerX is stored as an int, and player entries without an Id UUID are skipped.
     */
    public static WastelandWorldData load(CompoundTag tag, HolderLookup.Provider registries) {
        WastelandWorldData data = new WastelandWorldData();
        data.bunkerGenerated = tag.getBoolean("BunkerGenerated");
        if (tag.contains("BunkerX", Tag.TAG_INT)) {
            data.bunkerCenter = new BlockPos(tag.getInt("BunkerX"), tag.getInt("BunkerY"), tag.getInt("BunkerZ"));
        }
        ListTag players = tag.getList("Players", Tag.TAG_COMPOUND);
        for (int i = 0; i < players.size(); i++) {
            CompoundTag player = players.getCompound(i);
            if (player.hasUUID("Id")) {
                data.initializedPlayers.add(player.getUUID("Id"));
            }
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        tag.putBoolean("BunkerGenerated", bunkerGenerated);
        // The coordinates are written only when a center exists, which matches the BunkerX check
        // in load.
        if (bunkerCenter != null) {
            tag.putInt("BunkerX", bunkerCenter.getX());
            tag.putInt("BunkerY", bunkerCenter.getY());
            tag.putInt("BunkerZ", bunkerCenter.getZ());
        }
        ListTag players = new ListTag();
        for (UUID id : initializedPlayers) {
            CompoundTag player = new CompoundTag();
            player.putUUID("Id", id);
            players.add(player);
        }
        tag.put("Players", players);
        return tag;
    }

    public boolean initialized(UUID player) {
        return initializedPlayers.contains(player);
    }

    public void initialize(UUID player) {
        // add returns false for a UUID already present, so a repeated call does not mark the data
        // dirty.
        if (initializedPlayers.add(player)) {
            setDirty();
        }
    }

    public boolean bunkerGenerated() {
        return bunkerGenerated;
    }

    /**
     * Null until setBunker runs or a saved center is loaded.
     */
    public BlockPos bunkerCenter() {
        return bunkerCenter;
    }

    public void setBunker(BlockPos center) {
        // Stores an immutable position, so later changes to a mutable position passed in cannot
        // alter the saved center.
        this.bunkerCenter = center.immutable();
        this.bunkerGenerated = true;
        setDirty();
    }
}
