/*
 * Builds power-line structures for a wasteland world and, when the optional powergrid mod is
 * loaded, makes them live grid parts. The WorldGenLevel placement methods set pole blocks, heavy
 * connectors, light fixtures, solar panels and batteries, then tag each block entity's persistent
 * data with line, lane and node markers. The ServerLevel methods later act on those placed blocks:
 * they check that wire endpoints are ready, add a bulb, charge marked batteries and create wire
 * entities between endpoints. The mod's wire classes are reached only through reflection handles
 * that are resolved once and cached, and one shared flag limits error logging to the first
 * reflective failure.
 */
package org.teltetia.necrosteam.compat.powergrid;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModList;

import org.teltetia.necrosteam.Wasteland;

public final class PowerGridCompat {
    public static final String MOD_ID = "powergrid";

    /**
     * Keys written into the persistent data of each heavy connector: the line id, the pole's
     * sequence number, the lane (0 for the negative arm end, 1 for the positive one), the
     * break-to-next flag and the maintained flag.
     */
    public static final String NODE_LINE = "WastelandGridLine";
    public static final String NODE_INDEX = "WastelandGridIndex";
    public static final String NODE_LANE = "WastelandGridLane";
    public static final String NODE_BROKEN_NEXT = "WastelandGridBrokenNext";
    public static final String NODE_CONNECTED_NEXT = "WastelandGridConnectedNext";
    public static final String NODE_CONNECTED_PREV = "WastelandGridConnectedPrev";
    public static final String NODE_MAINTAINED = "WastelandGridMaintained";

    /**
     * Keys written into a fixture's persistent data: a marker, whether its bulb is intact, the
     * maintained flag and the packed positions of the two connectors it belongs to.
     */
    public static final String FIXTURE_MARKER = "WastelandGridFixture";
    public static final String FIXTURE_BULB = "WastelandGridFixtureBulb";
    public static final String FIXTURE_NODE_A = "WastelandGridFixtureNodeA";
    public static final String FIXTURE_NODE_B = "WastelandGridFixtureNodeB";
    public static final String FIXTURE_WIRED_A = "WastelandGridFixtureWiredA";
    public static final String FIXTURE_WIRED_B = "WastelandGridFixtureWiredB";
    public static final String FIXTURE_MAINTAINED = "WastelandGridFixtureMaintained";

    /**
     * Keys for a marked power source: its kind ("solar" or "battery"), the packed positions of its
     * bus connectors, and a flag that initializePowerSource sets after charging a battery once.
     */
    public static final String SOURCE_MARKER = "WastelandGridSource";
    public static final String SOURCE_KIND = "WastelandGridSourceKind";
    public static final String SOURCE_NODE_A = "WastelandGridSourceNodeA";
    public static final String SOURCE_NODE_B = "WastelandGridSourceNodeB";
    public static final String SOURCE_WIRED_A = "WastelandGridSourceWiredA";
    public static final String SOURCE_WIRED_B = "WastelandGridSourceWiredB";
    public static final String SOURCE_INITIALIZED = "WastelandGridSourceInitialized";

    private static final ResourceLocation HEAVY_CONNECTOR = id("heavy_wire_connector");
    private static final ResourceLocation LIGHT_FIXTURE = id("light_fixture");
    private static final ResourceLocation TRANSMISSION_WIRE = id("wire");
    private static final ResourceLocation BRANCH_WIRE = id("insulated_copper_wire");
    private static final ResourceLocation LOW_VOLTAGE_BULB = id("lv_light_bulb");
    private static final ResourceLocation SOLAR_PANEL = id("solar_panel");
    private static final ResourceLocation BATTERY = id("battery");

    /**
     * Cached reflection handles published through a volatile field for double-checked locking;
     * they stay null until reflectionApi() has resolved every class and method.
     */
    private static volatile ReflectionApi reflectionApi;
    /**
     * Set after the first reflective failure is logged and never cleared, so any later failure
     * with any message stays silent.
     */
    private static volatile boolean reflectionFailed;

    private PowerGridCompat() {
    }

    /**
     * Requires the mod to be loaded and both the heavy connector block and the transmission wire
     * item to be registered. A false result sends every placement method to its fallback or to an
     * early return.
     */
    public static boolean isAvailable() {
        return ModList.get().isLoaded(MOD_ID)
                && BuiltInRegistries.BLOCK.getOptional(HEAVY_CONNECTOR).isPresent()
                && BuiltInRegistries.ITEM.getOptional(TRANSMISSION_WIRE).isPresent();
    }

    /**
     * Same as the full overload with maintained set to false.
     */
    public static PoleNodes placeTransmissionPole(WorldGenLevel level, BlockPos base, Direction.Axis crossAxis,
            Direction fixtureSide, long lineId, int sequence, boolean brokenToNext, boolean installFixture, boolean intactBulb,
            Block poleMaterial) {
        return placeTransmissionPole(level, base, crossAxis, fixtureSide, lineId, sequence,
                brokenToNext, installFixture, intactBulb, false, poleMaterial);
    }

    public static PoleNodes placeTransmissionPole(WorldGenLevel level, BlockPos base, Direction.Axis crossAxis,
            Direction fixtureSide, long lineId, int sequence, boolean brokenToNext, boolean installFixture,
            boolean intactBulb, boolean maintained, Block poleMaterial) {
        // A null material falls back to stripped spruce. The shaft is eight blocks, base through
        // base+7, set with flag 2 so clients are updated without neighbour updates during
        // generation.
        Block material = poleMaterial == null ? Blocks.STRIPPED_SPRUCE_LOG : poleMaterial;
        for (int y = 0; y < 8; y++) {
            level.setBlock(base.above(y), material.defaultBlockState(), 2);
        }

        // The crossarm runs along crossAxis: positive is east for X and south for any other axis.
        // With i from -2 to 2 it sets five fences, and the one at i = 0 takes the place of the top
        // shaft block at base+7.
        Direction positive = crossAxis == Direction.Axis.X ? Direction.EAST : Direction.SOUTH;
        Direction negative = positive.getOpposite();
        BlockPos cross = base.above(7);
        for (int i = -2; i <= 2; i++) {
            Direction direction = i < 0 ? negative : positive;
            level.setBlock(cross.relative(direction, Math.abs(i)), Blocks.DARK_OAK_FENCE.defaultBlockState(), 2);
        }
        // Without the mod, lightning rods sit where the connectors would go, one block out on each
        // side above the arm. All-null nodes tell callers there is nothing to wire.
        if (!isAvailable()) {
            level.setBlock(cross.relative(negative, 1).above(), Blocks.LIGHTNING_ROD.defaultBlockState(), 2);
            level.setBlock(cross.relative(positive, 1).above(), Blocks.LIGHTNING_ROD.defaultBlockState(), 2);
            return new PoleNodes(null, null, null);
        }

        // Connectors sit one block above the arm, one block out from the centre. Lane 0 is the
        // negative side and lane 1 the positive side, and both share the pole's lineId and
        // sequence.
        BlockPos nodeA = cross.relative(negative, 1).above();
        BlockPos nodeB = cross.relative(positive, 1).above();
        // If either connector cannot be placed or tagged, the result is all null, even though
        // blocks may already have been set.
        if (!placeConnector(level, nodeA, lineId, sequence, 0, brokenToNext, maintained)
                || !placeConnector(level, nodeB, lineId, sequence, 1, brokenToNext, maintained)) {
            return new PoleNodes(null, null, null);
        }
        BlockPos fixture = null;
        if (installFixture) {
            // The fixture hangs at base+5 on fixtureSide and faces back toward the shaft. When
            // placement fails the pole still returns its two nodes, with a null fixture.
            fixture = base.above(5).relative(fixtureSide);
            if (!placeFixture(level, fixture, fixtureSide.getOpposite(), intactBulb, maintained, nodeA, nodeB)) {
                fixture = null;
            }
        }
        return new PoleNodes(nodeA, nodeB, fixture);
    }

    /** Places a light fixture block without writing any grid markers to it. */
    public static boolean placeEmptyFixture(WorldGenLevel level, BlockPos pos, Direction facing) {
        // Needs the mod loaded and the fixture block registered. FACING is set only if the block
        // state has that property.
        if (!isAvailable()) {
            return false;
        }
        Block block = BuiltInRegistries.BLOCK.getOptional(LIGHT_FIXTURE).orElse(null);
        if (block == null) {
            return false;
        }
        BlockState state = block.defaultBlockState();
        if (state.hasProperty(BlockStateProperties.FACING)) {
            state = state.setValue(BlockStateProperties.FACING, facing);
        }
        level.setBlock(pos, state, 2);
        return true;
    }

    /**
     * nodeA and nodeB must be non-null, since both are stored as packed longs. The block is set
     * before the block-entity check, so a false result can still leave a bare fixture in the
     * world.
     */
    public static boolean placeFixture(WorldGenLevel level, BlockPos pos, Direction facing, boolean intactBulb,
            boolean maintained, BlockPos nodeA, BlockPos nodeB) {
        if (!isAvailable()) {
            return false;
        }
        Block block = BuiltInRegistries.BLOCK.getOptional(LIGHT_FIXTURE).orElse(null);
        if (block == null) {
            return false;
        }
        BlockState state = block.defaultBlockState();
        if (state.hasProperty(BlockStateProperties.FACING)) {
            state = state.setValue(BlockStateProperties.FACING, facing);
        }
        level.setBlock(pos, state, 2);
        BlockEntity blockEntity = level.getBlockEntity(pos);
        // Without a block entity there is nowhere to store the markers.
        if (blockEntity == null) {
            return false;
        }
        CompoundTag data = blockEntity.getPersistentData();
        data.putBoolean(FIXTURE_MARKER, true);
        data.putBoolean(FIXTURE_BULB, intactBulb);
        data.putBoolean(FIXTURE_MAINTAINED, maintained);
        data.putLong(FIXTURE_NODE_A, nodeA.asLong());
        data.putLong(FIXTURE_NODE_B, nodeB.asLong());
        return true;
    }

    /**
     * Faces the connector down when it has a FACING property and tags it with line, sequence,
     * lane, break and maintained values. Returns false when the block is unregistered or has no
     * block entity.
     */
    private static boolean placeConnector(WorldGenLevel level, BlockPos pos, long lineId, int sequence,
            int lane, boolean brokenToNext, boolean maintained) {
        Block block = BuiltInRegistries.BLOCK.getOptional(HEAVY_CONNECTOR).orElse(null);
        if (block == null) {
            return false;
        }
        BlockState state = block.defaultBlockState();
        if (state.hasProperty(BlockStateProperties.FACING)) {
            state = state.setValue(BlockStateProperties.FACING, Direction.DOWN);
        }
        level.setBlock(pos, state, 2);
        BlockEntity blockEntity = level.getBlockEntity(pos);
        if (blockEntity == null) {
            return false;
        }
        CompoundTag data = blockEntity.getPersistentData();
        data.putLong(NODE_LINE, lineId);
        data.putInt(NODE_INDEX, sequence);
        data.putInt(NODE_LANE, lane);
        data.putBoolean(NODE_BROKEN_NEXT, brokenToNext);
        data.putBoolean(NODE_MAINTAINED, maintained);
        return true;
    }

    /**
     * Defaults to sequence 0, an X-axis crossarm and a north-facing fixture.
     */
    public static PowerCore placeCityPowerCore(WorldGenLevel level, BlockPos base, long lineId) {
        return placeCityPowerCore(level, base, lineId, 0, Direction.Axis.X, Direction.NORTH);
    }

    public static PowerCore placeCityPowerCore(WorldGenLevel level, BlockPos base, long lineId,
            int sequence, Direction.Axis crossAxis, Direction fixtureSide) {
        // Without the mod no sources are placed and the count is 0.
        if (!isAvailable()) {
            return new PowerCore(null, null, 0);
        }
        // The bus pole is never broken to next, always gets an intact-bulb fixture, is marked
        // maintained and uses stripped dark oak.
        PoleNodes bus = placeTransmissionPole(level, base, crossAxis, fixtureSide, lineId, sequence,
                false, true, true, true, Blocks.STRIPPED_DARK_OAK_LOG);
        // Sources can only be tagged with both bus node positions, so a pole without both lanes
        // ends the core here.
        if (bus.laneA() == null || bus.laneB() == null) {
            return new PowerCore(null, null, 0);
        }

        // Counts only sources whose block entity received markers. With both blocks registered and
        // tagged the result is 4 solar + 2 battery = 6.
        int sources = 0;
        Block solar = BuiltInRegistries.BLOCK.getOptional(SOLAR_PANEL).orElse(null);
        Block battery = BuiltInRegistries.BLOCK.getOptional(BATTERY).orElse(null);
        if (solar != null) {
            // The panels sit at world offsets x = -3, -1, 1, 3, one block up and four blocks
            // toward +Z from the base. These offsets do not change with crossAxis. When the block
            // supports FACING the panels face up.
            for (int x : new int[] {-3, -1, 1, 3}) {
                BlockPos pos = base.offset(x, 1, 4);
                BlockState state = solar.defaultBlockState();
                if (state.hasProperty(BlockStateProperties.FACING)) {
                    state = state.setValue(BlockStateProperties.FACING, Direction.UP);
                }
                level.setBlock(pos, state, 2);
                if (markSource(level, pos, "solar", bus.laneA(), bus.laneB())) {
                    sources++;
                }
            }
        }
        if (battery != null) {
            // Two batteries sit at ground level, x = -1 and 1, three blocks toward -Z.
            for (int x : new int[] {-1, 1}) {
                BlockPos pos = base.offset(x, 0, -3);
                level.setBlock(pos, battery.defaultBlockState(), 2);
                if (markSource(level, pos, "battery", bus.laneA(), bus.laneB())) {
                    sources++;
                }
            }
        }
        return new PowerCore(bus.laneA(), bus.laneB(), sources);
    }

    /**
     * Tags a placed source with its kind and the packed bus node positions. Returns false when no
     * block entity exists at pos.
     */
    private static boolean markSource(WorldGenLevel level, BlockPos pos, String kind, BlockPos nodeA, BlockPos nodeB) {
        BlockEntity blockEntity = level.getBlockEntity(pos);
        if (blockEntity == null) {
            return false;
        }
        CompoundTag data = blockEntity.getPersistentData();
        data.putBoolean(SOURCE_MARKER, true);
        data.putString(SOURCE_KIND, kind);
        data.putLong(SOURCE_NODE_A, nodeA.asLong());
        data.putLong(SOURCE_NODE_B, nodeB.asLong());
        return true;
    }

    /**
     * Links terminal 0 of two connectors with a hanging transmission wire entity.
     */
    public static boolean connectTransmission(ServerLevel level, BlockPos first, BlockPos second) {
        return connectHangingWire(level, first, 0, second, 0, TRANSMISSION_WIRE);
    }

    /**
     * Links terminal 0 of a connector to the given fixture terminal with a block-routed branch
     * wire.
     */
    public static boolean connectFixture(ServerLevel level, BlockPos connector, BlockPos fixture, int fixtureTerminal) {
        return connectBlockWire(level, connector, 0, fixture, fixtureTerminal, BRANCH_WIRE);
    }

    /** Connects ordinary Power Grid devices through their block endpoints, preserving block-terminal indices. */
    public static boolean connectDevice(ServerLevel level, BlockPos first, int firstTerminal,
            BlockPos second, int secondTerminal) {
        return connectBlockWire(level, first, firstTerminal, second, secondTerminal, BRANCH_WIRE);
    }

    /**
     * Works on the block entity's custom-only save data. An existing "Bulb" entry counts as
     * success, which keeps repeat calls from overwriting a bulb's state.
     */
    public static boolean installFixtureBulb(ServerLevel level, BlockPos fixturePos) {
        if (!isAvailable()) {
            return false;
        }
        BlockEntity blockEntity = level.getBlockEntity(fixturePos);
        if (blockEntity == null) {
            return false;
        }
        CompoundTag custom = blockEntity.saveCustomOnly(level.registryAccess());
        if (custom.contains("Bulb")) {
            return true;
        }
        Item bulb = BuiltInRegistries.ITEM.getOptional(LOW_VOLTAGE_BULB).orElse(null);
        if (bulb == null) {
            return false;
        }
        // Writes the bulb's registry id, a temperature of 20 and an unburned flag, loads the tag
        // back into the block entity, then marks it changed so it is saved.
        custom.putString("Bulb", BuiltInRegistries.ITEM.getKey(bulb).toString());
        custom.putFloat("Temperature", 20f);
        custom.putBoolean("Burned", false);
        blockEntity.loadCustomOnly(custom, level.registryAccess());
        blockEntity.setChanged();
        return true;
    }

    public static boolean initializePowerSource(ServerLevel level, BlockPos sourcePos) {
        BlockEntity blockEntity = level.getBlockEntity(sourcePos);
        if (blockEntity == null) {
            return false;
        }
        CompoundTag data = blockEntity.getPersistentData();
        // Only batteries that are not yet initialized are charged. Other kinds, unmarked blocks
        // and already charged batteries report success.
        if (!"battery".equals(data.getString(SOURCE_KIND)) || data.getBoolean(SOURCE_INITIALIZED)) {
            return true;
        }
        try {
            // getCapacity and setEnergy(double) are looked up on the block entity's own runtime
            // class. A capacity of 10000 gives an energy of 6500, which is 65%.
            Method getCapacity = blockEntity.getClass().getMethod("getCapacity");
            Method setEnergy = blockEntity.getClass().getMethod("setEnergy", double.class);
            Object capacityValue = getCapacity.invoke(blockEntity);
            if (!(capacityValue instanceof Number capacity)) {
                return false;
            }
            setEnergy.invoke(blockEntity, capacity.doubleValue() * 0.65D);
            // Setting the flag after charging means a later call cannot refill a battery that has
            // drained.
            data.putBoolean(SOURCE_INITIALIZED, true);
            blockEntity.setChanged();
            return true;
        } catch (ReflectiveOperationException error) {
            logReflectionFailure("Failed to initialize Power Grid city battery", error);
            return false;
        }
    }

    /**
     * An endpoint is ready only when the block entity exists, the reflective endpoint for pos and
     * terminal reports valid, and it yields a non-null grid node. Any reflective error gives
     * false.
     */
    public static boolean endpointReady(ServerLevel level, BlockPos pos, int terminal) {
        if (!isAvailable() || level.getBlockEntity(pos) == null) {
            return false;
        }
        try {
            ReflectionApi api = reflectionApi();
            Object endpoint = api.endpointConstructor.newInstance(pos, terminal);
            Object valid = api.endpointIsValid.invoke(endpoint, level);
            if (!(valid instanceof Boolean state) || !state) {
                return false;
            }
            Object node = api.endpointGetNode.invoke(endpoint, level);
            return node != null;
        } catch (ReflectiveOperationException | RuntimeException error) {
            logReflectionFailure("Failed to inspect Power Grid endpoint readiness", error);
            return false;
        }
    }

    /**
     * Searches wire entities near the segment for one that joins the two endpoints in either
     * direction. For (0,64,0) and (10,64,0), the box between the block centres, inflated by 3,
     * spans (-2.5,61.5,-2.5) to (13.5,67.5,3.5).
     */
    public static boolean wireExists(ServerLevel level, BlockPos first, int firstTerminal,
            BlockPos second, int secondTerminal) {
        try {
            ReflectionApi api = reflectionApi();
            AABB bounds = new AABB(first.getCenter(), second.getCenter()).inflate(3.0D);
            for (Entity entity : level.getEntities((Entity) null, bounds, candidate -> !candidate.isRemoved()
                    && (api.hangingClass.isInstance(candidate) || api.blockWireClass.isInstance(candidate)))) {
                // Entities whose getWire returns null are skipped, so they never count as an
                // existing link.
                if (api.getWire.invoke(entity) == null) {
                    continue;
                }
                Object endpoint1 = api.getEndpoint1.invoke(entity);
                Object endpoint2 = api.getEndpoint2.invoke(entity);
                if (matchesEndpoint(api, endpoint1, first, firstTerminal)
                        && matchesEndpoint(api, endpoint2, second, secondTerminal)) {
                    return true;
                }
                if (matchesEndpoint(api, endpoint1, second, secondTerminal)
                        && matchesEndpoint(api, endpoint2, first, firstTerminal)) {
                    return true;
                }
            }
            return false;
        } catch (ReflectiveOperationException | RuntimeException error) {
            logReflectionFailure("Failed to inspect Power Grid wire entities", error);
            return false;
        }
    }

    /**
     * Matches only block wire endpoints at the same position, where the reflective getTerminal
     * result arrives as a boxed Integer equal to terminal.
     */
    private static boolean matchesEndpoint(ReflectionApi api, Object endpoint, BlockPos pos, int terminal)
            throws ReflectiveOperationException {
        if (endpoint == null || !api.endpointClass.isInstance(endpoint)) {
            return false;
        }
        Object endpointPos = api.endpointGetPos.invoke(endpoint);
        Object endpointTerminal = api.endpointGetTerminal.invoke(endpoint);
        return pos.equals(endpointPos)
                && endpointTerminal instanceof Integer value
                && value == terminal;
    }

    private static boolean connectBlockWire(ServerLevel level, BlockPos first, int firstTerminal,
            BlockPos second, int secondTerminal, ResourceLocation wireItemId) {
        // Both block entities must exist and both endpoints must be ready. An existing link in
        // either direction counts as success, so repeat calls never stack duplicate wires.
        if (!isAvailable() || first.equals(second)
                || level.getBlockEntity(first) == null
                || level.getBlockEntity(second) == null
                || !endpointReady(level, first, firstTerminal)
                || !endpointReady(level, second, secondTerminal)) {
            return false;
        }
        if (wireExists(level, first, firstTerminal, second, secondTerminal)) {
            return true;
        }
        Item wireItem = BuiltInRegistries.ITEM.getOptional(wireItemId).orElse(null);
        if (wireItem == null) {
            return false;
        }
        try {
            ReflectionApi api = reflectionApi();
            Object endpoint1 = api.endpointConstructor.newInstance(first, firstTerminal);
            Object endpoint2 = api.endpointConstructor.newInstance(second, secondTerminal);
            Object start = api.endpointGetExactPosition.invoke(endpoint1, level);
            Object end = api.endpointGetExactPosition.invoke(endpoint2, level);
            // The path is traced from the exact start point to the exact end point, using the
            // second endpoint's terminal placement.
            Object terminalPlacement = api.endpointGetTerminalPlacement.invoke(endpoint2, level);
            List<?> pointList;
            Object traceResult = api.blockTraceFindPath.invoke(null, level, start, end, terminalPlacement, null);
            if (traceResult != null && Boolean.TRUE.equals(api.traceReachedTarget.invoke(traceResult))) {
                Object points = api.tracePoints.invoke(traceResult);
                if (!(points instanceof List<?> tracedPoints) || tracedPoints.isEmpty()) {
                    return false;
                }
                pointList = tracedPoints;
            } else {
                // The trace did not reach the target: fall back to one straight segment per non-zero axis.
                if (!(start instanceof Vec3 startVec) || !(end instanceof Vec3 endVec)) {
                    return false;
                }
                List<Object> fallback = new ArrayList<>(3);
                float dx = (float) (endVec.x - startVec.x);
                float dy = (float) (endVec.y - startVec.y);
                float dz = (float) (endVec.z - startVec.z);
                if (Math.abs(dx) > 1.0E-4F) {
                    fallback.add(api.pointX.invoke(null, dx));
                }
                if (Math.abs(dy) > 1.0E-4F) {
                    fallback.add(api.pointY.invoke(null, dy));
                }
                if (Math.abs(dz) > 1.0E-4F) {
                    fallback.add(api.pointZ.invoke(null, dz));
                }
                if (fallback.isEmpty()) {
                    return false;
                }
                pointList = fallback;
            }
            // The wire count is ceil(distance × 1.5), clamped to 1..64. Ten blocks apart needs 15
            // wires, and fifty apart would need 75 but gets 64.
            int count = Math.max(1, Math.min(64, (int) Math.ceil(Math.sqrt(first.distSqr(second)) * 1.5D)));
            ItemStack stack = new ItemStack(wireItem, count);
            // The entity is created from the first endpoint and the route. The second endpoint is
            // set afterwards, and an entity whose getWire is null is discarded before it can be
            // added.
            Object result = api.blockWireCreate.invoke(null, level, endpoint1, stack, pointList);
            if (!(result instanceof Entity entity)) {
                return false;
            }
            api.setEndpoint2.invoke(entity, endpoint2);
            if (api.getWire.invoke(entity) == null) {
                entity.discard();
                return false;
            }
            return level.tryAddFreshEntityWithPassengers(entity);
        } catch (ReflectiveOperationException | RuntimeException error) {
            logReflectionFailure("Create: Power Grid block-wire integration failed", error);
            return false;
        }
    }

    private static boolean connectHangingWire(ServerLevel level, BlockPos first, int firstTerminal,
            BlockPos second, int secondTerminal, ResourceLocation wireItemId) {
        if (!isAvailable() || first.equals(second)
                || level.getBlockEntity(first) == null
                || level.getBlockEntity(second) == null
                || !endpointReady(level, first, firstTerminal)
                || !endpointReady(level, second, secondTerminal)) {
            return false;
        }
        if (wireExists(level, first, firstTerminal, second, secondTerminal)) {
            return true;
        }
        Item wireItem = BuiltInRegistries.ITEM.getOptional(wireItemId).orElse(null);
        if (wireItem == null) {
            return false;
        }
        try {
            ReflectionApi api = reflectionApi();
            Object endpoint1 = api.endpointConstructor.newInstance(first, firstTerminal);
            Object endpoint2 = api.endpointConstructor.newInstance(second, secondTerminal);
            // Hanging wire uses less wire: ceil(distance × 1.15), clamped to 1..64, so ten blocks
            // apart needs 12.
            int count = Math.max(1, Math.min(64, (int) Math.ceil(Math.sqrt(first.distSqr(second)) * 1.15D)));
            ItemStack stack = new ItemStack(wireItem, count);
            // The create call gets both endpoints and the wire stack, with null as its last
            // argument. Like block wires, the entity is discarded if getWire is null, and
            // otherwise the result of adding it to the level is returned.
            Object result = api.hangingCreate.invoke(null, level, endpoint1, endpoint2, stack, null);
            if (!(result instanceof Entity entity)) {
                return false;
            }
            if (api.getWire.invoke(entity) == null) {
                entity.discard();
                return false;
            }
            return level.tryAddFreshEntityWithPassengers(entity);
        } catch (ReflectiveOperationException | RuntimeException error) {
            logReflectionFailure("Create: Power Grid wire integration failed", error);
            return false;
        }
    }

    /**
     * Only the first failure is logged, with its stack trace, for the life of the class, so
     * repeated world-generation calls do not flood the log.
     */
    private static void logReflectionFailure(String message, Throwable error) {
        if (!reflectionFailed) {
            reflectionFailed = true;
            Wasteland.LOGGER.error(message, error);
        }
    }

    /**
     * Double-checked locking: the volatile read gives a fast path, and the second read inside the
     * lock stops two threads from both building the handles. A missing class or method throws
     * before anything is cached, so the next call tries again.
     */
    private static ReflectionApi reflectionApi() throws ReflectiveOperationException {
        ReflectionApi existing = reflectionApi;
        if (existing != null) {
            return existing;
        }
        synchronized (PowerGridCompat.class) {
            existing = reflectionApi;
            if (existing != null) {
                return existing;
            }
            Class<?> endpointClass = Class.forName("org.patryk3211.powergrid.electricity.wire.BlockWireEndpoint");
            Constructor<?> endpointConstructor = endpointClass.getConstructor(BlockPos.class, int.class);
            Method endpointGetPos = endpointClass.getMethod("getPos");
            Method endpointGetTerminal = endpointClass.getMethod("getTerminal");
            Method endpointIsValid = endpointClass.getMethod("isValid", Level.class);
            Method endpointGetNode = endpointClass.getMethod("getNode", Level.class);
            Method endpointGetExactPosition = endpointClass.getMethod("getExactPosition", Level.class);
            Method endpointGetTerminalPlacement = endpointClass.getMethod("getTerminalPlacement", Level.class);

            Class<?> endpointInterface = Class.forName("org.patryk3211.powergrid.electricity.wire.IWireEndpoint");
            Class<?> hangingClass = Class.forName("org.patryk3211.powergrid.electricity.wire.HangingWireEntity");
            Class<?> blockWireClass = Class.forName("org.patryk3211.powergrid.electricity.wire.BlockWireEntity");
            Class<?> baseWireClass = Class.forName("org.patryk3211.powergrid.electricity.wire.BaseWireEntity");
            Class<?> wireEntityClass = Class.forName("org.patryk3211.powergrid.electricity.wire.WireEntity");
            Class<?> blockTraceClass = Class.forName("org.patryk3211.powergrid.utility.BlockTrace");
            Class<?> traceResultClass = Class.forName("org.patryk3211.powergrid.utility.BlockTrace$TraceResult");
            Method getEndpoint1 = baseWireClass.getMethod("getEndpoint1");
            Method getEndpoint2 = baseWireClass.getMethod("getEndpoint2");
            Method setEndpoint2 = baseWireClass.getMethod("setEndpoint2", endpointInterface);
            Method getWire = wireEntityClass.getMethod("getWire");
            // findPath is picked by name and a five-parameter count. The first match wins.
            Method blockTraceFindPath = null;
            for (Method method : blockTraceClass.getMethods()) {
                if (method.getName().equals("findPath") && method.getParameterCount() == 5) {
                    blockTraceFindPath = method;
                    break;
                }
            }
            if (blockTraceFindPath == null) {
                throw new NoSuchMethodException("BlockTrace.findPath");
            }
            Method traceReachedTarget = traceResultClass.getMethod("reachedTarget");
            Method tracePoints = traceResultClass.getMethod("points");
            Class<?> pointClass = Class.forName("org.patryk3211.powergrid.electricity.wire.BlockWireEntity$Point");
            Method pointX = pointClass.getMethod("x", float.class);
            Method pointY = pointClass.getMethod("y", float.class);
            Method pointZ = pointClass.getMethod("z", float.class);
            Method blockWireCreate = null;
            // create is chosen by four parameters, where the second one accepts a block wire
            // endpoint. This separates it from other create overloads.
            for (Method method : blockWireClass.getMethods()) {
                if (method.getName().equals("create") && method.getParameterCount() == 4
                        && method.getParameterTypes()[1].isAssignableFrom(endpointClass)) {
                    blockWireCreate = method;
                    break;
                }
            }
            if (blockWireCreate == null) {
                throw new NoSuchMethodException("BlockWireEntity.create");
            }
            Method hangingCreate = null;
            // The hanging-wire create is chosen as the first public create method that takes five
            // parameters.
            for (Method method : hangingClass.getMethods()) {
                if (method.getName().equals("create") && method.getParameterCount() == 5) {
                    hangingCreate = method;
                    break;
                }
            }
            if (hangingCreate == null) {
                throw new NoSuchMethodException("HangingWireEntity.create");
            }
            existing = new ReflectionApi(endpointClass, hangingClass, blockWireClass, endpointConstructor, hangingCreate,
                    blockWireCreate, blockTraceFindPath, traceReachedTarget, tracePoints,
                    pointX, pointY, pointZ, getEndpoint1, getEndpoint2, setEndpoint2, getWire,
                    endpointGetPos, endpointGetTerminal, endpointIsValid, endpointGetNode,
                    endpointGetExactPosition, endpointGetTerminalPlacement);
            reflectionApi = existing;
            return existing;
        }
    }

    /**
     * Builds a registry id in the powergrid namespace.
     */
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(MOD_ID, path);
    }

    /**
     * Null positions mean a part was not placed: all three are null when the pole is unwired, and
     * only fixture is null when just the fixture failed.
     */
    public record PoleNodes(BlockPos laneA, BlockPos laneB, BlockPos fixture) {
    }

    /**
     * Bus lane positions plus the number of tagged sources. The lanes are null and the count is 0
     * when the core could not be built.
     */
    public record PowerCore(BlockPos laneA, BlockPos laneB, int sourceCount) {
    }

    /**
     * Immutable bundle of resolved classes, the endpoint constructor and methods, shared by all
     * reflective calls once reflectionApi() has published it.
     */
    private record ReflectionApi(Class<?> endpointClass, Class<?> hangingClass, Class<?> blockWireClass,
            Constructor<?> endpointConstructor, Method hangingCreate, Method blockWireCreate,
            Method blockTraceFindPath, Method traceReachedTarget, Method tracePoints,
            Method pointX, Method pointY, Method pointZ,
            Method getEndpoint1, Method getEndpoint2, Method setEndpoint2, Method getWire,
            Method endpointGetPos, Method endpointGetTerminal, Method endpointIsValid,
            Method endpointGetNode, Method endpointGetExactPosition, Method endpointGetTerminalPlacement) {
    }
}
