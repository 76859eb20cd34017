/*
 * Game tests for the scavenger camp content. One test checks that the camp's configured and placed
 * feature and its three loot tables are registered. Three others each build one camp style with
 * ScavengerCampFeature.buildCamp and inspect the blocks it placed; they share verifyBuiltCamp, and
 * the caller supplies the style index, the expected utility block and the loot key. Every check
 * calls helper.fail and returns at once, so helper.succeed runs only when all checks pass.
 */
package org.teltetia.necrosteam.world.feature;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.ReloadableServerRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.storage.loot.LootTable;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.teltetia.necrosteam.Wasteland;
import org.teltetia.necrosteam.registry.WastelandContent;
import org.teltetia.necrosteam.world.WastelandKeys;

/**
 * Template names are used exactly as written rather than prefixed with the class name, so every
 * test here loads the plain infrastructure_empty structure.
 */
@GameTestHolder("wastelands")
@PrefixGameTestTemplate(false)
public final class ScavengerCampGameTests {
    private ScavengerCampGameTests() {
    }

    @GameTest(template = "infrastructure_empty", batch = "encounters", setupTicks = 1, timeoutTicks = 80)
    public static void campResourcesAreAvailable(GameTestHelper helper) {
        RegistryAccess registries = helper.getLevel().registryAccess();
        ResourceLocation feature = Wasteland.id("scavenger_camp");
        // The camp must be present under the same id in both the configured-feature and the
        // placed-feature registries; if either is missing, the test fails before the loot check.
        if (!registries.registryOrThrow(Registries.CONFIGURED_FEATURE).containsKey(feature)
                || !registries.registryOrThrow(Registries.PLACED_FEATURE).containsKey(feature)) {
            helper.fail("Scavenger camp configured or placed feature is not registered");
            return;
        }
        ReloadableServerRegistries.Holder loot = helper.getLevel().getServer().reloadableRegistries();
        // getLootTable returns the shared LootTable.EMPTY instance for an unknown key instead of
        // null, so an identity comparison is enough to catch a table that was never loaded.
        if (loot.getLootTable(WastelandKeys.SCAVENGER_CAMP_LOOT) == LootTable.EMPTY
                || loot.getLootTable(WastelandKeys.FIELD_CLINIC_LOOT) == LootTable.EMPTY
                || loot.getLootTable(WastelandKeys.HAZARD_CACHE_LOOT) == LootTable.EMPTY) {
            helper.fail("Missing scavenger camp variant loot table");
            return;
        }
        helper.succeed();
    }

    @GameTest(template = "infrastructure_empty", batch = "encounters", setupTicks = 1, timeoutTicks = 80)
    public static void scavengerSupplyCampIsSearchable(GameTestHelper helper) {
        // Style 0 is the plain supply camp. Styles 1 and 2 below pair the cauldron with the clinic
        // loot and the blast furnace with the hazard cache loot.
        verifyBuiltCamp(helper, 0, Blocks.CRAFTING_TABLE, WastelandKeys.SCAVENGER_CAMP_LOOT);
    }

    @GameTest(template = "infrastructure_empty", batch = "encounters", setupTicks = 1, timeoutTicks = 80)
    public static void medicalCampIsSearchable(GameTestHelper helper) {
        verifyBuiltCamp(helper, 1, Blocks.CAULDRON, WastelandKeys.FIELD_CLINIC_LOOT);
    }

    @GameTest(template = "infrastructure_empty", batch = "encounters", setupTicks = 1, timeoutTicks = 80)
    public static void contaminatedCampHasRealHazard(GameTestHelper helper) {
        verifyBuiltCamp(helper, 2, Blocks.BLAST_FURNACE, WastelandKeys.HAZARD_CACHE_LOOT);
    }

    private static void verifyBuiltCamp(
            GameTestHelper helper,
            int style,
            Block expectedUtility,
            ResourceKey<LootTable> expectedLoot
    ) {
        ServerLevel level = helper.getLevel();
        // (5, 7, 5) is relative to the test structure, so it is converted to world coordinates
        // before building.
        BlockPos centre = helper.absolutePos(new BlockPos(5, 7, 5));
        // A fixed seed makes every run build the same layout, so the block offsets checked below
        // stay valid.
        ScavengerCampFeature.buildCamp(level, centre, RandomSource.create(12345L), style);

        BlockPos chestPos = centre.offset(0, 0, 1);
        // The pattern match fails both when no block entity is present and when it is some other
        // type; either way, and also on a wrong table key, the same message is reported.
        if (!(level.getBlockEntity(chestPos) instanceof RandomizableContainerBlockEntity chest)
                || !expectedLoot.equals(chest.getLootTable())) {
            helper.fail("Encounter chest does not contain the correct loot table");
            return;
        }
        // The utility block is expected two blocks west of the centre, and a spruce fence at (-3,
        // 2, -2) serves as the sign that the shelter was built.
        if (!level.getBlockState(centre.offset(-2, 0, 0)).is(expectedUtility)
                || !level.getBlockState(centre.offset(-3, 2, -2)).is(Blocks.SPRUCE_FENCE)) {
            helper.fail("Encounter type lost its themed layout or shelter");
            return;
        }
        // Only style 2 must place radioactive waste, at (2, 0, -1) from the centre; the other
        // styles skip this check.
        if (style == 2 && !level.getBlockState(centre.offset(2, 0, -1)).is(WastelandContent.RADIOACTIVE_WASTE.get())) {
            helper.fail("Hazardous salvage variant lacks a radioactive hazard");
            return;
        }
        helper.succeed();
    }
}
