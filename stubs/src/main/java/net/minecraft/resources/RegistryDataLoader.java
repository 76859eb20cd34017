// Stand-in for Minecraft 1.21.1: RegistryDataLoader, which reads the mods' data folders: biomes and their tags,
// configured and placed features, world presets and loot tables.
package net.minecraft.resources;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.stream.Stream;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.ReloadableServerRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.levelgen.presets.WorldPreset;
import net.minecraft.world.level.storage.loot.LootTable;

public final class RegistryDataLoader {
    public static final ResourceLocation PLAINS = ResourceLocation.withDefaultNamespace("plains");

    private RegistryDataLoader() {
    }

    /** The data registries and the loot tables. */
    public record Loaded(RegistryAccess registries, ReloadableServerRegistries.Holder lootTables) {
    }

    public static Loaded load(List<Path> roots) {
        MappedRegistry<Biome> biomes = new MappedRegistry<>(Registries.BIOME);
        MappedRegistry<ConfiguredFeature<?, ?>> configured = new MappedRegistry<>(Registries.CONFIGURED_FEATURE);
        MappedRegistry<PlacedFeature> placed = new MappedRegistry<>(Registries.PLACED_FEATURE);
        MappedRegistry<WorldPreset> presets = new MappedRegistry<>(Registries.WORLD_PRESET);
        Map<ResourceKey<LootTable>, LootTable> loot = new HashMap<>();
        // Plains always exists here, with temperature 0.8 and no features, whatever the roots
        // hold; Minecraft reads it from its built-in data pack.
        biomes.register(PLAINS, new Biome(0.8F, List.of()));
        read(roots, "worldgen/biome", (id, json) -> biomes.register(id, new Biome(json.get("temperature").getAsFloat(),
                json.getAsJsonArray("features").asList().stream()
                        .map(step -> step.getAsJsonArray().asList().stream().map(f -> ResourceLocation.parse(f.getAsString())).toList())
                        .toList())));
        read(roots, "worldgen/configured_feature", (id, json) -> configured.register(id,
                configure(BuiltInRegistries.FEATURE.getOptional(ResourceLocation.parse(json.get("type").getAsString()))
                        .orElseThrow(() -> new IllegalStateException("Unknown feature type in " + id)))));
        // Placement modifiers in the file are ignored; Minecraft reads them into the placed
        // feature.
        read(roots, "worldgen/placed_feature", (id, json) -> placed.register(id, new PlacedFeature(
                configured.getOptional(ResourceLocation.parse(json.get("feature").getAsString()))
                        .orElseThrow(() -> new IllegalStateException("Unknown configured feature in " + id)))));
        read(roots, "worldgen/world_preset", (id, json) -> presets.register(id, new WorldPreset(json.getAsJsonObject("dimensions"))));
        // Entries are read as plain ids; Minecraft also accepts #tag references and {id, required}
        // objects.
        read(roots, "tags/worldgen/biome", (id, json) -> biomes.bindTag(TagKey.create(Registries.BIOME, id),
                json.getAsJsonArray("values").asList().stream().map(v -> ResourceLocation.parse(v.getAsString())).toList()));
        read(roots, "loot_table", (id, json) -> loot.put(ResourceKey.create(Registries.LOOT_TABLE, id), new LootTable(json)));
        Map<ResourceKey<?>, Registry<?>> registries = new HashMap<>();
        for (MappedRegistry<?> registry : List.of(biomes, configured, placed, presets)) {
            registries.put(registry.key(), registry);
        }
        for (Registry<?> registry : BuiltInRegistries.REGISTRY) {
            registries.put(registry.key(), registry);
        }
        return new Loaded(RegistryAccess.of(registries), new ReloadableServerRegistries.Holder(loot));
    }

    /** The feature with its configuration (only empty configurations are read). */
    private static <FC extends FeatureConfiguration> ConfiguredFeature<?, ?> configure(Feature<FC> feature) {
        // The JSON config field is never read: each feature decodes its codec from an empty tag,
        // where Minecraft decodes the file's config.
        return new ConfiguredFeature<>(feature, feature.configCodec().decode(new CompoundTag()));
    }

    /** Each data/<namespace>/<folder>/<path>.json of every root, by its id namespace:path. */
    private static void read(List<Path> roots, String folder, BiConsumer<ResourceLocation, JsonObject> consumer) {
        for (Path root : roots) {
            Path data = root.resolve("data");
            if (!Files.isDirectory(data)) {
                continue;
            }
            try (Stream<Path> namespaces = Files.list(data)) {
                for (Path namespace : namespaces.toList()) {
                    Path dir = namespace.resolve(folder);
                    if (!Files.isDirectory(dir)) {
                        continue;
                    }
                    List<Path> files;
                    try (Stream<Path> walk = Files.walk(dir)) {
                        files = new ArrayList<>(walk.filter(file -> file.toString().endsWith(".json")).sorted().toList());
                    }
                    for (Path file : files) {
                        String path = dir.relativize(file).toString().replace('\\', '/');
                        ResourceLocation id = ResourceLocation.fromNamespaceAndPath(
                                namespace.getFileName().toString().replace("/", ""), path.substring(0, path.length() - 5));
                        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                            JsonElement json = JsonParser.parseReader(reader);
                            consumer.accept(id, json.getAsJsonObject());
                        }
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }
}
