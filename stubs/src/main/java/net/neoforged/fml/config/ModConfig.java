// Stand-in for NeoForge 21.1 (FML): ModConfig, a mod's config file of one type.
package net.neoforged.fml.config;

public final class ModConfig {
    private final Type type;
    private final IConfigSpec spec;
    private final String fileName;

    public ModConfig(Type type, IConfigSpec spec, String fileName) {
        this.type = type;
        this.spec = spec;
        this.fileName = fileName;
    }

    public Type getType() {
        return type;
    }

    public IConfigSpec getSpec() {
        return spec;
    }

    public String getFileName() {
        return fileName;
    }

    public enum Type {
        COMMON, CLIENT, SERVER, STARTUP
    }
}
