// Stand-in for Minecraft 1.21.1: BlockBehaviour and its Properties (what kind of block it is).
package net.minecraft.world.level.block.state;

import java.util.function.ToIntFunction;

import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.MapColor;

public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    public Properties properties() {
        return properties;
    }

    public static class Properties {
        boolean air;
        boolean replaceable;
        boolean noCollision;
        boolean solid = true;
        boolean liquid;
        boolean blockEntity;
        boolean randomTicks;
        MapColor mapColor = MapColor.NONE;
        float hardness;
        SoundType sound = SoundType.STONE;
        ToIntFunction<BlockState> lightEmission = state -> 0;

        public static Properties of() {
            return new Properties();
        }

        public Properties mapColor(MapColor color) {
            this.mapColor = color;
            return this;
        }

        public Properties strength(float hardness, float resistance) {
            this.hardness = hardness;
            // The resistance is ignored; Minecraft keeps it as explosion resistance.
            return this;
        }

        public Properties sound(SoundType sound) {
            this.sound = sound;
            return this;
        }

        public Properties requiresCorrectToolForDrops() {
            // Records nothing; in Minecraft this makes the block drop only when mined with the
            // right tool.
            return this;
        }

        public Properties lightLevel(ToIntFunction<BlockState> emission) {
            this.lightEmission = emission;
            return this;
        }

        /** Air: empty, replaceable, never solid. */
        public Properties air() {
            this.air = true;
            this.replaceable = true;
            // Minecraft's air() only marks the block as air; here it also makes it replaceable and
            // collision-free.
            return noCollission();
        }

        public Properties replaceable() {
            this.replaceable = true;
            return this;
        }

        /** Nothing stops movement through it, so it is not solid either. */
        public Properties noCollission() {
            this.noCollision = true;
            this.solid = false;
            return this;
        }

        /** Collides, but has no full sturdy faces (fences, chests, beds...). */
        public Properties forceSolidOff() {
            this.solid = false;
            return this;
        }

        public Properties liquid() {
            this.liquid = true;
            return noCollission().replaceable();
        }

        public Properties randomTicks() {
            this.randomTicks = true;
            return this;
        }

        /** The block carries a block entity (furnaces, beds, campfires...). */
        public Properties withBlockEntity() {
            this.blockEntity = true;
            return this;
        }
    }
}
