// Stand-in for Minecraft 1.21.1: ServerChunkCache, the chunks of a level: generated, decorated and loaded.
package net.minecraft.server.level;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.RandomState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ChunkEvent;

public class ServerChunkCache {
    private final ServerLevel level;
    private final ChunkGenerator generator;
    private final RandomState randomState;
    private final Map<Long, LevelChunk> chunks = new HashMap<>();
    private final Map<Long, LevelChunk> loaded = new LinkedHashMap<>();

    public ServerChunkCache(ServerLevel level, ChunkGenerator generator, RandomState randomState) {
        this.level = level;
        this.generator = generator;
        this.randomState = randomState;
    }

    public ChunkGenerator getGenerator() {
        return generator;
    }

    public RandomState randomState() {
        return randomState;
    }

    /** The chunk if it is loaded, else null; never loads or generates anything. */
    public LevelChunk getChunkNow(int x, int z) {
        return loaded.get(ChunkPos.asLong(x, z));
    }

    /** The chunk with at least its terrain, generating that when needed. */
    public LevelChunk terrain(int x, int z) {
        long key = ChunkPos.asLong(x, z);
        LevelChunk chunk = chunks.get(key);
        if (chunk == null) {
            chunk = new LevelChunk(level, new ChunkPos(x, z));
            chunks.put(key, chunk);
            generator.fillTerrain(chunk);
        }
        return chunk;
    }

    /** Loads the chunk: its features are placed first (once, after the terrain of its 3x3 neighbourhood exists). */
    public void load(int x, int z) {
        long key = ChunkPos.asLong(x, z);
        if (loaded.containsKey(key)) {
            return;
        }
        LevelChunk chunk = terrain(x, z);
        if (!chunk.isDecorated()) {
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    terrain(x + dx, z + dz);
                }
            }
            chunk.setDecorated();
            generator.applyBiomeDecoration(level, chunk);
        }
        loaded.put(key, chunk);
        NeoForge.EVENT_BUS.post(new ChunkEvent.Load(chunk, level));
    }

    public void unload(int x, int z) {
        LevelChunk chunk = loaded.remove(ChunkPos.asLong(x, z));
        if (chunk != null) {
            NeoForge.EVENT_BUS.post(new ChunkEvent.Unload(chunk, level));
        }
    }

    public Collection<LevelChunk> loadedChunks() {
        return loaded.values();
    }
}
