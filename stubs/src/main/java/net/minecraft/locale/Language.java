// Stand-in for Minecraft 1.21.1: Language, the loaded en_us translations.
package net.minecraft.locale;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public final class Language {
    private static final Map<String, String> TRANSLATIONS = new HashMap<>();

    static {
        // The game's own names of the vanilla items the host knows.
        try (Reader reader = new InputStreamReader(Language.class.getResourceAsStream("/assets/minecraft/lang/en_us.json"),
                StandardCharsets.UTF_8)) {
            add(reader);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private Language() {
    }

    /** Adds the entries of an en_us.json lang file. */
    public static void add(Reader langFile) {
        TRANSLATIONS.putAll(new Gson().<Map<String, String>>fromJson(langFile, new TypeToken<Map<String, String>>() { }.getType()));
    }

    /** The translation of the key, or the key itself when there is none. */
    public static String getOrDefault(String key) {
        return TRANSLATIONS.getOrDefault(key, key);
    }
}
