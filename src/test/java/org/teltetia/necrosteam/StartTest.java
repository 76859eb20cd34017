/*
 * Checks that loading the mod fills the registries and its creative tab, that the common config is
 * written with defaults and read back after edits, and that stopping a server empties the static
 * collections of the mod's event subscriber classes. The first test loads mods directly and counts
 * entries in the "wastelands" namespace. The other two start servers on a temporary world folder
 * through TestServer, whose close sends /stop.
 */
package org.teltetia.necrosteam;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModList;
import net.neoforged.fml.ModLoader;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

import org.teltetia.necrosteam.config.WastelandConfig;

class StartTest {
    @TempDir
    Path world;

    /**
     * Only ids in the mod's namespace are counted, so vanilla entries never change these totals.
     */
    private static long count(Registry<?> registry) {
        return registry.keySet().stream().filter(id -> id.getNamespace().equals(Wasteland.MOD_ID)).count();
    }

    @Test
    void loadingRegistersTheContentAndTheTabListsItsItemsInOrder() {
        // An empty list loads no extra mod ids, so Power Grid is absent for this load.
        ModLoader.load(List.of());
        assertTrue(ModList.get().isLoaded(Wasteland.MOD_ID));
        assertEquals(2, count(BuiltInRegistries.BLOCK));
        assertEquals(8, count(BuiltInRegistries.ITEM));
        assertEquals(5, count(BuiltInRegistries.FEATURE));
        assertTrue(NeoForgeRegistries.ATTACHMENT_TYPES.containsKey(Wasteland.id("radiation")));
        // Each tab stack is reduced to its item's registry id string, so the whole tab order
        // compares as one list.
        List<String> tab = BuiltInRegistries.CREATIVE_MODE_TAB.getOptional(Wasteland.id("main")).orElseThrow()
                .getDisplayItems().stream().map(ItemStack::getItem).map(Object::toString).toList();
        assertEquals(List.of("wastelands:geiger_counter", "wastelands:rad_away", "wastelands:purified_water",
                "wastelands:canned_food", "wastelands:filter_canister", "wastelands:scrap_metal",
                "wastelands:scrap_pile", "wastelands:radioactive_waste"), tab);
    }

    @Test
    void theConfigFileIsWrittenWithDefaultsAndEditedValuesAreReadBack() throws Exception {
        // The first start on the empty folder writes the config file with defaults; close stops
        // the server again.
        new TestServer(world, 1L).close();
        Path file = world.resolve("config/wastelands-common.toml");
        String written = Files.readString(file);
        assertTrue(written.contains("[radiation]"));
        assertTrue(written.contains("Ticks between environmental radiation exposure checks."));
        assertTrue(written.contains("Range: 20 ~ 2400"));
        assertTrue(written.contains("exposureInterval = 100"));

        // 40 lies inside the 20 to 2400 range written above and is kept, while 3 for oasisRarity
        // must come back as 220.
        Files.writeString(file, written.replace("exposureInterval = 100", "exposureInterval = 40")
                .replace("oasisRarity = 220", "oasisRarity = 3"));
        try (TestServer server = new TestServer(world, 1L)) {
            assertEquals(40, WastelandConfig.RADIATION_EXPOSURE_INTERVAL.get());
            assertEquals(220, WastelandConfig.OASIS_RARITY.get());
        }
        // The rejected value is replaced in the file as well, not only in memory.
        assertTrue(Files.readString(file).contains("oasisRarity = 220"));
    }

    @Test
    void stoppingEmptiesEveryQueueOfTheEventClasses() throws Exception {
        TestServer server = new TestServer(world, 42L);
        server.run("/tp -240 70 -136", "/tick step 5");
        // At least one collection must hold something while running, so the empty check after
        // stopping proves a change.
        assertFalse(queues().stream().allMatch(Collection::isEmpty));
        server.close();
        assertTrue(queues().stream().allMatch(Collection::isEmpty));
    }

    /** Every static collection or map of the mod's event subscriber classes. */
    private static List<Collection<?>> queues() throws IllegalAccessException {
        List<Collection<?>> queues = new java.util.ArrayList<>();
        // Every class carrying EventBusSubscriber is scanned, and only its static fields that are
        // collections or maps.
        for (Class<?> type : ModLoader.annotated(EventBusSubscriber.class)) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())
                        && (Collection.class.isAssignableFrom(field.getType()) || Map.class.isAssignableFrom(field.getType()))) {
                    // The fields may be private, so access is opened before reading them with a
                    // null receiver.
                    field.setAccessible(true);
                    Object value = field.get(null);
                    // A map is checked through its key set, so one list holds both kinds.
                    queues.add(value instanceof Map<?, ?> map ? map.keySet() : (Collection<?>) value);
                }
            }
        }
        return queues;
    }
}
