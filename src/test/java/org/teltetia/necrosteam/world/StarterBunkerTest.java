/*
 * Checks the starter bunker that comes with the first player: its room eight blocks under the
 * surface, its fixed furnishings and loot chest, the player's position and respawn point, and its
 * centre stored in WastelandWorldData. A second server on the same folder shows that a later
 * player is sent to the stored centre with no second build. Two more cases cover the config switch
 * that turns the bunker off and a flat world where no wasteland start happens at all.
 */
package org.teltetia.necrosteam.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.levelgen.Heightmap;

import org.teltetia.necrosteam.TestServer;

class StarterBunkerTest {
    @TempDir
    Path world;

    @Test
    void theFirstPlayerGetsTheBunkerBuiltAndIsMovedIntoIt() {
        try (TestServer server = new TestServer(world, 42L)) {
            ServerLevel level = server.level();
            WastelandWorldData data = WastelandWorldData.get(level);
            BlockPos center = data.bunkerCenter();
            // The surface is measured at column 0, 0; with a surface of 70, the room centre must
            // sit at y 62.
            int surface = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, 0, 0);
            assertEquals(surface - 8, center.getY(), "room centre 8 below the surface");
            assertTrue(data.bunkerGenerated() && data.initialized(server.player().getUUID()));
            // The player stands one block above the room centre, and respawns there too.
            assertEquals(center.above(), server.player().blockPosition());
            assertEquals(center.above(), server.player().getRespawnPosition());
            assertTrue(level.getBlockState(center.offset(0, 0, 2)).is(Blocks.CRAFTING_TABLE));
            assertTrue(level.getBlockState(center.offset(-1, 0, 2)).is(Blocks.FURNACE));
            // The ladder starts one block up on the room's north side and leads toward the hatch
            // checked next.
            assertTrue(level.getBlockState(center.offset(0, 1, -2)).is(Blocks.LADDER));
            // The hatch sits at absolute x 0, the column the surface was measured at, and at the
            // surface height: centre y plus 8, three blocks north of the centre.
            assertTrue(level.getBlockState(new BlockPos(0, center.getY() + 8, center.getZ() - 3)).is(Blocks.IRON_TRAPDOOR));
            // Only the foot half of the bed is checked, with its facing.
            var foot = level.getBlockState(center.offset(-2, 0, 1));
            assertTrue(foot.is(Blocks.RED_BED) && foot.getValue(BedBlock.PART) == BedPart.FOOT
                    && foot.getValue(BedBlock.FACING) == Direction.SOUTH);
            // The pattern binds the chest only when the block entity has a loot table field; the
            // table must be the bunker's key.
            assertTrue(level.getBlockEntity(center.offset(2, 0, 2)) instanceof RandomizableContainerBlockEntity chest
                    && WastelandKeys.BUNKER_LOOT.equals(chest.getLootTable()));
        }
    }

    @Test
    void laterPlayersAreSentToTheStoredBunkerAndNoSecondOneIsBuilt() {
        BlockPos center;
        try (TestServer first = new TestServer(world, 42L)) {
            center = WastelandWorldData.get(first.level()).bunkerCenter();
        }
        // A second player name on the same folder; the first server's close saved the bunker
        // centre read here.
        try (TestServer second = new TestServer(world, 42L, "Other", null, false)) {
            WastelandWorldData data = WastelandWorldData.get(second.level());
            assertEquals(center, data.bunkerCenter());
            // The later player is moved to the stored room rather than to a new bunker.
            assertEquals(center.above(), second.player().blockPosition());
            assertTrue(data.initialized(second.player().getUUID()));
        }
    }

    @Test
    void noBunkerWhenSwitchedOffAndNoStartOutsideTheWasteland() {
        // The config is written into the world folder before the server is created.
        TestServer.config(world, "[worldgen]\nspawnBunker = false\n");
        try (TestServer server = new TestServer(world, 42L)) {
            WastelandWorldData data = WastelandWorldData.get(server.level());
            assertFalse(data.bunkerGenerated());
            assertNull(data.bunkerCenter());
            // Without a bunker, the player stays on the top block of the origin column.
            assertEquals(server.level().getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, BlockPos.ZERO),
                    server.player().blockPosition());
            // The player is still marked initialized even though no bunker was built.
            assertTrue(data.initialized(server.player().getUUID()));
        }
        // A separate folder with the flat world type; there the wasteland start does not run, so
        // the player stays uninitialized.
        try (TestServer flat = new TestServer(world.resolve("flat"), 42L, "Tester", "minecraft:flat", false)) {
            assertFalse(WastelandWorldData.get(flat.level()).initialized(flat.player().getUUID()));
        }
    }
}
