/*
 * Drives held items through a TestServer and checks the lines each "/use" prints and the stack
 * left in the main hand. The Geiger counter is checked for its action-bar reading, sound, wear per
 * reading, cooldown and colour bands. RadAway, purified water and canned food are checked for
 * their effect on radiation or food and for the items they use up. Each test builds its own server
 * in the temporary world and closes it through try-with-resources.
 */
package org.teltetia.necrosteam.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

import org.teltetia.necrosteam.TestServer;
import org.teltetia.necrosteam.radiation.RadiationManager;
import org.teltetia.necrosteam.world.WastelandKeys;

class ItemUseTest {
    @TempDir
    Path world;

    /**
     * Re-read after every command, since a use can empty or replace the stack in the main hand.
     */
    private static ItemStack held(TestServer server) {
        return server.player().getItemInHand(InteractionHand.MAIN_HAND);
    }

    @Test
    void theGeigerCounterReadsRadiationAndRiskWearsAndCoolsDown() {
        try (TestServer server = new TestServer(world, 3L)) {
            server.tp(server.surfaceIn(WastelandKeys.CITY));
            server.run("/give wastelands:geiger_counter");
            // Setting radiation directly sets the value the reading must show: 12 reads as
            // "12/100".
            RadiationManager.set(server.player(), 12);
            List<String> shown = server.run("/use");
            assertEquals("[action bar] Geiger counter: radiation 12/100, environmental risk 2 (green)", shown.get(0));
            assertEquals("[sound] minecraft:block.note_block.hat volume 0.70 pitch 1.36", shown.get(1));
            assertEquals(1, held(server).getDamageValue());
            // A second use on the same tick is refused and costs no durability.
            assertEquals(List.of("[chat] [Geiger Counter] is cooling down"), server.run("/use"));
            server.run("/tick step 10", "/use");
            assertEquals(2, held(server).getDamageValue());
            // Each pass steps 10 ticks so the cooldown has passed; with the two earlier readings,
            // the loop's 254 passes make 256 readings in all.
            for (int use = 2; use < 256; use++) {
                server.run("/tick step 10", "/use");
            }
            assertTrue(held(server).isEmpty(), "the counter breaks after 256 readings");
        }
    }

    @Test
    void theGeigerReadingIsGreenBelow40GoldTo74AndRedFrom75() {
        // The long exposure and decay intervals keep the level set before each reading from
        // drifting during the few ticks the readings take.
        TestServer.config(world, "[radiation]\nexposureInterval = 2400\ndecayInterval = 12000\n");
        try (TestServer server = new TestServer(world, 3L)) {
            server.run("/give wastelands:geiger_counter");
            // Pairs of radiation level and expected colour index, placed on both sides of each
            // band edge: 39 and 40, 74 and 75.
            for (int[] reading : new int[][] {{39, 0}, {40, 1}, {74, 1}, {75, 2}}) {
                RadiationManager.set(server.player(), reading[0]);
                String colour = List.of("(green)", "(gold)", "(red)").get(reading[1]);
                // The tick step clears the cooldown left by the previous reading; only the Geiger
                // action-bar line is checked.
                String shown = server.run("/tick step 10", "/use").stream()
                        .filter(line -> line.startsWith("[action bar] Geiger")).findFirst().orElseThrow();
                assertTrue(shown.endsWith(colour), shown);
            }
        }
    }

    @Test
    void radAwayLowersRadiationWaterIsAlwaysDrunkAndCannedFoodFeeds() {
        try (TestServer server = new TestServer(world, 3L)) {
            RadiationManager.set(server.player(), 50);
            assertEquals(List.of("[chat] Gave 2 [RadAway] to Tester"), server.run("/give wastelands:rad_away 2"));
            // One RadAway takes 50 down to 15 and leaves one of the two given.
            assertEquals(List.of("[action bar] Radiation 15/100"), server.run("/use"));
            assertEquals(15, RadiationManager.get(server.player()));
            assertEquals(1, held(server).getCount());

            server.run("/give wastelands:purified_water 2");
            // Water is drunk even though food is already full at 20/20.
            assertTrue(server.run("/use").contains("[chat] Drank [Purified Water]: food 20/20"));
            assertEquals(1, held(server).getCount());

            server.run("/give wastelands:canned_food");
            // At full food canned food is refused; from food 5 one can takes it to 12, and the
            // single can is used up.
            assertEquals(List.of("[chat] Nothing happens"), server.run("/use"));
            server.player().getFoodData().setFoodLevel(5);
            assertTrue(server.run("/use").contains("[chat] Ate [Canned Food]: food 12/20"));
            assertTrue(held(server).isEmpty());
        }
    }
}
