/*
 * Exercises managed settlements through real chunk loading and ticks. It covers the sign of a
 * generated yard, which waits for its chunks before taking its name and residents, and population
 * signs that spawn survivors or infected. It also covers daily harvest, baking, rations and
 * recruiting, and guard golems that hold posts, attack monsters and are replaced. City state lives
 * in the sign's persistent data. The tests keep one reference to that tag and read the mod's later
 * changes through it. Flat-world cases write that data by hand on signs placed with /setblock.
 */
package org.teltetia.necrosteam.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.monster.ZombieVillager;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.entity.BarrelBlockEntity;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;

import org.teltetia.necrosteam.TestServer;

/**
 * The INDUSTRIAL YARD "OldCross" that seed 42 generates at -240, 63, -136 (its managed sign at
 * -232, 63, -142, its centre 6 blocks south), and hand-placed signs in a flat world, run by the
 * host's chunk loading and ticks.
 */
class LivingSettlementTest {
    /**
     * The yard's managed sign from seed 42; residents carry this position, packed with asLong, as
     * their hub id.
     */
    private static final BlockPos YARD_SIGN = new BlockPos(-232, 63, -142);
    /**
     * Teleports onto the yard centre, six blocks south of the sign and one block above its floor
     * level.
     */
    private static final String TO_YARD = "/tp -232 64 -136";
    /** A hand-placed city in the flat world: sign, then its centre 6 blocks south. */
    private static final BlockPos SIGN = new BlockPos(200, -60, 194);
    private static final BlockPos CENTRE = SIGN.offset(0, 0, 6);

    @TempDir
    Path world;

    /**
     * Entities of a type within 24 blocks on every axis of the given position.
     */
    private static <T extends Entity> List<T> near(TestServer server, Class<T> type, BlockPos centre) {
        return server.level().getEntitiesOfClass(type, new AABB(centre).inflate(24));
    }

    private static SignBlockEntity sign(TestServer server, BlockPos pos) {
        return (SignBlockEntity) server.level().getBlockEntity(pos);
    }

    /** A sign set with /setblock (its chunk not yet loaded), carrying the tags generation would give it. */
    private static CompoundTag handPlacedSign(TestServer server, BlockPos pos) {
        server.run("/setblock " + pos.getX() + " " + pos.getY() + " " + pos.getZ() + " minecraft:oak_sign");
        // Returns the block entity's own persistent tag, so later writes to it reach the sign and
        // later reads see what the mod wrote.
        return sign(server, pos).getPersistentData();
    }

    /**
     * Marks a sign as both a road destination and a population source of the given kind and head
     * count.
     */
    private static CompoundTag populationSign(TestServer server, BlockPos pos, String kind, int count) {
        CompoundTag tags = handPlacedSign(server, pos);
        tags.putString("WastelandRoadDestination", kind);
        tags.putString("WastelandPopulationKind", kind);
        tags.putInt("WastelandPopulationCount", count);
        return tags;
    }

    /**
     * Only the first line of the "/wasteland city" output, which holds the whole report.
     */
    private static String cityReport(TestServer server) {
        return server.run("/wasteland city").get(0);
    }

    @Test
    void theRoadSignAndSurvivorsOfASettlementWaitForItsChunksAndComeOnce() {
        try (TestServer server = new TestServer(world, 42L)) {
            // Four chunks east of the sign: its chunk is loaded, the chunk west of it is not.
            server.run("/tp -168 80 -142", "/tick step 40");
            // Taken once here and checked again after the reload, when the same tag object must
            // have lost its road and population keys.
            CompoundTag tags = sign(server, YARD_SIGN).getPersistentData();
            // The front text is still blank and no villager is near, because the sign waits while
            // a neighbouring chunk is unloaded.
            assertEquals("", sign(server, YARD_SIGN).getFrontText().getMessage(0).getString());
            assertEquals("OldCross", tags.getString("WastelandRoadDestination"));
            assertEquals(3, tags.getInt("WastelandPopulationCount"));
            assertEquals(List.of(), near(server, Villager.class, YARD_SIGN));

            // Away and back: the sign's chunk loads a second time before its population spawns.
            server.run("/tp 0 80 0", TO_YARD, "/tick step 1");
            SignBlockEntity sign = sign(server, YARD_SIGN);
            assertEquals(List.of("OldCross", "WARDEN DIRECTORATE", "INDUSTRIAL YARD"),
                    List.of(0, 1, 2).stream().map(line -> sign.getFrontText().getMessage(line).getString()).toList());
            assertEquals(DyeColor.BLACK, sign.getFrontText().getColor());
            assertTrue(tags.getAllKeys().stream().noneMatch(key -> key.startsWith("WastelandRoad") || key.startsWith("WastelandPopulation")),
                    tags.toString());
            List<Villager> residents = near(server, Villager.class, YARD_SIGN);
            // Three residents with fixed professions in this order, each kept from despawning and
            // tied to its sign by the hub id.
            assertEquals(List.of(VillagerProfession.FARMER, VillagerProfession.TOOLSMITH, VillagerProfession.BUTCHER),
                    residents.stream().map(villager -> villager.getVillagerData().getProfession()).toList());
            for (Villager villager : residents) {
                assertTrue(villager.isPersistenceRequired());
                assertEquals(YARD_SIGN.asLong(), villager.getPersistentData().getLong("WastelandCityHub"));
            }

            // A third load of the chunk must not spawn the population again: the same three
            // villager objects are found.
            server.run("/tp 0 80 0", "/tick step 1", TO_YARD, "/tick step 5");
            assertEquals(residents, near(server, Villager.class, YARD_SIGN));
        }
    }

    @Test
    void withoutSurvivorsASurvivorSignSpawnsNobodyWhileAnInfectedSignSpawnsItsZombies() {
        // Survivor spawning is switched off for this server only; the infected path is unaffected.
        TestServer.config(world, "[infrastructure]\nsettlementSurvivors = false\n");
        try (TestServer server = new TestServer(world, 42L, "Tester", "minecraft:flat", false)) {
            CompoundTag survivors = populationSign(server, SIGN, "survivor", 4);
            populationSign(server, SIGN.offset(16, 0, 0), "infected", 5);
            // Standing 8 blocks east of the first sign, between the two signs, loads both their
            // chunks within a single tick.
            server.run("/tp 208 -60 194", "/tick step 1");
            // The survivor sign's population kind is still consumed, though nobody spawns.
            assertFalse(survivors.contains("WastelandPopulationKind"));
            assertEquals(0, near(server, Villager.class, SIGN).size());
            List<Zombie> infected = near(server, Zombie.class, SIGN.offset(16, 0, 0));
            // Of five infected, three are zombie villagers and two are exact Zombie instances; the
            // class comparison keeps subclasses such as ZombieVillager out of the second count.
            assertEquals(3, infected.stream().filter(ZombieVillager.class::isInstance).count());
            assertEquals(2, infected.stream().filter(zombie -> zombie.getClass() == Zombie.class).count());
            assertTrue(infected.stream().allMatch(Zombie::isPersistenceRequired));
        }
    }

    @Test
    void aSettlementHarvestsBakesEatsOnceADayAndRecruitsAResident() {
        try (TestServer server = new TestServer(world, 42L)) {
            server.run(TO_YARD, "/tick step 200");
            // The report marks the yard as having water after its first 200 ticks.
            assertTrue(cityReport(server).contains(" water=true "));
            // Killing one of three residents leaves an empty place that the daily step fills by
            // recruiting.
            near(server, Villager.class, YARD_SIGN).get(0).hurt(100.0F);
            // Day 1 begins at game time 24000: two residents eat two rations, then one is recruited.
            server.run("/tick step 24000");
            String report = cityReport(server);
            for (String part : List.of("residents=2/3 ", "rationsConsumed=2 ", "deficit=0 ", "selfSustaining=true")) {
                assertTrue(report.contains(part), report);
            }
            CompoundTag city = sign(server, YARD_SIGN).getPersistentData();
            // Harvest and baking both ran, and the bread reached the depot barrel at centre offset
            // (-4, 0, 12): -232 - 4 = -236 and -136 + 12 = -124.
            assertTrue(city.getLong("WastelandCityProduced") > 0 && city.getLong("WastelandCityBreadBaked") > 0, city.toString());
            assertEquals(1L, city.getLong("WastelandCityRecruited"));
            List<Villager> residents = near(server, Villager.class, YARD_SIGN);
            assertEquals(3, residents.size());
            // The recruit is expected last in the list, tied to the same hub and with a real
            // profession.
            assertEquals(YARD_SIGN.asLong(), residents.get(2).getPersistentData().getLong("WastelandCityHub"));
            assertNotEquals(VillagerProfession.NONE, residents.get(2).getVillagerData().getProfession());
            BarrelBlockEntity depot = (BarrelBlockEntity) server.level().getBlockEntity(new BlockPos(-236, 63, -124));
            assertTrue(CityDepotInventory.count(depot, stack -> stack.is(Items.BREAD)) > 0);
        }
    }

    @Test
    void aFullDepotLosesNothingAndRationsAreEatenOnceADayWithTheDeficitRecorded() {
        try (TestServer server = new TestServer(world, 42L, "Tester", "minecraft:flat", false)) {
            // Turns the hand-placed sign into a managed city wanting three residents.
            CompoundTag city = handPlacedSign(server, SIGN);
            city.putBoolean("WastelandCityManaged", true);
            city.putInt("WastelandCityTargetPopulation", 3);
            // With the centre at 200, -60, 200, this is 196, -60, 212 and the farm is 184, -60,
            // 184, matching the barrel and the ripe wheat placed below; the carrots sit one block
            // east of the wheat.
            BlockPos depotPos = CENTRE.offset(-4, 0, 12);
            BlockPos farm = CENTRE.offset(-16, 0, -16);
            server.run("/setblock 196 -60 212 minecraft:barrel", "/setblock 194 -60 213 minecraft:crafting_table",
                    "/setblock 220 -60 180 minecraft:water",
                    "/setblock 184 -61 184 minecraft:farmland", "/setblock 184 -60 184 minecraft:wheat[age=7]",
                    "/setblock 185 -61 184 minecraft:farmland", "/setblock 185 -60 184 minecraft:carrots[age=7]");
            // Three villagers beside the centre supply the residents the city counts.
            for (int i = 0; i < 3; i++) {
                server.run("/summon minecraft:villager " + (198 + i) + " -60 200");
            }
            // Five rations; every other slot is a full stack of wheat, so nothing more fits.
            BarrelBlockEntity depot = (BarrelBlockEntity) server.level().getBlockEntity(depotPos);
            // Five potatoes are the only rations; slots 1 to 26 are all full stacks of wheat, so
            // the 27-slot barrel has no room left.
            depot.setItem(0, new ItemStack(Items.POTATO, 5));
            for (int i = 1; i < 27; i++) {
                depot.setItem(i, new ItemStack(Items.WHEAT, 64));
            }

            server.run("/tp 200 -60 200", "/tick step 200");
            // No supply day has come after 200 ticks.
            assertEquals(0L, city.getLong("WastelandCityLastSupplyDay"));
            // 200 + 23800 = 24000 ticks reach day 1: three residents eat three rations and two
            // potatoes stay.
            server.run("/tick step 23800");
            assertEquals(3L, city.getLong("WastelandCityRationsConsumed"));
            assertEquals(0, city.getInt("WastelandCityMissingRations"));
            assertTrue(city.getBoolean("WastelandCitySelfSustaining"));
            server.run("/tick step 23800");
            // 47800 ticks is still day 1, so nothing more is eaten.
            assertEquals(3L, city.getLong("WastelandCityRationsConsumed"));
            server.run("/tick step 200");
            // At 48000, day 2, only two potatoes remain for three residents: consumption reaches
            // 5, one ration is missing, and the city is no longer self-sustaining.
            assertEquals(5L, city.getLong("WastelandCityRationsConsumed"));
            assertEquals(1, city.getInt("WastelandCityMissingRations"));
            assertFalse(city.getBoolean("WastelandCitySelfSustaining"));

            // Through two days of refused harvests and bakes the crops stayed ripe and the wheat whole.
            assertTrue(server.level().getBlockState(farm).is(Blocks.WHEAT));
            assertEquals(7, server.level().getBlockState(farm).getValue(CropBlock.AGE));
            assertEquals(7, server.level().getBlockState(farm.offset(1, 0, 0)).getValue(CropBlock.AGE));
            // 26 full stacks make 1664 wheat, so none was taken to bake.
            assertEquals(26 * 64, CityDepotInventory.count(depot, stack -> stack.is(Items.WHEAT)));
            // Both counters stay at zero.
            assertEquals(0L, city.getLong("WastelandCityProduced") + city.getLong("WastelandCityBreadBaked"));
        }
    }

    @Test
    void aSettlementKeepsItsGuardsWhoKillMonstersAndAKilledGuardIsReplaced() {
        try (TestServer server = new TestServer(world, 42L)) {
            server.run(TO_YARD, "/tick step 200");
            // One golem stands after 200 ticks and three after 600.
            assertEquals(1, near(server, IronGolem.class, YARD_SIGN).size());
            server.run("/tick step 400");
            List<IronGolem> guards = near(server, IronGolem.class, YARD_SIGN);
            assertEquals(3, guards.size());
            BlockPos centre = YARD_SIGN.offset(0, 0, 6);
            // Posts seven blocks west, east and north of the yard centre, in the order the guards
            // are listed.
            List<BlockPos> posts = List.of(centre.offset(-7, 0, 0), centre.offset(7, 0, 0), centre.offset(0, 0, -7));
            for (int i = 0; i < 3; i++) {
                IronGolem guard = guards.get(i);
                assertEquals("Settlement Guard", guard.getCustomName().getString());
                assertEquals(125.0F, guard.getHealth());
                assertEquals(125.0F, guard.getMaxHealth());
                assertEquals(15.0D, guard.getAttribute(Attributes.ATTACK_DAMAGE).getValue());
                assertTrue(guard.isPersistenceRequired());
                // Only the column of each post is checked; height is left free.
                assertEquals(posts.get(i).getX(), guard.blockPosition().getX());
                assertEquals(posts.get(i).getZ(), guard.blockPosition().getZ());
            }

            IronGolem guard = guards.get(0);
            // A zombie four blocks south of the first guard, on the topmost solid ground.
            BlockPos ground = server.level().getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, guard.blockPosition().offset(0, 0, 4));
            server.run("/summon minecraft:zombie " + ground.getX() + " " + ground.getY() + " " + ground.getZ(), "/tick step 40");
            Zombie zombie = near(server, Zombie.class, ground).get(0);
            // Within 40 ticks the guard has taken the zombie as its target, and within 60 more it
            // has killed it.
            assertSame(zombie, guard.getTarget());
            server.run("/tick step 60");
            assertFalse(zombie.isAlive());

            // The guard's death frees its slot at once; the next garrison check fills it.
            guard.hurt(1000.0F);
            // The slot key is gone right after the hurt call, before any tick runs.
            assertFalse(sign(server, YARD_SIGN).getPersistentData().contains("WastelandCityGuardSlot0"));
            server.run("/tick step 200");
            List<IronGolem> after = near(server, IronGolem.class, YARD_SIGN);
            assertEquals(3, after.size());
            // Three guards stand again after 200 ticks, and the dead one is not among them.
            assertFalse(after.contains(guard));
        }
    }

    @Test
    void withFiveCitiesAndThreeTurnsACycleEveryCityGetsItsGuard() {
        try (TestServer server = new TestServer(world, 42L, "Tester", "minecraft:flat", false)) {
            List<CompoundTag> cities = new ArrayList<>();
            // Five signs 16 blocks apart along x, from x 168 to 232, one in each chunk from 10 to
            // 14, each wanting one guard.
            for (int i = -2; i <= 2; i++) {
                CompoundTag city = handPlacedSign(server, SIGN.offset(16 * i, 0, 0));
                city.putBoolean("WastelandCityManaged", true);
                city.putInt("WastelandCityGuardTarget", 1);
                cities.add(city);
            }
            server.run("/tp 200 -60 200", "/tick step 1000");
            for (CompoundTag city : cities) {
                // After 1000 ticks every city's first guard slot holds an id; hasUUID fails if
                // slot 0 was never filled.
                assertTrue(city.hasUUID("WastelandCityGuardSlot0"), city::toString);
            }
        }
    }

    @Test
    void aLostGuardIsReplacedOnlyAfterTheGracePeriodAndCreepersAreNeverTargeted() {
        try (TestServer server = new TestServer(world, 42L, "Tester", "minecraft:flat", false)) {
            CompoundTag city = handPlacedSign(server, SIGN);
            city.putBoolean("WastelandCityManaged", true);
            city.putInt("WastelandCityGuardTarget", 1);
            // Night, so the zombie does not burn; the creeper is nearer to the guard than the zombie.
            server.run("/time set midnight", "/tp 200 -60 200", "/tick step 200",
                    "/summon minecraft:creeper 196 -60 200", "/summon minecraft:zombie 187 -60 200", "/tick step 40");
            // The first of each kind near the centre: one guard, one creeper and one zombie.
            IronGolem guard = near(server, IronGolem.class, CENTRE).get(0);
            Creeper creeper = near(server, Creeper.class, CENTRE).get(0);
            Zombie zombie = near(server, Zombie.class, CENTRE).get(0);
            // The guard passes over the nearer creeper and targets the zombie.
            assertSame(zombie, guard.getTarget());
            server.run("/tick step 140");
            assertFalse(zombie.isAlive());
            server.run("/tick step 40");
            // Once the zombie is dead the guard holds no target, and the creeper is still
            // untouched at 20 health.
            assertNull(guard.getTarget());
            assertEquals(20.0F, creeper.getHealth());

            // At game time 420 the guard wanders into a chunk that is not loaded: missed from the
            // check at 600, its slot is freed and refilled 12000 ticks later.
            guard.moveTo(2000.0D, -60.0D, 2000.0D, 0.0F, 0.0F);
            // 420 + 12160 = 12580, 20 ticks short of 600 + 12000 = 12600, so only the creeper is
            // near the centre yet.
            server.run("/tick step 12160");
            assertEquals(List.of(creeper), near(server, Mob.class, CENTRE));
            server.run("/tick step 20");
            List<IronGolem> replaced = near(server, IronGolem.class, CENTRE);
            assertEquals(1, replaced.size());
            // A fresh golem with a new UUID, not the lost one brought back.
            assertNotEquals(guard.getUUID(), replaced.get(0).getUUID());
        }
    }
}
