// Stand-in for NeoForge 21.1: ChunkEvent, posted when a chunk loads (with its block entities) or unloads.
package net.neoforged.neoforge.event.level;

import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.neoforged.bus.api.Event;

/**
 * Extends Event directly and takes the level as an argument; in NeoForge it extends LevelEvent.
 */
public abstract class ChunkEvent extends Event {
    private final ChunkAccess chunk;
    private final LevelAccessor level;

    protected ChunkEvent(ChunkAccess chunk, LevelAccessor level) {
        this.chunk = chunk;
        this.level = level;
    }

    public ChunkAccess getChunk() {
        return chunk;
    }

    public LevelAccessor getLevel() {
        return level;
    }

    public static class Load extends ChunkEvent {
        public Load(ChunkAccess chunk, LevelAccessor level) {
            super(chunk, level);
        }
    }

    public static class Unload extends ChunkEvent {
        public Unload(ChunkAccess chunk, LevelAccessor level) {
            super(chunk, level);
        }
    }
}
