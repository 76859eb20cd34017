// Stand-in for Minecraft 1.21.1: Language, the loaded en_us translations.
package net.minecraft.locale;

import java.util.HashMap;
import java.util.Map;

public final class Language {
    private static final Map<String, String> TRANSLATIONS = new HashMap<>();

    private Language() {
    }

    public static void add(Map<String, String> entries) {
        TRANSLATIONS.putAll(entries);
    }

    /** The translation of the key, or the key itself when there is none. */
    public static String getOrDefault(String key) {
        return TRANSLATIONS.getOrDefault(key, key);
    }
}
