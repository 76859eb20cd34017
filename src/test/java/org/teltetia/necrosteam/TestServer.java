package org.teltetia.necrosteam;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.dedicated.DedicatedServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.fml.ModLoader;

/**
 * The stand-in server on a world folder, driven through its console as a player would drive it.
 * Mods load once per test JVM, with Power Grid or without.
 */
public final class TestServer implements AutoCloseable {
    private final List<String> output = new ArrayList<>();
    private final DedicatedServer server;
    private boolean stopped;

    public TestServer(Path world, long seed) {
        this(world, seed, "Tester", null, false);
    }

    public TestServer(Path world, long seed, String player, String levelType, boolean powerGrid) {
        ModLoader.load(powerGrid ? List.of("powergrid") : List.of());
        server = new DedicatedServer(world, seed, levelType, player, output::add);
    }

    /** Writes config/wastelands-common.toml in the world folder before a server starts on it. */
    public static void config(Path world, String toml) {
        try {
            Files.createDirectories(world.resolve("config"));
            Files.writeString(world.resolve("config/wastelands-common.toml"), toml);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Runs console lines; returns what they printed. */
    public List<String> run(String... lines) {
        int from = output.size();
        for (String line : lines) {
            stopped |= !server.handleConsoleInput(line);
        }
        return List.copyOf(output.subList(from, output.size()));
    }

    /** The middle of the nearest biome square of that biome along z = 64, on the surface. */
    public BlockPos surfaceIn(ResourceKey<Biome> biome) {
        for (int x = 64; ; x += 128) {
            BlockPos column = new BlockPos(x, 0, 64);
            if (level().getBiome(column).is(biome)) {
                return level().getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, column);
            }
        }
    }

    /** Moves the player with /tp. */
    public List<String> tp(BlockPos pos) {
        return run("/tp " + pos.getX() + " " + pos.getY() + " " + pos.getZ());
    }

    public DedicatedServer server() {
        return server;
    }

    public ServerPlayer player() {
        return server.player();
    }

    public ServerLevel level() {
        return server.overworld();
    }

    @Override
    public void close() {
        if (!stopped) {
            run("/stop");
        }
    }
}
