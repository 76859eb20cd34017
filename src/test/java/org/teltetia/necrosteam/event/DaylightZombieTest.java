/*
 * Checks that a zombie summoned at noon beside the player keeps its full 20 health in the
 * wasteland desert. It must take damage when the daylightZombies setting is false or the world is
 * a plain flat one. The helper does the summoning and ticking, so each case differs only in world
 * and config.
 */
package org.teltetia.necrosteam.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;

import org.teltetia.necrosteam.TestServer;
import org.teltetia.necrosteam.world.WastelandKeys;

class DaylightZombieTest {
    @TempDir
    Path world;

    /** A zombie summoned on the ground beside the player at noon, after five seconds. */
    private static Zombie zombieAtNoon(TestServer server) {
        // Two blocks east and south of the player, dropped to the topmost solid ground so the
        // zombie stands in daylight.
        BlockPos ground = server.level().getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                server.player().blockPosition().offset(2, 0, 2));
        server.run("/time set noon", "/summon minecraft:zombie " + ground.getX() + " " + ground.getY() + " " + ground.getZ(),
                "/tick step 100");
        // Takes the first zombie within four blocks of the player; the 100 ticks give daylight
        // time to burn it if burning applies.
        return server.level().getEntitiesOfClass(Zombie.class, new AABB(server.player().blockPosition()).inflate(4)).get(0);
    }

    @Test
    void zombiesDoNotBurnByDayInTheWasteland() {
        try (TestServer server = new TestServer(world, 3L)) {
            server.tp(server.surfaceIn(WastelandKeys.DESERT));
            Zombie zombie = zombieAtNoon(server);
            assertEquals(20.0F, zombie.getHealth());
        }
    }

    @Test
    void zombiesBurnWhenTheSettingIsOffOrOutsideTheWasteland() {
        // The config is written before the server starts so it is read at startup.
        TestServer.config(world, "[worldgen]\ndaylightZombies = false\n");
        try (TestServer server = new TestServer(world, 3L)) {
            server.tp(server.surfaceIn(WastelandKeys.DESERT));
            assertTrue(zombieAtNoon(server).getHealth() < 20.0F);
        }
        try (TestServer flat = new TestServer(world.resolve("flat"), 3L, "Tester", "minecraft:flat", false)) {
            assertTrue(zombieAtNoon(flat).getHealth() < 20.0F);
        }
    }
}
