/*
 * Checks the radiation a player gains and loses through ticks on a TestServer. It covers
 * per-interval exposure by biome, open sky, nearby waste and leather armour, and decay under cover
 * or outside the wasteland. It also covers clamping in RadiationManager, sickness effects and
 * warnings by level, and the cases where nothing changes. Levels are set and read directly through
 * RadiationManager. Tests that need a level to hold still write a config with long intervals
 * before the server is built.
 */
package org.teltetia.necrosteam.radiation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.biome.Biome;

import org.teltetia.necrosteam.TestServer;
import org.teltetia.necrosteam.world.WastelandKeys;

class RadiationTest {
    @TempDir
    Path world;

    /** Radiation gained in one exposure interval (100 ticks) at the surface of the biome. */
    private static int exposure(TestServer server, ResourceKey<Biome> biome, String... setup) {
        // Starts from 0, so the returned level is exactly the gain of this one interval.
        RadiationManager.set(server.player(), 0);
        server.tp(server.surfaceIn(biome));
        // Setup commands run after the teleport, so relative "~" positions are taken from the
        // surface point.
        server.run(setup);
        server.run("/tick step 100");
        return RadiationManager.get(server.player());
    }

    @Test
    void exposureUnderTheOpenSkyRaisesRadiationOverTime() {
        try (TestServer server = new TestServer(world, 3L)) {
            // 400 ticks are four 100-tick intervals at 2 each in this biome, giving 8.
            server.tp(server.surfaceIn(WastelandKeys.APOCALYPSE));
            List<String> shown = server.run("/tick step 400");
            assertEquals(8, RadiationManager.get(server.player()));
            assertTrue(shown.contains("[action bar] Radiation 8/100"), shown::toString);
        }
    }

    @Test
    void exposureAddsSkyBiomeAndWasteAndLeatherHalvesIt() {
        try (TestServer server = new TestServer(world, 3L)) {
            // Operator status is needed for the /setblock setup.
            server.run("/op");
            assertEquals(1, exposure(server, WastelandKeys.DESERT));
            assertEquals(2, exposure(server, WastelandKeys.CITY));
            assertEquals(2, exposure(server, WastelandKeys.APOCALYPSE));
            // Radioactive waste three blocks east adds 4 to the apocalypse's 2.
            assertEquals(6, exposure(server, WastelandKeys.APOCALYPSE, "/setblock ~3 ~ ~ wastelands:radioactive_waste"));
            // Using each held leather piece equips it.
            server.run("/give minecraft:leather_helmet", "/use", "/give minecraft:leather_chestplate", "/use",
                    "/give minecraft:leather_leggings", "/use", "/give minecraft:leather_boots", "/use");
            // Full leather halves 6 to 3 and 1 to 0, so the halving rounds down here.
            assertEquals(3, exposure(server, WastelandKeys.APOCALYPSE, "/setblock ~3 ~ ~ wastelands:radioactive_waste"));
            assertEquals(0, exposure(server, WastelandKeys.DESERT));
        }
    }

    @Test
    void radiationDecaysUnderCoverAndOutsideTheWasteland() {
        try (TestServer server = new TestServer(world, 3L)) {
            // The first player starts in the bunker, under cover.
            RadiationManager.set(server.player(), 10);
            // 10 falls to 8 over 400 ticks in the bunker, and the flat world gives the same decay.
            server.run("/tick step 400");
            assertEquals(8, RadiationManager.get(server.player()));
        }
        try (TestServer flat = new TestServer(world.resolve("flat"), 3L, "Tester", "minecraft:flat", false)) {
            RadiationManager.set(flat.player(), 10);
            flat.run("/tick step 400");
            assertEquals(8, RadiationManager.get(flat.player()));
        }
    }

    @Test
    void removeIgnoresNegativeAmountsAndSetClamps() {
        try (TestServer server = new TestServer(world, 3L)) {
            ServerPlayer player = server.player();
            // set returns the stored value after clamping it to 0..100.
            assertEquals(100, RadiationManager.set(player, 150));
            assertEquals(0, RadiationManager.set(player, -5));
            RadiationManager.set(player, 50);
            // remove with a negative amount changes nothing, while add with a negative amount
            // subtracts: 50 - 20 = 30.
            assertEquals(50, RadiationManager.remove(player, -10));
            assertEquals(30, RadiationManager.add(player, -20));
        }
    }

    @Test
    void symptomsAndWarningsFollowTheRadiationLevel() {
        // Long intervals keep each set level unchanged across the 100-tick steps below.
        TestServer.config(world, "[radiation]\nexposureInterval = 2400\ndecayInterval = 12000\n");
        try (TestServer server = new TestServer(world, 3L)) {
            ServerPlayer player = server.player();
            // 24 is below the first sickness level; 25 brings weakness and a yellow warning, 50
            // slowness and gold, 70 hunger, and 90 poison and red, each level checked without the
            // next effect.
            RadiationManager.set(player, 24);
            assertFalse(server.run("/tick step 100").stream().anyMatch(line -> line.contains("sickness")));
            assertFalse(player.hasEffect(MobEffects.WEAKNESS));
            RadiationManager.set(player, 25);
            assertTrue(server.run("/tick step 100").contains("[action bar] Radiation 25/100: you are suffering from radiation sickness (yellow)"));
            assertTrue(player.hasEffect(MobEffects.WEAKNESS) && !player.hasEffect(MobEffects.MOVEMENT_SLOWDOWN));
            RadiationManager.set(player, 50);
            assertTrue(server.run("/tick step 100").contains("[action bar] Radiation 50/100: you are suffering from radiation sickness (gold)"));
            assertTrue(player.hasEffect(MobEffects.MOVEMENT_SLOWDOWN) && !player.hasEffect(MobEffects.HUNGER));
            RadiationManager.set(player, 70);
            server.run("/tick step 100");
            assertTrue(player.hasEffect(MobEffects.HUNGER) && !player.hasEffect(MobEffects.POISON));
            RadiationManager.set(player, 90);
            assertTrue(server.run("/tick step 100").contains("[action bar] Radiation 90/100: you are suffering from radiation sickness (red)"));
            assertTrue(player.hasEffect(MobEffects.POISON));
        }
    }

    @Test
    void nothingChangesForCreativeOrSpectatorPlayersOrWhenRadiationIsDisabled() {
        try (TestServer server = new TestServer(world, 3L)) {
            server.tp(server.surfaceIn(WastelandKeys.APOCALYPSE));
            server.run("/gamemode creative", "/tick step 200", "/gamemode spectator", "/tick step 200");
            // Neither creative nor spectator play gains radiation in the open apocalypse.
            assertEquals(0, RadiationManager.get(server.player()));
        }
        Path disabled = world.resolve("disabled");
        // Written into a separate world folder before that server starts, so only the second
        // server has radiation off.
        TestServer.config(disabled, "[radiation]\nenabled = false\n");
        try (TestServer server = new TestServer(disabled, 3L)) {
            server.tp(server.surfaceIn(WastelandKeys.APOCALYPSE));
            server.run("/tick step 200");
            assertEquals(0, RadiationManager.get(server.player()));
        }
    }
}
