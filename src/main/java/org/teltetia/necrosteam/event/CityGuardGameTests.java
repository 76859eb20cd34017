/*
 * Game tests for the city guard logic, each run in an empty template in the cityDefense batch. One
 * checks guard target defaults and clamping. One checks that a golem picks and damages a nearby
 * zombie. One checks that ensureGarrison fills two slots, one per call, with distinct UUIDs that
 * resolve to golems.
 */
package org.teltetia.necrosteam.event;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Registers these tests under the wastelands namespace, with the template name used as written
 * rather than prefixed.
 */
@GameTestHolder("wastelands")
@PrefixGameTestTemplate(false)
public final class CityGuardGameTests {
    private CityGuardGameTests() {}

    @GameTest(template = "infrastructure_empty", batch = "cityDefense",
            setupTicks = 1L, timeoutTicks = 30)
    public static void legacyCityGuardTargetsHaveSafeDefaults(GameTestHelper helper) {
        // An empty tag has neither the megacity flag nor a stored target, so the compact fallback
        // of 3 applies.
        CompoundTag data = new CompoundTag();
        if (CityGuardEvents.guardTarget(data) != 3) {
            helper.fail("Missing guard target must retain old three-guard default");
            return;
        }

        // The megacity flag stays set for the rest of this test, so the later limits come from the
        // 12 mega posts.
        data.putBoolean("WastelandCityMegacity", true);
        if (CityGuardEvents.guardTarget(data) != 10) {
            helper.fail("Old megacity must retain ten guards by default");
            return;
        }

        // 9,000 is clamped down to MEGA_POSTS.length, 12, and the following -8 is clamped up to 0.
        data.putInt("WastelandCityGuardTarget", 9_000);
        if (CityGuardEvents.guardTarget(data) != 12) {
            helper.fail("Corrupt guard target was not bounded by available posts");
            return;
        }
        data.putInt("WastelandCityGuardTarget", -8);
        if (CityGuardEvents.guardTarget(data) != 0) {
            helper.fail("Negative guard target was not clamped");
            return;
        }
        helper.succeed();
    }

    @GameTest(template = "infrastructure_empty", batch = "cityDefense",
            setupTicks = 1L, timeoutTicks = 65)
    public static void sentinelSelectsAndAttacksHostileMobs(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos pos = helper.absolutePos(new BlockPos(8, 3, 8));
        IronGolem guard = EntityType.IRON_GOLEM.create(level);
        Zombie hostile = EntityType.ZOMBIE.create(level);
        if (guard == null || hostile == null) {
            helper.fail("Missing golem or hostile entity type");
            return;
        }

        guard.setPlayerCreated(true);
        guard.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, 0f, 0f);
        // The zombie sits three blocks east with its AI off so it stays put; its squared distance
        // of 9 is well inside the 576 search limit.
        hostile.moveTo(pos.getX() + 3.5, pos.getY(), pos.getZ() + 0.5, 0f, 0f);
        hostile.setNoAi(true);
        level.addFreshEntity(guard);
        level.addFreshEntity(hostile);

        // The test checks both the return value and the target the golem actually holds.
        if (!CityGuardEvents.acquireHostileTarget(level, guard) || guard.getTarget() != hostile) {
            helper.fail("City defender failed to recognise a nearby hostile zombie");
            return;
        }

        float health = hostile.getHealth();
        // The attack is made directly rather than waiting for the AI. The golem keeps default
        // attributes, since it was not made by spawnGuard.
        guard.doHurtTarget(hostile);
        if (hostile.getHealth() >= health) {
            helper.fail("City defender could not damage its hostile target");
            return;
        }
        helper.succeed();
    }

    @GameTest(template = "infrastructure_empty", batch = "cityDefense",
            setupTicks = 1L, timeoutTicks = 70)
    public static void cityGuardSlotsDoNotDuplicateOnReload(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos signPos = helper.absolutePos(new BlockPos(8, 3, 7));
        // The stone bricks give the sign a block to stand on.
        level.setBlockAndUpdate(signPos.below(), Blocks.STONE_BRICKS
                .defaultBlockState());
        level.setBlockAndUpdate(signPos, Blocks.OAK_SIGN
                .defaultBlockState());
        if (!(level.getBlockEntity(signPos) instanceof SignBlockEntity sign)) {
            helper.fail("City control sign did not have its block entity");
            return;
        }

        // The key matches MANAGED_TAG. A target of 2 on a non-megacity sign uses compact posts 0
        // and 1, at (-7, 0) and (7, 0) from the centre.
        sign.getPersistentData().putBoolean("WastelandCityManaged", true);
        sign.getPersistentData().putInt("WastelandCityGuardTarget", 2);
        // The expected 1, 1, 0 follows the one-spawn-per-call cap: slot 0, then slot 1, then both
        // are found alive. With city guards disabled in config every call returns 0, so this test
        // fails.
        if (CityGuardEvents.ensureGarrison(level, sign) != 1
                || CityGuardEvents.ensureGarrison(level, sign) != 1
                || CityGuardEvents.ensureGarrison(level, sign) != 0) {
            helper.fail("Guard slots duplicated or failed to initialize");
            return;
        }

        CompoundTag data = sign.getPersistentData();
        // Both slots must hold UUIDs, and the two must differ.
        if (!data.hasUUID("WastelandCityGuardSlot0")
                || !data.hasUUID("WastelandCityGuardSlot1")
                || data.getUUID("WastelandCityGuardSlot0").equals(data.getUUID("WastelandCityGuardSlot1"))) {
            helper.fail("Garrison does not persist distinct guard UUIDs");
            return;
        }
        // Each stored UUID must resolve to an iron golem in the level.
        if (!(level.getEntity(data.getUUID("WastelandCityGuardSlot0")) instanceof IronGolem)
                || !(level.getEntity(data.getUUID("WastelandCityGuardSlot1")) instanceof IronGolem)) {
            helper.fail("City guard UUID does not resolve to a real defender");
            return;
        }
        helper.succeed();
    }
}
