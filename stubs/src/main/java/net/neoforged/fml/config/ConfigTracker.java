// Stand-in for NeoForge 21.1 (FML): ConfigTracker, which reads the registered config files (TOML, via night-config).
package net.neoforged.fml.config;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;

public final class ConfigTracker {
    public static final ConfigTracker INSTANCE = new ConfigTracker();
    private final List<ModConfig> configs = new ArrayList<>();

    private ConfigTracker() {
    }

    public void track(ModConfig config) {
        configs.add(config);
    }

    /**
     * Reads each config of the type from the folder: a missing file is written with every key, its
     * comment and default; a missing or out-of-range value is reset to its default and the file
     * rewritten. Without a folder every value is its default.
     */
    public void loadConfigs(ModConfig.Type type, Path folder) {
        for (ModConfig config : configs) {
            if (config.getType() != type) {
                continue;
            }
            if (folder == null) {
                config.getSpec().correct(CommentedConfig.inMemory());
                continue;
            }
            try {
                Files.createDirectories(folder);
                Path file = folder.resolve(config.getFileName());
                boolean existed = Files.exists(file);
                try (CommentedFileConfig data = CommentedFileConfig.builder(file, TomlFormat.instance()).preserveInsertionOrder().sync().build()) {
                    data.load();
                    if (config.getSpec().correct(data) || !existed) {
                        data.save();
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException("Could not read the config in " + folder, e);
            }
        }
    }
}
