/*
 * Checks that the world's saved data keeps its content: bunker centre, initialized players,
 * settlement network edges and per-player radiation. One test starts a TestServer three times on
 * the same folder: it writes in the first, joins a second player in the second, and reads
 * everything back in the third. The other test round-trips WastelandWorldData and
 * SettlementNetworkData through save and load directly, with no server.
 */
package org.teltetia.necrosteam.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.MinecraftServer;

import org.teltetia.necrosteam.TestServer;
import org.teltetia.necrosteam.radiation.RadiationManager;

class SavedDataTest {
    @TempDir
    Path world;

    @Test
    void bunkerPlayersEdgesAndRadiationSurviveARestart() {
        // Mostly negative values exercise sign handling; the first argument, -7, is the key under
        // which edges() returns it later.
        SettlementNetworkData.NetworkEdge edge = new SettlementNetworkData.NetworkEdge(-7L, -1, -2, 0, -2, -300, 61, -700, -10, 64, -700);
        BlockPos bunker;
        try (TestServer server = new TestServer(world, 42L)) {
            bunker = WastelandWorldData.get(server.level()).bunkerCenter();
            SettlementNetworkData.get(server.level()).record(edge);
            RadiationManager.set(server.player(), 40);
        }
        // A different player sees radiation 0, so the 40 set above belongs to Tester only; this
        // session also initializes Other, checked later.
        try (TestServer server = new TestServer(world, 42L, "Other", null, false)) {
            assertEquals(0, RadiationManager.get(server.player()));
        }
        try (TestServer server = new TestServer(world, 42L)) {
            WastelandWorldData data = WastelandWorldData.get(server.level());
            assertEquals(bunker, data.bunkerCenter());
            assertTrue(data.initialized(MinecraftServer.offlineId("Tester")) && data.initialized(MinecraftServer.offlineId("Other")));
            assertEquals(edge, SettlementNetworkData.get(server.level()).edges().get(-7L));
            assertEquals(40, RadiationManager.get(server.player()));
        }
    }

    @Test
    void saveAndLoadKeepNegativeCoordinatesAndSeveralEntriesAndSkipEntriesWithoutAnId() {
        WastelandWorldData data = new WastelandWorldData();
        data.setBunker(new BlockPos(-1000, -40, -30000));
        List<UUID> players = List.of(UUID.randomUUID(), UUID.randomUUID(), UUID.randomUUID());
        players.forEach(data::initialize);
        // save and load get null as their second argument, so this test holds only while neither
        // needs it.
        CompoundTag saved = data.save(new CompoundTag(), null);
        // Type 10 is the NBT compound type; the empty compound appended stands for an entry with
        // no id, which load must skip while still restoring the three real players.
        ListTag list = saved.getList("Players", 10);
        list.add(new CompoundTag());
        WastelandWorldData loaded = WastelandWorldData.load(saved, null);
        assertEquals(new BlockPos(-1000, -40, -30000), loaded.bunkerCenter());
        assertTrue(players.stream().allMatch(loaded::initialized));
        assertFalse(loaded.initialized(UUID.randomUUID()));

        SettlementNetworkData network = new SettlementNetworkData();
        // Ids -2 to 2, reused negated as a coordinate, give five edges with mixed signs; the maps
        // are compared with equals, so every field must survive.
        for (long id = -2; id <= 2; id++) {
            network.record(new SettlementNetworkData.NetworkEdge(id, (int) id, -3, 4, (int) -id, -100, -64, -200, 300, 70, -400));
        }
        SettlementNetworkData reloaded = SettlementNetworkData.load(network.save(new CompoundTag(), null), null);
        assertEquals(network.edges(), reloaded.edges());
    }
}
