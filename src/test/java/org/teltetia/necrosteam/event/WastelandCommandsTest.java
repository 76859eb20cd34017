/*
 * Runs the /wasteland commands as the player, the console or an operator. It checks both the chat
 * lines printed and the integer each command returns. Status, bunker, radiation, locate and city
 * are checked with seed 42, where the yard named OldCross lies. The last test covers permission,
 * argument-range and missing-state errors. result() goes straight to the server's command
 * dispatcher so the return value can be asserted, while run() gives the lines shown.
 */
package org.teltetia.necrosteam.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.core.BlockPos;

import org.teltetia.necrosteam.TestServer;
import org.teltetia.necrosteam.radiation.RadiationManager;
import org.teltetia.necrosteam.world.WastelandWorldData;

class WastelandCommandsTest {
    @TempDir
    Path world;

    /** Runs a command as the player through the registered dispatcher; its result. */
    private static int result(TestServer server, String command) {
        return server.server().getCommands().performPrefixedCommand(
                server.server().createCommandSourceStack(server.player()), command);
    }

    @Test
    void statusReportsTheWastelandAndIsOneOnlyInsideIt() {
        try (TestServer server = new TestServer(world, 42L)) {
            // The bunker centre stored in world data, so the expected line matches wherever seed
            // 42 placed it.
            BlockPos bunker = WastelandWorldData.get(server.level()).bunkerCenter();
            assertEquals(List.of("[chat] [Wasteland] active=true biome=wastelands:apocalypse bunker=" + bunker + " radiation=0/100"),
                    server.run("/wasteland status"));
            // Status returns 1 inside the wasteland and 0 in a flat world.
            assertEquals(1, result(server, "wasteland status"));
        }
        try (TestServer flat = new TestServer(world.resolve("flat"), 42L, "Tester", "minecraft:flat", false)) {
            assertEquals(List.of("[chat] [Wasteland] active=false biome=minecraft:plains bunker=null radiation=0/100"),
                    flat.run("/wasteland status"));
            assertEquals(0, result(flat, "wasteland status"));
        }
    }

    @Test
    void bunkerTeleportsAboveTheStoredCentre() {
        try (TestServer server = new TestServer(world, 42L)) {
            BlockPos bunker = WastelandWorldData.get(server.level()).bunkerCenter();
            // Operator status is needed; the player is sent to the block above the centre, centred
            // on the block in x (x + 0.5).
            server.run("/op", "/tp 100 90 100", "/wasteland bunker");
            assertEquals(bunker.above(), server.player().blockPosition());
            assertEquals(bunker.getX() + 0.5D, server.player().getX());
        }
    }

    @Test
    void radiationIsReadClearedSetAndAdded() {
        try (TestServer server = new TestServer(world, 42L)) {
            server.run("/op");
            assertEquals(List.of("[chat] [Wasteland] radiation=40/100"), server.run("/wasteland radiation set 40"));
            // 40 - 15 = 25, and adding 100 to 25 is held at 100.
            assertEquals(25, result(server, "wasteland radiation add -15"));
            assertEquals(100, result(server, "wasteland radiation add 100"));
            assertEquals(List.of("[chat] [Wasteland] radiation=100/100"), server.run("/wasteland radiation get"));
            assertEquals(100, result(server, "wasteland radiation get"));
            assertEquals(List.of("[chat] [Wasteland] Radiation cleared."), server.run("/wasteland radiation clear"));
            // Clearing sets the stored radiation to 0.
            assertEquals(0, RadiationManager.get(server.player()));
        }
    }

    @Test
    void locateNamesTheNearestSettlementOrMegacityFromTheSourcesPosition() {
        try (TestServer server = new TestServer(world, 42L)) {
            // The console has no player: locate works from its position and level.
            assertEquals(List.of("[console] [Wasteland] INDUSTRIAL YARD name=OldCross faction=WARDEN DIRECTORATE pos=-240, 63, -136 naturalRange=0"),
                    server.run("/console wasteland locate settlement"));
            server.run("/op");
            // Locate needs operator status for a player, and it searches from the player's
            // position.
            assertEquals(List.of("[chat] [Wasteland] PROTECTED MEGACITY name=IronGate faction=IRON MERIDIAN pos=-245, 63, -1032 naturalRange=2"),
                    server.run("/wasteland locate megacity"));
        }
    }

    @Test
    void cityReportsTheNearestLoadedManagedCity() {
        try (TestServer server = new TestServer(world, 42L)) {
            server.run("/tp -240 70 -136");
            String report = server.run("/wasteland city").get(0);
            // The centre is six blocks south of the yard sign; guards and residents are 0 of 3
            // before any tick has run.
            assertTrue(report.startsWith("[chat] [Wasteland City] type=INDUSTRIAL_YARD centre=-232, 63, -136 guards=0/3 residents=0/3 rations=56"), report);
            // selfSustaining reads "checking" before any supply day.
            assertTrue(report.endsWith("deficit=0 selfSustaining=checking"), report);
        }
    }

    @Test
    void refusalsAndFailures() {
        // With the bunker turned off, the bunker command has a failure to report.
        TestServer.config(world, "[worldgen]\nspawnBunker = false\n");
        try (TestServer server = new TestServer(world, 42L)) {
            // A non-operator does not see the permission-2 commands; get and status stay open.
            for (String command : List.of("locate settlement", "bunker", "radiation clear", "radiation set 5", "radiation add 5")) {
                assertEquals(List.of("[chat] Unknown or incomplete command: wasteland " + command + " (red)"),
                        server.run("/wasteland " + command));
            }
            assertEquals(List.of("[chat] [Wasteland] radiation=0/100"), server.run("/wasteland radiation get"));
            server.run("/op");
            // set accepts at most 100, and add accepts no less than -100.
            assertEquals(List.of("[chat] Integer must not be more than 100, found 101 (red)"), server.run("/wasteland radiation set 101"));
            assertEquals(List.of("[chat] Integer must not be less than -100, found -101 (red)"), server.run("/wasteland radiation add -101"));
            // status needs a player source, and the console has none.
            assertEquals(List.of("[console] A player is required to run this command here (red)"), server.run("/console wasteland status"));
            assertEquals(List.of("[chat] No Wasteland bunker has been generated. (red)"), server.run("/wasteland bunker"));
            // No managed city is loaded near the player here.
            assertEquals(List.of("[chat] [Wasteland] No managed city is loaded nearby. (red)"), server.run("/wasteland city"));
            server.run("/deop");
            // After deop the set command is hidden again.
            assertEquals(List.of("[chat] Unknown or incomplete command: wasteland radiation set 5 (red)"), server.run("/wasteland radiation set 5"));
        }
    }
}
