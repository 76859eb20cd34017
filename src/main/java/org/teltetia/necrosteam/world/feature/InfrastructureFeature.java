/*
 * Generates wasteland settlements, the roads between them and their power lines during world
 * generation, and finds the settlement nearest to a point. The world is split into square cells of
 * ROAD_CELL_SIZE blocks. node derives one settlement per cell from the seed, a per-cell hash and
 * sampled terrain. Each region of spacing × spacing cells marks one cell as its megacity, the one
 * whose site scores lowest. For each chunk, place resolves every cell within one cell size of the
 * chunk and has SettlementGenerator build that chunk's share of each settlement, then links each
 * cell to its InfrastructureNetworkPlan parent with a road and a power line. Two synchronized LRU
 * maps, shared by all calls and keyed by seed, dimension and sizes, let neighbouring chunks reuse
 * resolved nodes and megacity picks.
 */
package org.teltetia.necrosteam.world.feature;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.StandingSignBlock;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

import org.teltetia.necrosteam.compat.powergrid.PowerGridCompat;
import org.teltetia.necrosteam.config.WastelandConfig;
import org.teltetia.necrosteam.registry.WastelandContent;
import org.teltetia.necrosteam.world.WastelandKeys;

/**
 * Takes no per-placement configuration; every setting is read from WastelandConfig on each call,
 * so later config values affect only chunks generated after the change.
 */
public final class InfrastructureFeature extends Feature<NoneFeatureConfiguration> {

    /**
     * placeRoadSign stores the destination name under this key in the sign's persistent data; the
     * key is public, so other classes can refer to it.
     */
    public static final String ROAD_SIGN_DESTINATION_TAG = "WastelandRoadDestination";
    public static final String ROAD_SIGN_SUBTITLE_TAG = "WastelandRoadSubtitle";
    public static final String ROAD_SIGN_STATUS_TAG = "WastelandRoadStatus";

    private static final double ROAD_SAMPLE_STEP = 1.75D;
    /**
     * A name is prefix plus suffix with no separator, for example "Ash" + "ford" gives "Ashford";
     * node picks the prefix from the low 32 bits of the cell hash and the suffix from the high 32
     * bits.
     */
    private static final String[] NAME_PREFIX = {
            "Ash", "Dry", "Old", "Grey", "Iron", "Dust", "Broken", "North", "South", "Red"
    };
    /**
     * Ten suffixes against ten prefixes give 100 possible names, so different cells can share a
     * name.
     */
    private static final String[] NAME_SUFFIX = {
            "ford", "Creek", "Haven", "Cross", "Station", "Fields", "Ridge", "Gate", "Junction", "Vale"
    };

    // LRU caches shared across chunk generation calls.
    private static final int NODE_CACHE_LIMIT = 8192;
    /**
     * The third constructor argument true makes the map access-ordered: get moves an entry to the
     * end, so removeEldestEntry drops the least recently used node. Because even get reorders the
     * map, reads need the lock that synchronizedMap supplies. Each get or put is atomic, but
     * node's get-then-put is not, so two threads may compute the same cell from the same inputs
     * and both store it.
     */
    private static final Map<NodeCacheKey, SettlementNode> GLOBAL_NODE_CACHE = Collections.synchronizedMap(
            new LinkedHashMap<>(1024, 0.75F, true) {
                @Override
                protected boolean removeEldestEntry(Map.Entry<NodeCacheKey, SettlementNode> eldest) {
                    // Checked after each put, so the put that makes 8193 entries evicts one and
                    // the map stays at no more than 8192.
                    return size() > NODE_CACHE_LIMIT;
                }
            });
    private static final int MEGACITY_CACHE_LIMIT = 2048;
    /**
     * Same LRU scheme for megacity picks. Each entry saves a full region scan of spacing² terrain
     * evaluations.
     */
    private static final Map<MegacityRegionKey, MegacityCell> GLOBAL_MEGACITY_CACHE = Collections.synchronizedMap(
            new LinkedHashMap<>(256, 0.75F, true) {
                @Override
                protected boolean removeEldestEntry(Map.Entry<MegacityRegionKey, MegacityCell> eldest) {
                    return size() > MEGACITY_CACHE_LIMIT;
                }
            });

    public InfrastructureFeature() {
        super(NoneFeatureConfiguration.CODEC);
    }

    /**
     * Uses the same node derivation as place, so it reports settlements where generation puts
     * them, and ranks them by squared horizontal distance. With megacityOnly it compares the
     * megacity cells of the 3×3 regions around origin's region. Otherwise it searches only the 5×5
     * cells centred on origin's cell and skips megacities there. It returns null when no candidate
     * survives, for example when every one of the 25 cells is a megacity.
     */
    public static LocatedSettlement locateNearest(ServerLevel level, BlockPos origin, boolean megacityOnly) {
        long seed = level.getSeed();
        int cellSize = WastelandConfig.ROAD_CELL_SIZE.get();
        int originCellX = Math.floorDiv(origin.getX(), cellSize);
        int originCellZ = Math.floorDiv(origin.getZ(), cellSize);
        // The noise seed must match the one in place, otherwise nominal positions, and so the
        // chosen sites, would differ from the generated world.
        SeededPerlinNoise noise = new SeededPerlinNoise(seed ^ 0x524f41444e45544cL);
        // Local cache keyed by packed cell coordinates; node falls back to the global cache on a
        // miss.
        Map<Long, SettlementNode> cache = new HashMap<>();
        SettlementNode best = null;
        long bestDistance = Long.MAX_VALUE;

        if (megacityOnly) {
            int spacing = WastelandConfig.MEGACITY_SPACING_CELLS.get();
            // floorDiv rounds negative cells down, so with spacing 4 cell -1 lands in region -1,
            // not region 0.
            int originRegionX = Math.floorDiv(originCellX, spacing);
            int originRegionZ = Math.floorDiv(originCellZ, spacing);
            for (int rz = -1; rz <= 1; rz++) for (int rx = -1; rx <= 1; rx++) {
                int regionX = originRegionX + rx;
                int regionZ = originRegionZ + rz;
                MegacityCell selected = resolveMegacityRegion(
                        level, seed, noise, regionX, regionZ, spacing, cellSize);
                // node recomputes the same region pick, so this candidate always comes back with
                // type MEGACITY.
                SettlementNode candidate = node(
                        level, seed, noise, selected.cellX, selected.cellZ, cellSize, cache);
                // The difference and its square are long, so squaring a large coordinate gap
                // cannot overflow int; the square root is skipped because only the order matters.
                long ddx = candidate.x - origin.getX(); long ddz = candidate.z - origin.getZ();
                long distance = ddx * ddx + ddz * ddz;
                if (distance < bestDistance) { bestDistance = distance; best = candidate; }
            }
        } else {
            for (int dz = -2; dz <= 2; dz++) for (int dx = -2; dx <= 2; dx++) {
                SettlementNode candidate = node(
                        level, seed, noise, originCellX + dx, originCellZ + dz, cellSize, cache);
                if (candidate.type == SettlementGenerator.SiteType.MEGACITY) continue;
                long ddx = candidate.x - origin.getX(); long ddz = candidate.z - origin.getZ();
                long distance = ddx * ddx + ddz * ddz;
                if (distance < bestDistance) { bestDistance = distance; best = candidate; }
            }
        }
        // The reported Y is platformY, the median of the heights sampled when the site was chosen,
        // not a fresh heightmap read.
        return best == null ? null : new LocatedSettlement(new BlockPos(best.x, best.platformY, best.z),
                best.name, best.type.displayName(), best.faction.displayName, best.terrainRange);
    }

    /**
     * Returns false at once when infrastructure is disabled. Otherwise it returns true if any
     * settlement, road or power-line builder reported placing something for this chunk.
     */
    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        if (!WastelandConfig.INFRASTRUCTURE_ENABLED.get()) return false;
        WorldGenLevel level = context.level();
        long seed = level.getSeed();
        // Multiplying the floorDiv result rounds negatives down to the chunk edge, so for x = -5
        // chunkMinX is -16 and chunkMaxX is -1.
        int chunkMinX = Math.floorDiv(context.origin().getX(), 16) * 16;
        int chunkMinZ = Math.floorDiv(context.origin().getZ(), 16) * 16;
        int chunkMaxX = chunkMinX + 15;
        int chunkMaxZ = chunkMinZ + 15;
        int cellSize = WastelandConfig.ROAD_CELL_SIZE.get();
        SeededPerlinNoise noise = new SeededPerlinNoise(seed ^ 0x524f41444e45544cL);
        // One map per call: node runs for each cell in both passes and again for each parent, so
        // repeat lookups skip the synchronized global map.
        Map<Long, SettlementNode> nodeCache = new HashMap<>();
        boolean placed = false;

        // The cell range is widened by one cell size on each side so that neighbouring cells whose
        // settlements or links reach into this chunk are included. With cellSize 256 and a chunk
        // at 0..15, this gives floorDiv(-256, 256) = -1 up to floorDiv(271, 256) = 1, which is 3×3
        // cells.
        int minCellX = Math.floorDiv(chunkMinX - cellSize, cellSize);
        int maxCellX = Math.floorDiv(chunkMaxX + cellSize, cellSize);
        int minCellZ = Math.floorDiv(chunkMinZ - cellSize, cellSize);
        int maxCellZ = Math.floorDiv(chunkMaxZ + cellSize, cellSize);

        // Settlements are handled in their own pass, before any road or line for this chunk. The
        // |= operator does not short-circuit, so every builder runs even after placed is already
        // true.
        for (int cellX = minCellX; cellX <= maxCellX; cellX++)
            for (int cellZ = minCellZ; cellZ <= maxCellZ; cellZ++) {
                SettlementNode settlement = node(
                        level, seed, noise, cellX, cellZ, cellSize, nodeCache);
                if (settlement.type == SettlementGenerator.SiteType.MEGACITY) {
                    placed |= SettlementGenerator.buildMegacityChunk(level,
                            settlement.x, settlement.z, settlement.platformY, settlement.hash,
                            settlement.name, settlement.faction, seed,
                            chunkMinX, chunkMinZ, chunkMaxX, chunkMaxZ);
                } else {
                    placed |= SettlementGenerator.buildCompactChunk(level,
                            settlement.x, settlement.z, settlement.platformY, settlement.hash,
                            settlement.name, settlement.type, settlement.faction, seed,
                            chunkMinX, chunkMinZ, chunkMaxX, chunkMaxZ);
                }
            }

        // Each cell links only to the parent InfrastructureNetworkPlan gives it, so within one
        // chunk each link is built once, from the child side. A cell whose parent is null gets no
        // road or line.
        for (int cellX = minCellX; cellX <= maxCellX; cellX++)
            for (int cellZ = minCellZ; cellZ <= maxCellZ; cellZ++) {
                SettlementNode node = node(
                        level, seed, noise, cellX, cellZ, cellSize, nodeCache);
                InfrastructureNetworkPlan.Cell child =
                        new InfrastructureNetworkPlan.Cell(cellX, cellZ);
                InfrastructureNetworkPlan.Cell parentCell =
                        InfrastructureNetworkPlan.parent(child, seed);
                if (parentCell == null) continue;
                SettlementNode parent = node(
                        level, seed, noise, parentCell.x(), parentCell.z(), cellSize, nodeCache);
                // The road class depends on both ends, so the same pair always gets the same width
                // and shoulder, whichever chunk is being built.
                RoadClass roadClass = RoadClass.forConnection(node, parent);
                int roadWidth = roadClass.width(WastelandConfig.ROAD_WIDTH.get());
                // One lineId, derived from the seed and the child cell, is passed to both the road
                // builder and the power-line builder.
                long lineId = InfrastructureNetworkPlan.lineId(seed, child);
                // Each endpoint passes the radius constant for its own settlement type, megacity
                // or compact, together with its platform height.
                placed |= RoadGenerator.buildChunk(level, node.x, node.z, node.platformY,
                        parent.x, parent.z, parent.platformY, roadWidth,
                        roadClass.shoulderWidth, lineId,
                        node.type == SettlementGenerator.SiteType.MEGACITY
                                ? SettlementGenerator.MEGACITY_RADIUS_CHUNKS : SettlementGenerator.COMPACT_RADIUS_CHUNKS,
                        parent.type == SettlementGenerator.SiteType.MEGACITY
                                ? SettlementGenerator.MEGACITY_RADIUS_CHUNKS : SettlementGenerator.COMPACT_RADIUS_CHUNKS,
                        chunkMinX, chunkMinZ);
                // Each endpoint passes 64 when it is a megacity and 30 otherwise; the child and
                // parent cells and the pole spacing from config are passed along with them.
                placed |= PowerLineGenerator.buildChunk(level,
                        node.x, node.z, node.platformY,
                        node.type == SettlementGenerator.SiteType.MEGACITY ? 64 : 30,
                        parent.x, parent.z, parent.platformY,
                        parent.type == SettlementGenerator.SiteType.MEGACITY ? 64 : 30,
                        child, parentCell, lineId,
                        WastelandConfig.POWER_POLE_SPACING.get(), chunkMinX, chunkMinZ);
            }
        return placed;
    }

    /**
     * Only replaceable blocks and the three listed plants become air; anything else at pos stays.
     */
    private static void clearRoadSpace(WorldGenLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        if (state.canBeReplaced() || state.is(Blocks.DEAD_BUSH) || state.is(Blocks.SHORT_GRASS) || state.is(Blocks.TALL_GRASS)) {
            WastelandFeatureSupport.set(level, pos, Blocks.AIR);
        }
    }

    /**
     * Moves (x, z) by distance blocks at right angles to the tangent, to the left when left is
     * true, rounds to the nearest block and returns the surface there. (-tangentZ, tangentX) is
     * the tangent turned a quarter turn, so tangent (1, 0), distance 3 and left give (x, z + 3).
     */
    private static BlockPos roadside(WorldGenLevel level, int x, int z, double tangentX, double tangentZ, int distance, boolean left) {
        double length = Math.sqrt(tangentX * tangentX + tangentZ * tangentZ);
        double sign = left ? 1.0D : -1.0D;
        int px = Mth.floor(x + (-tangentZ / length * distance * sign) + 0.5D);
        int pz = Mth.floor(z + (tangentX / length * distance * sign) + 0.5D);
        return WastelandFeatureSupport.surface(level, new BlockPos(px, 0, pz));
    }

    /**
     * Does nothing without solid ground or a replaceable base; otherwise the fixture side comes
     * from roadwardDirection and the pole is built from stripped spruce.
     */
    private static void placeGridPowerPole(WorldGenLevel level, BlockPos base, double tangentX, double tangentZ, Direction.Axis crossAxis, long lineId, int poleIndex, boolean brokenToNext, boolean withFixture, boolean intactBulb, boolean poleOnLeft) {
        if (!WastelandFeatureSupport.hasSolidGround(level, base) || !WastelandFeatureSupport.canReplace(level, base)) return;
        Direction fixtureSide = roadwardDirection(tangentX, tangentZ, poleOnLeft);
        PowerGridCompat.placeTransmissionPole(level, base, crossAxis, fixtureSide, lineId, poleIndex, brokenToNext, withFixture, intactBulb, Blocks.STRIPPED_SPRUCE_LOG);
    }

    /**
     * (-tangentZ, tangentX) is the left normal; it is flipped for a right-side pole, then negated,
     * which gives the horizontal direction from the pole back toward the road. For tangent (1, 0)
     * with poleOnLeft, fromRoad is (0, 1), so the result is the -Z direction, NORTH. A near-zero
     * tangent returns NORTH rather than dividing by almost zero.
     */
    private static Direction roadwardDirection(double tangentX, double tangentZ, boolean poleOnLeft) {
        double length = Math.sqrt(tangentX * tangentX + tangentZ * tangentZ);
        if (length < 0.001D) return Direction.NORTH;
        double fromRoadX = -tangentZ / length * (poleOnLeft ? 1.0D : -1.0D);
        double fromRoadZ = tangentX / length * (poleOnLeft ? 1.0D : -1.0D);
        return Direction.getNearest((float) -fromRoadX, 0.0F, (float) -fromRoadZ);
    }

    /**
     * The line id is mixed from the world seed and the block's X and Z, so a lamp at a given spot
     * always gets the same id. By the argument order placeGridPowerPole uses, the pole has index
     * 0, is broken to the next pole, has a fixture and has no intact bulb.
     */
    private static void placeDeadLamp(WorldGenLevel level, BlockPos base) {
        long localLine = mix(level.getSeed(), base.getX(), base.getZ(), 5498687617774666061L);
        PowerGridCompat.placeTransmissionPole(level, base, Direction.Axis.X, Direction.NORTH,
                localLine, 0, true, true, false, Blocks.STRIPPED_SPRUCE_LOG);
    }

    /**
     * The lowest bit of salt picks the side. The cross axis is the horizontal axis at right angles
     * to the larger tangent component, and a tie counts as travel along X; tangent (1, 0) gives
     * travel along X and cross axis Z.
     */
    private static void placeBrokenPowerPole(WorldGenLevel level, BlockPos base, double tangentX, double tangentZ, long salt) {
        boolean left = (salt & 1L) == 0L;
        Direction.Axis travelAxis = Math.abs(tangentX) >= Math.abs(tangentZ) ? Direction.Axis.X : Direction.Axis.Z;
        Direction.Axis crossAxis = travelAxis == Direction.Axis.X ? Direction.Axis.Z : Direction.Axis.X;
        placeGridPowerPole(level, base, tangentX, tangentZ, crossAxis, salt, 0, true, false, false, left);
    }

    /**
     * Standing signs have 16 rotation steps. The atan2 angle is turned into sixteenths of a turn,
     * four steps (a quarter turn) are added, and floorMod wraps the result. Tangent (1, 0) gives 0
     * + 4 = 4, and tangent (0, 1) gives π/2 → 4 + 4 = 8. The destination is stored only if the
     * block entity placed at base is a SignBlockEntity.
     */
    private static void placeRoadSign(WorldGenLevel level, BlockPos base, double tangentX, double tangentZ, String destination) {
        if (!WastelandFeatureSupport.hasSolidGround(level, base) || !WastelandFeatureSupport.canReplace(level, base)) return;
        double angle = Math.atan2(tangentZ, tangentX);
        int rotation = Math.floorMod(Mth.floor((angle / (Math.PI * 2.0D)) * 16.0D + 4.0D), 16);
        BlockState state = Blocks.OAK_SIGN.defaultBlockState().setValue(StandingSignBlock.ROTATION, rotation);
        WastelandFeatureSupport.set(level, base, state);
        if (level.getBlockEntity(base) instanceof SignBlockEntity sign) {
            sign.getPersistentData().putString(ROAD_SIGN_DESTINATION_TAG, destination);
        }
    }

    /**
     * Builds a fixed-layout settlement around the surface at (node.x, node.z). It returns false
     * without building anything when that spot has no solid ground, and otherwise returns true
     * only if at least one house was built. The random source is seeded with node hash xor world
     * seed, so the same cell always gets the same layout.
     */
    private static boolean buildSettlement(WorldGenLevel level, SettlementNode node, long seed) {
        BlockPos center = WastelandFeatureSupport.surface(level, new BlockPos(node.x, 0, node.z));
        if (!WastelandFeatureSupport.hasSolidGround(level, center)) return false;
        RandomSource random = RandomSource.create(node.hash ^ seed);

        for (int x = -8; x <= 8; x++) {
            for (int z = -8; z <= 8; z++) {
                // The mask covers two 5-wide bands along both axes across the 17×17 square, plus
                // an 11×11 centre square.
                if (Math.abs(x) <= 2 || Math.abs(z) <= 2 || (Math.abs(x) <= 5 && Math.abs(z) <= 5)) {
                    BlockPos air = WastelandFeatureSupport.surface(level, center.offset(x, 0, z));
                    if (WastelandFeatureSupport.hasSolidGround(level, air)) {
                        // Paves the block under the surface. ((x + z) & 7) == 0 puts cracked
                        // bricks on every eighth diagonal, for example at (0, 0), (3, 5) and (-4,
                        // -4).
                        WastelandFeatureSupport.set(level, air.below(), ((x + z) & 7) == 0 ? Blocks.CRACKED_STONE_BRICKS : Blocks.GRAY_CONCRETE);
                        clearRoadSpace(level, air);
                    }
                }
            }
        }

        // Each row is {dx, dz, direction index for Direction.from2DDataValue}. Houses take rows in
        // order, and houseCount is at most 4 + 2 = 6, so the index never passes the last of the
        // six rows.
        int[][] houses = {{-13, -10, 0}, {13, -10, 2}, {-13, 10, 0}, {13, 10, 2}, {0, -15, 1}, {0, 15, 3}};
        int houseCount = 4 + random.nextInt(3);
        int built = 0;
        for (int i = 0; i < houseCount; i++) {
            int[] entry = houses[i];
            BlockPos houseCenter = WastelandFeatureSupport.surface(level, center.offset(entry[0], 0, entry[1]));
            if (buildHouse(level, houseCenter, Direction.from2DDataValue(entry[2]), random)) built++;
        }

        // Fixed extras go at set offsets from the centre: the water tower, two lamps on the
        // diagonal, a broken pole and a sign carrying the settlement name.
        buildWaterTower(level, WastelandFeatureSupport.surface(level, center.offset(8, 0, 8)));
        placeDeadLamp(level, WastelandFeatureSupport.surface(level, center.offset(-5, 0, -5)));
        placeDeadLamp(level, WastelandFeatureSupport.surface(level, center.offset(5, 0, 5)));
        placeBrokenPowerPole(level, WastelandFeatureSupport.surface(level, center.offset(-9, 0, 7)), 1.0D, 0.0D, node.hash);
        placeRoadSign(level, WastelandFeatureSupport.surface(level, center.offset(0, 0, -9)), 0.0D, 1.0D, node.name);

        // Places 2 to 5 scrap piles within 12 blocks of the centre on each axis; spots that fail
        // the ground or replace check are skipped, so fewer piles can appear.
        int salvageCount = 2 + random.nextInt(4);
        for (int i = 0; i < salvageCount; i++) {
            int x = random.nextInt(25) - 12;
            int z = random.nextInt(25) - 12;
            BlockPos p = WastelandFeatureSupport.surface(level, center.offset(x, 0, z));
            if (WastelandFeatureSupport.hasSolidGround(level, p) && WastelandFeatureSupport.canReplace(level, p)) {
                WastelandFeatureSupport.set(level, p, WastelandContent.SCRAP_PILE.get());
            }
        }
        // When enabled, 2 to 4 survivors spawn within 4 blocks of the centre on each axis.
        if (WastelandConfig.SETTLEMENT_SURVIVORS.get()) {
            int survivors = 2 + random.nextInt(3);
            for (int i = 0; i < survivors; i++) {
                spawnSurvivor(level, center.offset(random.nextInt(9) - 4, 0, random.nextInt(9) - 4), random);
            }
        }
        return built > 0;
    }

    /**
     * Half sizes are 2 along the entrance axis and 3 across it, so an entrance facing SOUTH gives
     * a 7×5 house. flatEnough checks one block further out, which covers the roof overhang. If
     * that check fails, the method returns false and builds nothing.
     */
    private static boolean buildHouse(WorldGenLevel level, BlockPos center, Direction entrance, RandomSource random) {
        int halfX = entrance.getAxis() == Direction.Axis.X ? 2 : 3;
        int halfZ = entrance.getAxis() == Direction.Axis.Z ? 2 : 3;
        if (!flatEnough(level, center, halfX + 1, halfZ + 1)) return false;
        int baseY = center.getY();
        for (int x = -halfX; x <= halfX; x++) {
            for (int z = -halfZ; z <= halfZ; z++) {
                BlockPos floor = new BlockPos(center.getX() + x, baseY - 1, center.getZ() + z);
                WastelandFeatureSupport.set(level, floor, Blocks.SPRUCE_PLANKS);
                boolean edge = Math.abs(x) == halfX || Math.abs(z) == halfZ;
                if (!edge) continue;
                // The doorway is the centre block of the wall on the entrance side; the entrance's
                // step (+1 or -1) times the half size gives that wall's coordinate.
                boolean doorway = entrance.getAxis() == Direction.Axis.Z
                        ? z == entrance.getStepZ() * halfZ && x == 0
                        : x == entrance.getStepX() * halfX && z == 0;
                // Walls are three blocks high. The doorway opens its lower two blocks and keeps a
                // lintel on top. Other centre-line wall blocks may become a glass pane at the
                // middle height. Corners are logs, and the rest is mud brick.
                for (int y = 0; y < 3; y++) {
                    BlockPos wall = floor.above(y + 1);
                    if (doorway && y < 2) {
                        WastelandFeatureSupport.set(level, wall, Blocks.AIR);
                    } else if ((x == 0 || z == 0) && y == 1 && random.nextBoolean()) {
                        WastelandFeatureSupport.set(level, wall, Blocks.GRAY_STAINED_GLASS_PANE);
                    } else {
                        Block block = (Math.abs(x) == halfX && Math.abs(z) == halfZ)
                                ? Blocks.STRIPPED_OAK_LOG
                                : Blocks.MUD_BRICKS;
                        WastelandFeatureSupport.set(level, wall, block);
                    }
                }
            }
        }
        // The roof sits on top of the walls, which span baseY to baseY + 2, and overhangs them by
        // one block on every side.
        for (int x = -halfX - 1; x <= halfX + 1; x++) {
            for (int z = -halfZ - 1; z <= halfZ + 1; z++) {
                WastelandFeatureSupport.set(level, new BlockPos(
                        center.getX() + x, baseY + 3, center.getZ() + z), Blocks.DARK_OAK_PLANKS);
            }
        }
        // The loot chest goes one block from the centre toward the back wall; a barrel or crafting
        // table goes one block clockwise of the entrance.
        Direction chestFacing = entrance.getOpposite();
        WastelandFeatureSupport.placeLootChest(level, center.relative(chestFacing, 1), entrance,
                WastelandKeys.RUIN_LOOT, random);
        WastelandFeatureSupport.set(level, center.relative(entrance.getClockWise(), 1),
                random.nextBoolean() ? Blocks.BARREL : Blocks.CRAFTING_TABLE);
        return true;
    }

    /**
     * Four iron-bar legs at the corners of a 3×3 square rise 5 blocks. A 5×5×3 copper tank sits on
     * them from y 5 to 7; only its shell is placed, so the inside is left as it was.
     */
    private static void buildWaterTower(WorldGenLevel level, BlockPos base) {
        if (!WastelandFeatureSupport.hasSolidGround(level, base)) return;
        for (int y = 0; y < 5; y++) {
            WastelandFeatureSupport.set(level, base.offset(-1, y, -1), Blocks.IRON_BARS);
            WastelandFeatureSupport.set(level, base.offset(1, y, -1), Blocks.IRON_BARS);
            WastelandFeatureSupport.set(level, base.offset(-1, y, 1), Blocks.IRON_BARS);
            WastelandFeatureSupport.set(level, base.offset(1, y, 1), Blocks.IRON_BARS);
        }
        for (int x = -2; x <= 2; x++) {
            for (int z = -2; z <= 2; z++) {
                for (int y = 5; y <= 7; y++) {
                    boolean shell = Math.abs(x) == 2 || Math.abs(z) == 2 || y == 5 || y == 7;
                    if (shell) WastelandFeatureSupport.set(level, base.offset(x, y, z), Blocks.WEATHERED_COPPER);
                }
            }
        }
    }

    /**
     * The villager is created against the server level but added through the worldgen level. It is
     * centred on the block, given a random yaw and finalized with the STRUCTURE spawn type. If
     * create returns null, nothing is spawned.
     */
    private static void spawnSurvivor(WorldGenLevel level, BlockPos approximate, RandomSource random) {
        BlockPos pos = WastelandFeatureSupport.surface(level, approximate);
        Villager villager = EntityType.VILLAGER.create(level.getLevel());
        if (villager == null) return;
        villager.moveTo(pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D,
                random.nextFloat() * 360.0F, 0.0F);
        DifficultyInstance difficulty = level.getLevel().getCurrentDifficultyAt(pos);
        villager.finalizeSpawn(level, difficulty, MobSpawnType.STRUCTURE, null);
        level.addFreshEntityWithPassengers(villager);
    }

    /**
     * The step equals the radius, so a radius of 4 samples -4, 0 and 4 on each axis: nine points
     * covering the corners, edge midpoints and centre. Math.max(1, …) stops a zero radius from
     * looping forever. The check fails if any sample lacks solid ground or the samples differ by
     * more than 3 in height.
     */
    private static boolean flatEnough(WorldGenLevel level, BlockPos center, int radiusX, int radiusZ) {
        int minY = Integer.MAX_VALUE;
        int maxY = Integer.MIN_VALUE;
        for (int x = -radiusX; x <= radiusX; x += Math.max(1, radiusX)) {
            for (int z = -radiusZ; z <= radiusZ; z += Math.max(1, radiusZ)) {
                BlockPos p = WastelandFeatureSupport.surface(level, center.offset(x, 0, z));
                if (!WastelandFeatureSupport.hasSolidGround(level, p)) return false;
                minY = Math.min(minY, p.getY());
                maxY = Math.max(maxY, p.getY());
            }
        }
        return maxY - minY <= 3;
    }

    /**
     * Looks in the per-call map first, then the global LRU, and computes only on a double miss.
     * The local key puts cellX in the high 32 bits and cellZ, masked so a negative Z cannot
     * sign-extend over X, in the low 32. The local key leaves out seed and dimension, so one local
     * map must serve a single level.
     */
    private static SettlementNode node(WorldGenLevel level, long seed, SeededPerlinNoise noise,
            int cellX, int cellZ, int cellSize, Map<Long, SettlementNode> cache) {
        long cacheKey = ((long) cellX << 32) ^ (cellZ & 0xffffffffL);
        SettlementNode cached = cache.get(cacheKey);
        if (cached != null) return cached;
        NodeCacheKey globalKey = new NodeCacheKey(seed,
                level.getLevel().dimension().location().toString(),
                cellX, cellZ, cellSize);
        cached = GLOBAL_NODE_CACHE.get(globalKey);
        if (cached != null) {
            cache.put(cacheKey, cached);
            return cached;
        }
        // The salt must equal the one used in resolveMegacityRegion, so the hash that scored
        // megacity candidates is the same hash the node keeps.
        long hash = mix(seed, cellX, cellZ, 6000294799574650181L);
        NodeXZ nominal = nominalNodePosition(noise, cellX, cellZ, cellSize, hash);
        // (int) hash takes the low 32 bits and hash >>> 32 the high 32; floorMod keeps the index
        // non-negative when those ints are negative.
        String name = NAME_PREFIX[Math.floorMod((int) hash, NAME_PREFIX.length)]
                + NAME_SUFFIX[Math.floorMod((int) (hash >>> 32), NAME_SUFFIX.length)];
        int spacing = WastelandConfig.MEGACITY_SPACING_CELLS.get();
        MegacityCell selectedMegacity = resolveMegacityRegion(
                level, seed, noise, Math.floorDiv(cellX, spacing), Math.floorDiv(cellZ, spacing),
                spacing, cellSize);
        // A cell is a megacity only when it is its region's pick; every other cell gets an
        // ordinary type chosen from its hash.
        SettlementGenerator.SiteType type = (selectedMegacity.cellX == cellX
                && selectedMegacity.cellZ == cellZ)
                ? SettlementGenerator.SiteType.MEGACITY
                : SettlementGenerator.selectOrdinaryType(hash);
        SettlementGenerator.Faction faction = SettlementGenerator.selectFaction(hash, type);
        // The nominal point is only the centre of the search; the stored x, z and platformY come
        // from the best-scoring site.
        SitePlacement placement = selectSettlementSite(level, cellX, cellZ, cellSize,
                nominal.x, nominal.z, type, hash);
        SettlementNode result = new SettlementNode(cellX, cellZ, placement.x, placement.z,
                placement.platformY, placement.terrainRange, hash, name, type, faction);
        cache.put(cacheKey, result);
        GLOBAL_NODE_CACHE.put(globalKey, result);
        return result;
    }

    /**
     * Starts from the cell centre, then adds a hash jitter of up to ±22% of the cell size per axis
     * and a noise offset scaled by 8% of the cell size. With cellSize 256 the hash part reaches
     * ±56.32 and the noise value is multiplied by 20.48. Rotating the hash by 29 bits gives Z
     * different bits from X, and the differing noise offsets make X and Z read different parts of
     * the noise field.
     */
    private static NodeXZ nominalNodePosition(SeededPerlinNoise noise,
                                              int cellX, int cellZ, int cellSize, long hash) {
        double jitterRange = cellSize * 0.22D;
        double hashX = signedUnit(hash) * jitterRange;
        double hashZ = signedUnit(Long.rotateLeft(hash, 29)) * jitterRange;
        double noiseX = noise.noise((cellX * 0.61D) + 17.0D, (cellZ * 0.61D) - 41.0D)
                * cellSize * 0.08D;
        double noiseZ = noise.noise((cellX * 0.61D) - 73.0D, (cellZ * 0.61D) + 29.0D)
                * cellSize * 0.08D;
        int x = Mth.floor((cellX * (double) cellSize) + cellSize * 0.5D + hashX + noiseX);
        int z = Mth.floor((cellZ * (double) cellSize) + cellSize * 0.5D + hashZ + noiseZ);
        return new NodeXZ(x, z);
    }

    /**
     * Scores each cell of the region at its nominal point, clamped inward by 65 blocks (footprint
     * 55 plus 10) from the cell edges. It adds the hash modulo 4096 as a tiebreak and keeps the
     * lowest total. The result depends only on the key's fields and the level's generator, which
     * is why it can be cached globally.
     */
    private static MegacityCell resolveMegacityRegion(WorldGenLevel level, long seed,
                                                      SeededPerlinNoise noise,
                                                      int regionX, int regionZ,
                                                      int spacing, int cellSize) {
        MegacityRegionKey key = new MegacityRegionKey(seed,
                level.getLevel().dimension().location().toString(),
                regionX, regionZ, spacing, cellSize);
        MegacityCell cached = GLOBAL_MEGACITY_CACHE.get(key);
        if (cached != null) return cached;

        ChunkGenerator generator = level.getLevel().getChunkSource().getGenerator();
        RandomState randomState = level.getLevel().getChunkSource().randomState();
        MegacityCell best = null;
        long bestScore = Long.MAX_VALUE;
        int footprint = 55;
        int firstCellX = regionX * spacing;
        int firstCellZ = regionZ * spacing;
        for (int localZ = 0; localZ < spacing; localZ++) {
            for (int localX = 0; localX < spacing; localX++) {
                int cellX = firstCellX + localX;
                int cellZ = firstCellZ + localZ;
                long hash = mix(seed, cellX, cellZ, 6000294799574650181L);
                NodeXZ nominal = nominalNodePosition(noise, cellX, cellZ, cellSize, hash);
                int minX = cellX * cellSize + footprint + 10;
                int maxX = (cellX + 1) * cellSize - footprint - 10;
                int minZ = cellZ * cellSize + footprint + 10;
                int maxZ = (cellZ + 1) * cellSize - footprint - 10;
                int candidateX = Mth.clamp(nominal.x, minX, maxX);
                int candidateZ = Mth.clamp(nominal.z, minZ, maxZ);
                SitePlacement coarse = evaluateSite(level, generator, randomState,
                        candidateX, candidateZ, footprint,
                        SettlementGenerator.SiteType.MEGACITY);
                // remainderUnsigned keeps the tiebreak in 0..4095 even for negative hashes.
                long tieBreaker = Long.remainderUnsigned(hash, 4096L);
                long score = coarse.score + tieBreaker;
                // Because the comparison is strict, an exact tie keeps the earlier cell in scan
                // order, row by row from the region's lowest Z.
                if (score < bestScore) {
                    bestScore = score;
                    best = new MegacityCell(cellX, cellZ);
                }
            }
        }
        if (best == null) {
            long fallback = mix(seed ^ 0x4d45474143495459L, regionX, regionZ, spacing);
            best = new MegacityCell(firstCellX + Math.floorMod((int) fallback, spacing),
                    firstCellZ + Math.floorMod((int) (fallback >>> 32), spacing));
        }
        GLOBAL_MEGACITY_CACHE.put(key, best);
        return best;
    }

    /**
     * Evaluates a square grid of candidate centres around the nominal point: 3×3 for ordinary
     * sites and 5×5 for megacities, step blocks apart. Each candidate is clamped into the cell
     * with a margin of footprint plus 10. The site's score gets 3 points added per block of
     * Manhattan distance from the nominal point, and the lowest total wins. For an ordinary site
     * with cellSize 256, searchLimit is min(config, max(32, 128 - 21 - 12 = 95)), so a config
     * value of at least 95 gives step 95.
     */
    private static SitePlacement selectSettlementSite(WorldGenLevel level,
                                                      int cellX, int cellZ, int cellSize,
                                                      int nominalX, int nominalZ,
                                                      SettlementGenerator.SiteType type,
                                                      long hash) {
        int footprint = type == SettlementGenerator.SiteType.MEGACITY ? 55 : 21;
        int searchLimit = Math.min(WastelandConfig.SETTLEMENT_SITE_SEARCH_RADIUS.get(),
                Math.max(32, cellSize / 2 - footprint - 12));
        int candidateRadius = type == SettlementGenerator.SiteType.MEGACITY ? 2 : 1;
        int step = Math.max(24, searchLimit / candidateRadius);
        int cellMinX = cellX * cellSize + footprint + 10;
        int cellMaxX = (cellX + 1) * cellSize - footprint - 10;
        int cellMinZ = cellZ * cellSize + footprint + 10;
        int cellMaxZ = (cellZ + 1) * cellSize - footprint - 10;
        // Bits 11 and up of the hash choose 0 to 3 quarter turns, each mapping (rx, rz) to (-rz,
        // rx). The grid is symmetric, so a turn changes only the order of visits, and that order
        // decides which candidate wins an exact score tie.
        int rotation = Math.floorMod((int) (hash >>> 11), 4);
        ChunkGenerator generator = level.getLevel().getChunkSource().getGenerator();
        RandomState randomState = level.getLevel().getChunkSource().randomState();
        SitePlacement best = null;
        long bestScore = Long.MAX_VALUE;
        for (int gz = -candidateRadius; gz <= candidateRadius; gz++) {
            for (int gx = -candidateRadius; gx <= candidateRadius; gx++) {
                int rx = gx; int rz = gz;
                for (int turn = 0; turn < rotation; turn++) {
                    int swap = rx; rx = -rz; rz = swap;
                }
                int candidateX = Mth.clamp(nominalX + rx * step, cellMinX, cellMaxX);
                int candidateZ = Mth.clamp(nominalZ + rz * step, cellMinZ, cellMaxZ);
                SitePlacement candidate = evaluateSite(level, generator, randomState,
                        candidateX, candidateZ, footprint, type);
                long distancePenalty = Math.abs(candidateX - nominalX)
                        + Math.abs(candidateZ - nominalZ);
                long score = candidate.score + distancePenalty * 3L;
                if (score < bestScore) {
                    bestScore = score;
                    best = candidate;
                }
            }
        }
        if (best != null) return best;
        int fallbackY = generator.getBaseHeight(nominalX, nominalZ, Heightmap.Types.WORLD_SURFACE_WG,
                level, randomState);
        return new SitePlacement(nominalX, nominalZ, fallbackY, Integer.MAX_VALUE, Long.MAX_VALUE / 2L);
    }

    /**
     * Reads the chunk generator's predicted WORLD_SURFACE_WG heights rather than blocks already in
     * the level. Megacities sample a 3×3 grid at ±footprint; other sites sample the centre and the
     * four corners. A lower score means a flatter site.
     */
    private static SitePlacement evaluateSite(WorldGenLevel level, ChunkGenerator generator,
                                              RandomState randomState, int centerX, int centerZ,
                                              int footprint, SettlementGenerator.SiteType type) {
        int[][] sampleOffsets = type == SettlementGenerator.SiteType.MEGACITY
                ? new int[][]{
                        {-footprint, -footprint}, {0, -footprint}, {footprint, -footprint},
                        {-footprint, 0}, {0, 0}, {footprint, 0},
                        {-footprint, footprint}, {0, footprint}, {footprint, footprint}}
                : new int[][]{
                        {0, 0}, {-footprint, -footprint}, {footprint, -footprint},
                        {-footprint, footprint}, {footprint, footprint}};
        int[] heights = new int[sampleOffsets.length];
        int minY = Integer.MAX_VALUE;
        int maxY = Integer.MIN_VALUE;
        for (int index = 0; index < sampleOffsets.length; index++) {
            int x = centerX + sampleOffsets[index][0];
            int z = centerZ + sampleOffsets[index][1];
            int y = generator.getBaseHeight(x, z, Heightmap.Types.WORLD_SURFACE_WG,
                    level, randomState);
            heights[index] = y;
            minY = Math.min(minY, y);
            maxY = Math.max(maxY, y);
        }
        // Sorting lets the middle index give the median: index 4 of 9 samples, or index 2 of 5.
        Arrays.sort(heights);
        int median = heights[heights.length / 2];
        int variation = maxY - minY;
        long deviation = 0L;
        int excessive = 0;
        int fillLimit = WastelandConfig.SETTLEMENT_PLATFORM_FILL_DEPTH.get();
        for (int y : heights) {
            int difference = Math.abs(y - median);
            deviation += difference;
            if (difference > fillLimit) excessive++;
        }
        int preferred = type == SettlementGenerator.SiteType.MEGACITY
                ? WastelandConfig.MEGACITY_MAX_TERRAIN_VARIATION.get()
                : WastelandConfig.SETTLEMENT_MAX_TERRAIN_VARIATION.get();
        long roughPenalty = variation > preferred ? (variation - preferred) * 50_000L : 0L;
        // Example for an ordinary site with heights 64, 64, 65, 66, 70, fill depth 4 and preferred
        // variation 4. The median is 65, the variation 6 and the deviation 8. One sample is 5
        // away, which is more than the fill depth. The score is 6×2000 + 8×90 + 500000 + 2×50000 =
        // 612720.
        long score = variation * 2_000L + deviation * 90L
                + excessive * 500_000L + roughPenalty;
        // The median becomes the platform height, and the variation is returned as terrainRange.
        return new SitePlacement(centerX, centerZ, median, variation, score);
    }

    // Maps the upper 53 bits of a hash onto [-1, 1].
    private static double signedUnit(long value) {
        return (value >>> 11) * 1.110223e-16F * 2.0D - 1.0D;
    }

    /**
     * Multiplies each input by a different odd constant and xors them into the seed, then runs
     * shift-xor-multiply rounds so that nearby inputs such as adjacent cells give unrelated
     * results. The third argument serves as a salt that separates uses: node hashes and megacity
     * scoring share one salt, while lamps use another.
     */
    private static long mix(long seed, long first, long second, long third) {
        long value = seed
                ^ first * 0x9e3779b97f4a7c15L
                ^ second * 0xc2b2ae3d27d4eb4fL
                ^ third * 0x165667b19e3779f9L;
        value ^= value >>> 30;
        value *= 0xbf58476d1ce4e5b9L;
        value ^= value >>> 27;
        value *= 0x94d049bb133111ebL;
        return value ^ (value >>> 31);
    }

    /**
     * Inclusive test against the 16×16 block area starting at the chunk's minimum corner.
     */
    private static boolean insideChunk(int x, int z, int chunkMinX, int chunkMinZ) {
        return x >= chunkMinX && x <= chunkMinX + 15 && z >= chunkMinZ && z <= chunkMinZ + 15;
    }

    /**
     * Returned by locateNearest: type and faction are display strings, and terrainRange is the
     * spread of heights sampled at the chosen site.
     */
    public record LocatedSettlement(BlockPos pos, String name, String type, String faction,
                                    int terrainRange) {}

    private enum RoadClass {
        PRIMARY(2, 2),
        LOCAL(0, 1);

        private final int widthBonus;
        private final int shoulderWidth;

        RoadClass(int widthBonus, int shoulderWidth) {
            this.widthBonus = widthBonus;
            this.shoulderWidth = shoulderWidth;
        }

        /**
         * The width is at least 3 and always odd, so the road is symmetric around a centre block.
         * A configured width of 4 gives 6 → 7 for PRIMARY and 5 for LOCAL; a configured width of 0
         * gives 3 for LOCAL.
         */
        int width(int configured) {
            int width = Math.max(3, configured + widthBonus);
            return (width & 1) == 0 ? width + 1 : width;
        }

        /**
         * A link is primary when either end is a megacity or a logistics centre, or when it lies
         * on an even grid line. A link within one row counts when that row's Z is even; any other
         * link counts when the from cell's X is even. So (3, 4)→(4, 4) is primary, while (3,
         * 5)→(3, 6) is local unless one end is strategic.
         */
        static RoadClass forConnection(SettlementNode from, SettlementNode to) {
            boolean strategic = from.type == SettlementGenerator.SiteType.MEGACITY
                    || to.type == SettlementGenerator.SiteType.MEGACITY
                    || from.type == SettlementGenerator.SiteType.LOGISTICS_CENTER
                    || to.type == SettlementGenerator.SiteType.LOGISTICS_CENTER;
            boolean horizontal = from.cellZ == to.cellZ;
            boolean regional = horizontal
                    ? Math.floorMod(from.cellZ, 2) == 0
                    : Math.floorMod(from.cellX, 2) == 0;
            return strategic || regional ? PRIMARY : LOCAL;
        }
    }

    private record NodeXZ(int x, int z) {}
    /**
     * Seed, dimension name and cellSize are part of the key, so different worlds, dimensions or
     * cell sizes never share entries.
     */
    private record NodeCacheKey(long seed, String dimension, int cellX, int cellZ, int cellSize) {}
    /**
     * Spacing is part of the key as well, because it sets which cells make up a region.
     */
    private record MegacityRegionKey(long seed, String dimension, int regionX, int regionZ,
                                     int spacing, int cellSize) {}
    private record MegacityCell(int cellX, int cellZ) {}
    /**
     * x, z and platformY come from the chosen site, not the nominal point. The hash also seeds the
     * per-settlement variation passed to the builders.
     */
    private record SettlementNode(int cellX, int cellZ, int x, int z, int platformY,
                                  int terrainRange, long hash, String name,
                                  SettlementGenerator.SiteType type,
                                  SettlementGenerator.Faction faction) {}
    /**
     * A lower score means a better site; terrainRange is the highest minus the lowest sampled
     * height.
     */
    private record SitePlacement(int x, int z, int platformY, int terrainRange, long score) {}
}
