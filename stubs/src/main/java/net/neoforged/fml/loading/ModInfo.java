// Stand-in for NeoForge 21.1 (FML): ModInfo, a [[mods]] entry of a mods.toml.
package net.neoforged.fml.loading;

import org.apache.maven.artifact.versioning.ArtifactVersion;
import org.apache.maven.artifact.versioning.DefaultArtifactVersion;

import net.neoforged.neoforgespi.language.IModInfo;

/**
 * Re-parses version per getVersion call; FML's ModInfo stores it parsed.
 */
public record ModInfo(String modId, String displayName, String version) implements IModInfo {
    @Override
    public String getModId() {
        return modId;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public ArtifactVersion getVersion() {
        return new DefaultArtifactVersion(version);
    }
}
