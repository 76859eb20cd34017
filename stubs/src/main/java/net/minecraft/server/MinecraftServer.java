// Stand-in for Minecraft 1.21.1: MinecraftServer, the host that runs the loaded mods: it reads the mods' data,
// loads the configs, makes the overworld, builds the commands, logs players in, keeps the chunks around them
// loaded, ticks when told, and saves the world folder (level.dat, SavedData, players) when stopped.
package net.minecraft.server;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import com.google.gson.JsonObject;
import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.RegistryDataLoader;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.FlatLevelSource;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.presets.WorldPreset;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModLoader;
import net.neoforged.fml.config.ConfigTracker;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class MinecraftServer {
    /** Chunks within this many of a player's chunk are kept loaded. */
    public static final int VIEW_DISTANCE = 4;
    public static final String FLAT = "minecraft:flat";

    private final Path worldFolder;
    private final RegistryAccess registries;
    private final ReloadableServerRegistries.Holder lootTables;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final Commands commands = new Commands();
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private final Consumer<String> output;
    private final Set<String> operators = new HashSet<>();

    /**
     * A server on the world folder (null: nothing is read or saved). The seed and level type are
     * taken from the folder's level.dat when it has one, else from the arguments (a null seed is
     * random; a null level type is the world preset the mods ship, or flat when there is none).
     */
    public MinecraftServer(Path worldFolder, Long seed, String levelType, Consumer<String> output) {
        this.worldFolder = worldFolder;
        this.output = output;
        RegistryDataLoader.Loaded data = RegistryDataLoader.load(ModLoader.mods().stream().map(ModLoader.LoadedMod::root).toList());
        this.registries = data.registries();
        this.lootTables = data.lootTables();
        ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.COMMON, worldFolder == null ? null : worldFolder.resolve("config"));
        // The seed, level type and times sit at the top of level.dat here; Minecraft nests its
        // level data under a Data compound, with the seed inside WorldGenSettings.
        CompoundTag levelData = read("level.dat");
        long worldSeed = levelData.contains("Seed") ? levelData.getLong("Seed") : seed != null ? seed : new java.util.Random().nextLong();
        String type = levelData.contains("LevelType") ? levelData.getString("LevelType") : levelType != null ? levelType : defaultLevelType();
        ServerLevel overworld = new ServerLevel(this, Level.OVERWORLD, generator(type, worldSeed), worldSeed,
                worldFolder == null ? null : worldFolder.resolve("data"));
        overworld.setGameTime(levelData.getLong("Time"));
        overworld.setDayTime(levelData.getLong("DayTime"));
        levels.put(Level.OVERWORLD, overworld);
        levelData.putString("LevelType", type);
        levelData.putLong("Seed", worldSeed);
        write("level.dat", levelData);
        // Operators are plain names in ops.dat here, all at permission level 4; Minecraft lists
        // them in ops.json with a UUID and a level each.
        CompoundTag ops = read("ops.dat");
        operators.addAll(ops.getAllKeys());
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
    }

    private String defaultLevelType() {
        Registry<WorldPreset> presets = registries.registryOrThrow(Registries.WORLD_PRESET);
        return presets.keySet().stream().findFirst().map(ResourceLocation::toString).orElse(FLAT);
    }

    private ChunkGenerator generator(String type, long seed) {
        Registry<Biome> biomes = registries.registryOrThrow(Registries.BIOME);
        if (type.equals(FLAT)) {
            return new FlatLevelSource(BiomeSource.fixed(biomes.getHolder(RegistryDataLoader.PLAINS).orElseThrow()));
        }
        WorldPreset preset = registries.<WorldPreset>registryOrThrow(Registries.WORLD_PRESET).getOptional(ResourceLocation.parse(type))
                .orElseThrow(() -> new IllegalArgumentException("Unknown level type " + type));
        JsonObject generator = preset.dimensions().getAsJsonObject("minecraft:overworld").getAsJsonObject("generator");
        JsonObject source = generator.getAsJsonObject("biome_source");
        String sourceType = source.get("type").getAsString();
        BiomeSource biomeSource = switch (sourceType) {
            case "minecraft:checkerboard" -> BiomeSource.checkerboard(source.getAsJsonArray("biomes").asList().stream()
                    .map(id -> (Holder<Biome>) biomes.getHolder(ResourceLocation.parse(id.getAsString())).orElseThrow()).toList(),
                    source.has("scale") ? source.get("scale").getAsInt() : 2);
            case "minecraft:fixed" -> BiomeSource.fixed(biomes.getHolder(ResourceLocation.parse(source.get("biome").getAsString())).orElseThrow());
            default -> throw new IllegalArgumentException("Unsupported biome source " + sourceType);
        };
        return generator.get("type").getAsString().equals(FLAT) ? new FlatLevelSource(biomeSource)
                : new NoiseBasedChunkGenerator(biomeSource, seed);
    }

    public RegistryAccess registryAccess() {
        return registries;
    }

    public ReloadableServerRegistries.Holder reloadableRegistries() {
        return lootTables;
    }

    public Commands getCommands() {
        return commands;
    }

    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    /** Runs the task later on the server thread: while it waits for the next tick, or at that tick. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    public void runPendingTasks() {
        for (Runnable task; (task = tasks.poll()) != null; ) {
            task.run();
        }
    }

    /** One server tick: pending tasks, each level, then ServerTickEvent.Post. */
    public void tick() {
        // Only ServerTickEvent.Post is posted; NeoForge's server also posts ServerTickEvent.Pre
        // before the levels tick.
        runPendingTasks();
        for (ServerLevel level : levels.values()) {
            level.tick();
        }
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
        updateLoadedChunks();
    }

    // ---- players

    public static UUID offlineId(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /** Logs a player in: where they left the world last time, else at the world spawn. */
    public ServerPlayer login(String name) {
        ServerLevel level = overworld();
        ServerPlayer player = new ServerPlayer(this, level, new GameProfile(offlineId(name), name));
        CompoundTag saved = read("playerdata/" + player.getUUID() + ".dat");
        if (saved.isEmpty()) {
            // New players stand at the top of column 0,0 here; Minecraft spreads them around the
            // level's shared spawn position by the spawnRadius game rule.
            BlockPos spawn = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, BlockPos.ZERO);
            player.moveTo(spawn.getX() + 0.5D, spawn.getY(), spawn.getZ() + 0.5D, 0.0F, 0.0F);
        } else {
            player.load(saved);
        }
        level.addFreshEntity(player);
        updateLoadedChunks();
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    public List<ServerPlayer> getPlayers() {
        return levels.values().stream().flatMap(level -> level.players().stream()).toList();
    }

    public boolean isOperator(ServerPlayer player) {
        return operators.contains(player.getGameProfile().getName());
    }

    public void setOperator(String name, boolean operator) {
        if (operator) {
            operators.add(name);
        } else {
            operators.remove(name);
        }
    }

    public CommandSourceStack createCommandSourceStack(ServerPlayer player) {
        return new CommandSourceStack(this, player, player.position(), player.serverLevel(), isOperator(player) ? 4 : 0);
    }

    /** The server console: no entity, at the world spawn, every permission. */
    public CommandSourceStack createConsoleSourceStack() {
        // Minecraft puts the console at the lower corner of the level's shared spawn position;
        // this stub uses the centre of column 0,0 at the heightmap height.
        return new CommandSourceStack(this, null, new Vec3(0.5D, overworld().getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, 0, 0), 0.5D),
                overworld(), 4);
    }

    /** Loads the chunks near a player in each level and unloads the others. */
    public void updateLoadedChunks() {
        for (ServerLevel level : levels.values()) {
            Set<Long> wanted = new HashSet<>();
            for (ServerPlayer player : level.players()) {
                int cx = player.blockPosition().getX() >> 4;
                int cz = player.blockPosition().getZ() >> 4;
                for (int r = 0; r <= VIEW_DISTANCE; r++) {
                    for (int dx = -r; dx <= r; dx++) {
                        for (int dz = -r; dz <= r; dz++) {
                            if ((Math.abs(dx) == r || Math.abs(dz) == r) && wanted.add(ChunkPos.asLong(cx + dx, cz + dz))) {
                                level.getChunkSource().load(cx + dx, cz + dz);
                            }
                        }
                    }
                }
            }
            for (LevelChunk chunk : List.copyOf(level.getChunkSource().loadedChunks())) {
                // Minecraft also keeps the spawn chunks loaded through the spawnChunkRadius game
                // rule; here every chunk away from players is unloaded.
                if (!wanted.contains(ChunkPos.asLong(chunk.getPos().x, chunk.getPos().z)) && keepsChunksLoadedOnlyNearPlayers()) {
                    level.getChunkSource().unload(chunk.getPos().x, chunk.getPos().z);
                }
            }
        }
    }

    /** The GameTest server keeps its test areas loaded with no player around. */
    protected boolean keepsChunksLoadedOnlyNearPlayers() {
        return true;
    }

    /** What a player (or the console) is shown, as one readable line: "[kind] text (colour)". */
    public void send(String kind, Component message) {
        output.accept("[" + kind + "] " + message.getString() + (message.getColor() == null ? "" : " (" + message.getColor().getName() + ")"));
    }

    // ---- stopping and saving

    /** Posts ServerStoppingEvent, then saves level.dat, each level's SavedData, the players and the operators. */
    public void stop() {
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(this));
        if (worldFolder == null) {
            return;
        }
        try {
            CompoundTag levelData = read("level.dat");
            levelData.putLong("Time", overworld().getGameTime());
            levelData.putLong("DayTime", overworld().getDayTime());
            write("level.dat", levelData);
            for (ServerLevel level : levels.values()) {
                level.getDataStorage().save();
            }
            for (ServerPlayer player : getPlayers()) {
                write("playerdata/" + player.getUUID() + ".dat", player.save());
            }
            CompoundTag ops = new CompoundTag();
            operators.forEach(name -> ops.putBoolean(name, true));
            write("ops.dat", ops);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private CompoundTag read(String file) {
        try {
            return worldFolder == null || !Files.exists(worldFolder.resolve(file)) ? new CompoundTag()
                    : NbtIo.readCompressed(worldFolder.resolve(file));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void write(String file, CompoundTag tag) {
        if (worldFolder == null) {
            return;
        }
        try {
            Files.createDirectories(worldFolder.resolve(file).getParent());
            NbtIo.writeCompressed(tag, worldFolder.resolve(file));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
