// Stand-in for NeoForge 21.1 (FML): IConfigSpec, a config's keys and how to check them.
package net.neoforged.fml.config;

import com.electronwill.nightconfig.core.CommentedConfig;

public interface IConfigSpec {
    /**
     * Takes the values from the config, putting each key's default (and its comment) where the
     * value is missing or invalid; true when the config was changed.
     */
    boolean correct(CommentedConfig config);
}
