/*
 * Registers five world-gen features that take no configuration, through one deferred register in
 * the "wastelands" namespace. The entries exist only once FEATURES is registered on the mod event
 * bus. Each supplier then resolves to the instance its constructor reference built during
 * registration.
 */
package org.teltetia.necrosteam.world;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.teltetia.necrosteam.world.feature.ContaminatedSiteFeature;
import org.teltetia.necrosteam.world.feature.DeadTreeFeature;
import org.teltetia.necrosteam.world.feature.InfrastructureFeature;
import org.teltetia.necrosteam.world.feature.OasisFeature;
import org.teltetia.necrosteam.world.feature.ScavengerCampFeature;

public final class WastelandFeatures {
    /**
     * Every entry below gets an id such as wastelands:infrastructure, which feature data files
     * must use to refer to it.
     */
    public static final DeferredRegister<Feature<?>> FEATURES = DeferredRegister.create(Registries.FEATURE, "wastelands");

    /**
     * Calling get on these suppliers before registration has run fails, because the holder is not
     * yet bound.
     */
    public static final Supplier<Feature<NoneFeatureConfiguration>> INFRASTRUCTURE = FEATURES.register("infrastructure", InfrastructureFeature::new);
    public static final Supplier<Feature<NoneFeatureConfiguration>> OASIS = FEATURES.register("oasis", OasisFeature::new);
    public static final Supplier<Feature<NoneFeatureConfiguration>> DEAD_TREE = FEATURES.register("dead_tree", DeadTreeFeature::new);
    public static final Supplier<Feature<NoneFeatureConfiguration>> CONTAMINATED_SITE = FEATURES.register("contaminated_site", ContaminatedSiteFeature::new);
    public static final Supplier<Feature<NoneFeatureConfiguration>> SCAVENGER_CAMP = FEATURES.register("scavenger_camp", ScavengerCampFeature::new);

    private WastelandFeatures() {
    }
}
