/*
 * Runs a periodic city economy for managed hub signs, with its state kept in each sign's
 * persistent data. Chunk loads find managed signs and queue each hub once. Every 200 overworld
 * ticks, up to six hubs are taken from the queue in turn, processed and put back. Processing
 * harvests crops into a barrel depot, bakes bread, uses up daily rations and may recruit a
 * villager. Chunk unloads and server stop remove hubs from both the queue and the registered set,
 * and the tick skips any hub no longer registered.
 */
package org.teltetia.necrosteam.event;

import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.entity.BarrelBlockEntity;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.teltetia.necrosteam.compat.powergrid.PowerGridCompat;
import org.teltetia.necrosteam.registry.WastelandContent;
import org.teltetia.necrosteam.world.CityServicePlan;

@EventBusSubscriber(modid = "wastelands")
public final class CityEconomyEvents {
    /**
     * Round-robin order of hubs to visit; an entry is acted on only while it is also in
     * REGISTERED.
     */
    private static final Queue<Hub> HUB_QUEUE = new ConcurrentLinkedQueue<>();
    /**
     * Membership set that stops duplicates, since Hub is a record compared by dimension and
     * position.
     */
    private static final Set<Hub> REGISTERED = ConcurrentHashMap.newKeySet();
    /**
     * Total mature plants a city may harvest per visit, shared among its farms.
     */
    private static final int HARVEST_BUDGET = 12;

    private CityEconomyEvents() {
    }

    @SubscribeEvent
    public static void onChunkLoad(ChunkEvent.Load event) {
        // Acts only on server-side chunks that are full LevelChunks.
        if (!(event.getLevel() instanceof ServerLevel level) || !(event.getChunk() instanceof LevelChunk chunk)) return;
        CityHubSupport.eachManagedSign(chunk, sign -> {
            Hub hub = new Hub(level.dimension(), sign.getBlockPos().immutable());
            // add returns false for a hub already known, so reloading a chunk does not queue it
            // twice.
            if (REGISTERED.add(hub)) HUB_QUEUE.offer(hub);
        });
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        // Runs only when overworld game time is a multiple of 200, e.g. tick 400 runs and tick 401
        // returns.
        if (Math.floorMod(event.getServer().overworld().getGameTime(), 200L) != 0L) return;
        // The budget is fixed before polling, so hubs put back during this pass are not visited
        // twice; e.g. three queued hubs give a budget of 3.
        int budget = Math.min(6, HUB_QUEUE.size());
        while (budget-- > 0) {
            Hub hub = HUB_QUEUE.poll();
            // Entries dropped from REGISTERED are discarded here by not being offered back.
            if (hub == null || !REGISTERED.contains(hub)) continue;
            ServerLevel level = event.getServer().getLevel(hub.dimension());
            // A hub whose level or position is unloaded leaves the registry, and only a later
            // chunk load can add it again.
            if (level == null || !loaded(level, hub.pos())) {
                REGISTERED.remove(hub);
                continue;
            }
            processCity(level, hub.pos());
            HUB_QUEUE.offer(hub);
        }
    }

    private static void processCity(ServerLevel level, BlockPos signPos) {
        if (!(level.getBlockEntity(signPos) instanceof SignBlockEntity sign)) return;
        CompoundTag tag = sign.getPersistentData();
        if (!tag.getBoolean("WastelandCityManaged")) return;
        boolean mega = tag.getBoolean("WastelandCityMegacity");
        BlockPos centre = CityServicePlan.centreFromSign(signPos);
        BlockPos depotPos = CityServicePlan.foodDepot(centre, mega);
        BlockPos waterPos = CityServicePlan.waterSource(centre, mega);
        BlockPos solarPos = CityServicePlan.solarSource(centre, mega);
        boolean gridEnabled = PowerGridCompat.isAvailable();
        // Any of the depot, water or solar position being unloaded skips the whole visit; solar is
        // checked only when the power grid is present.
        if (!loaded(level, depotPos) || !loaded(level, waterPos) || gridEnabled && !loaded(level, solarPos)) return;
        if (!(level.getBlockEntity(depotPos) instanceof BarrelBlockEntity barrel)) return;

        boolean water = level.getBlockState(waterPos).is(Blocks.WATER);
        // Without a registered powergrid solar_panel block, solar stays false.
        boolean solar = gridEnabled && BuiltInRegistries.BLOCK.getOptional(ResourceLocation.fromNamespaceAndPath("powergrid", "solar_panel"))
                .map(panel -> level.getBlockState(solarPos).is(panel)).orElse(false);
        // Water is always required; solar is required only when the grid is available.
        boolean facilitiesReady = water && (!gridEnabled || solar);
        // The tag is rewritten and the sign marked changed only when one of the flags differs.
        if (tag.getBoolean("WastelandCityWaterOnline") != water
                || tag.getBoolean("WastelandCitySolarInstalled") != solar) {
            tag.putBoolean("WastelandCityWaterOnline", water);
            tag.putBoolean("WastelandCitySolarInstalled", solar);
            sign.setChanged();
        }

        int harvested = 0;
        List<BlockPos> farms = CityServicePlan.farms(centre, mega);
        // Integer share of the harvest budget with a minimum of one; e.g. 4 farms get 3 plants
        // each, and 5 farms get 2 each.
        int plantsPerFarm = Math.max(1, HARVEST_BUDGET / farms.size());
        for (BlockPos farm : farms) {
            if (loaded(level, farm)) harvested += harvestMatureCrops(level, farm, barrel, plantsPerFarm);
        }
        if (harvested > 0) {
            tag.putLong("WastelandCityProduced", tag.getLong("WastelandCityProduced") + harvested);
            tag.putLong("WastelandCityLastHarvest", level.getGameTime());
            sign.setChanged();
        }

        // The bakery is a crafting table two blocks toward negative x and one toward positive z
        // from the depot, and it bakes up to four loaves per visit.
        BlockPos bakeryPos = depotPos.offset(-2, 0, 1);
        if (level.getBlockState(bakeryPos).is(Blocks.CRAFTING_TABLE)) {
            int bread = bakeBread(barrel, 4);
            if (bread > 0) {
                tag.putLong("WastelandCityBreadBaked", tag.getLong("WastelandCityBreadBaked") + bread);
                sign.setChanged();
            }
        }

        // The daily supply step needs the first farm loaded.
        if (!loaded(level, farms.get(0))) return;
        long day = CityServicePlan.day(level.getGameTime());
        // Returning here when today is already supplied also avoids the villager scan.
        if (tag.contains("WastelandCityLastSupplyDay", Tag.TAG_LONG)
                && day == tag.getLong("WastelandCityLastSupplyDay")) return;
        // Target population is clamped to 1..64, defaulting to 12 for a megacity and 5 otherwise.
        int target = Math.max(1, Math.min(64, tag.contains("WastelandCityTargetPopulation", Tag.TAG_INT)
                ? tag.getInt("WastelandCityTargetPopulation") : (mega ? 12 : 5)));
        int citizens = residentCount(level, centre, mega);
        // Demand assumes at least one citizen, so an empty city still has a nonzero demand to
        // compare against.
        int demand = CityServicePlan.dailyRations(Math.max(1, citizens));
        int consumed = consumeOnNewDay(tag, barrel, citizens, day);
        // A negative result means no new day was counted, but the stored day may have changed, so
        // the sign is still marked changed.
        if (consumed < 0) {
            sign.setChanged();
            return;
        }
        tag.putBoolean("WastelandCitySelfSustaining", facilitiesReady && consumed == demand);
        tag.putInt("WastelandCityLivingResidents", citizens);
        // Recruits one villager only when facilities work, all demand was met, the city is below
        // target, and the remaining stock is at least max(8, 2×target); e.g. target 5 needs 10
        // rations.
        if (facilitiesReady && consumed == demand && citizens < target && countRations(barrel) >= Math.max(8, target * 2)
                && recruitResident(level, centre, signPos, citizens)) {
            tag.putLong("WastelandCityRecruited", tag.getLong("WastelandCityRecruited") + 1L);
        }
        sign.setChanged();
    }

    /**
     * Returns -1 on the first day seen or when the day went backwards (both reset the stored day),
     * and -1 on the same day. Otherwise it takes up to one day's demand and records the total and
     * the shortfall; e.g. demand 6 with 4 in stock gives 4 consumed and 2 missing, even if several
     * days passed.
     */
    static int consumeOnNewDay(CompoundTag city, BarrelBlockEntity depot, int population, long day) {
        if (!city.contains("WastelandCityLastSupplyDay", Tag.TAG_LONG) || day < city.getLong("WastelandCityLastSupplyDay")) {
            city.putLong("WastelandCityLastSupplyDay", day);
            return -1;
        }
        if (day == city.getLong("WastelandCityLastSupplyDay")) return -1;
        city.putLong("WastelandCityLastSupplyDay", day);
        int demand = CityServicePlan.dailyRations(population);
        int consumed = consumeRations(depot, demand);
        city.putLong("WastelandCityRationsConsumed", city.getLong("WastelandCityRationsConsumed") + consumed);
        city.putInt("WastelandCityMissingRations", demand - consumed);
        return consumed;
    }

    /**
     * Each batch turns three wheat into one bread while there is space for it; e.g. 10 wheat with
     * four batches gives 3 bread and leaves 1 wheat.
     */
    static int bakeBread(BarrelBlockEntity depot, int maxBatches) {
        int baked = 0;
        for (int i = 0; i < Math.max(0, maxBatches)
                && CityDepotInventory.count(depot, stack -> stack.is(Items.WHEAT)) >= 3
                && CityDepotInventory.canPut(depot, Items.BREAD, 1); i++) {
            int wheat = CityDepotInventory.take(depot, stack -> stack.is(Items.WHEAT), 3);
            if (wheat != 3) break;
            // When the bread cannot be stored, the three wheat go back to the depot and baking
            // stops.
            if (!CityDepotInventory.put(depot, Items.BREAD, 1)) { CityDepotInventory.put(depot, Items.WHEAT, wheat); break; }
            baked++;
        }
        return baked;
    }

    static int countRations(BarrelBlockEntity depot) {
        return CityDepotInventory.count(depot, CityEconomyEvents::isRation);
    }

    static int consumeRations(BarrelBlockEntity depot, int demand) {
        return CityDepotInventory.take(depot, CityEconomyEvents::isRation, demand);
    }

    /**
     * Wheat is not a ration, so baking is what turns harvested wheat into food.
     */
    private static boolean isRation(ItemStack stack) {
        return stack.is(Items.BREAD) || stack.is(Items.POTATO) || stack.is(Items.CARROT)
                || stack.is(Items.BEETROOT) || stack.is(Items.BAKED_POTATO) || stack.is(Items.COOKED_BEEF)
                || stack.is(WastelandContent.CANNED_FOOD.get());
    }

    /**
     * Counts every villager in the box, not only recruited ones.
     */
    private static int residentCount(ServerLevel level, BlockPos centre, boolean mega) {
        // The horizontal half-width is 62 blocks for a megacity and 39 otherwise, and the box
        // spans 14 below to 22 above the centre.
        double radius = mega ? 62.0D : 39.0D;
        AABB area = new AABB(centre.getX() - radius, centre.getY() - 14, centre.getZ() - radius,
                centre.getX() + radius, centre.getY() + 22, centre.getZ() + radius);
        return level.getEntitiesOfClass(Villager.class, area).size();
    }

    private static boolean recruitResident(ServerLevel level, BlockPos centre, BlockPos hub, int residentIndex) {
        // The spawn column is seven blocks toward negative z from the centre, at its heightmap
        // top, and that block must be air.
        BlockPos candidate = centre.offset(0, 0, -7);
        if (!loaded(level, candidate)) return false;
        BlockPos spawn = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, candidate);
        if (!level.getBlockState(spawn).isAir()) return false;
        // Seeded from the world seed, hub position and game time, so the spawn yaw is repeatable
        // for a given tick.
        RandomSource random = RandomSource.create(level.getSeed() ^ hub.asLong() ^ level.getGameTime());
        return CityResidentFactory.spawn(level, spawn, hub, residentIndex, random.nextFloat() * 360.0F, false);
    }

    /**
     * Scans an 11×9 area at the farm's own height and stops once budget plants are taken. Only
     * mature wheat and carrots on farmland count, and a crop resets to age 0 only if the depot
     * accepted its produce. The result counts items, not plants; e.g. three carrots give 6.
     */
    static int harvestMatureCrops(ServerLevel level, BlockPos farmCentre, BarrelBlockEntity depot, int budget) {
        int produced = 0, harvestedPlants = 0;
        BlockPos.MutableBlockPos cropPos = new BlockPos.MutableBlockPos();
        BlockPos.MutableBlockPos soilPos = new BlockPos.MutableBlockPos();
        int y = farmCentre.getY();
        for (int x = -5; x <= 5 && harvestedPlants < budget; x++) {
            for (int z = -4; z <= 4 && harvestedPlants < budget; z++) {
                int cropX = farmCentre.getX() + x, cropZ = farmCentre.getZ() + z;
                cropPos.set(cropX, y, cropZ);
                BlockState state = level.getBlockState(cropPos);
                if (!(state.getBlock() instanceof CropBlock crop) || !crop.isMaxAge(state)) continue;
                soilPos.set(cropX, y - 1, cropZ);
                if (!level.getBlockState(soilPos).is(Blocks.FARMLAND)) continue;
                Item produce = state.is(Blocks.WHEAT) ? Items.WHEAT : state.is(Blocks.CARROTS) ? Items.CARROT : null;
                if (produce == null) continue;
                int yield = produce == Items.WHEAT ? 1 : 2;
                if (store(depot, produce, yield)) {
                    level.setBlock(cropPos, crop.getStateForAge(0), Block.UPDATE_ALL);
                    harvestedPlants++;
                    produced += yield;
                }
            }
        }
        if (produced > 0) depot.setChanged();
        return produced;
    }

    private static boolean store(BarrelBlockEntity barrel, Item item, int amount) {
        return CityDepotInventory.put(barrel, item, amount);
    }

    @SubscribeEvent
    public static void onChunkUnload(ChunkEvent.Unload event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        int cx = event.getChunk().getPos().x, cz = event.getChunk().getPos().z;
        // The hub's chunk is its block coordinate shifted right by 4, so x = -1 lies in chunk -1.
        REGISTERED.removeIf(hub -> hub.dimension().equals(level.dimension()) && hub.pos().getX() >> 4 == cx && hub.pos().getZ() >> 4 == cz);
        HUB_QUEUE.removeIf(hub -> hub.dimension().equals(level.dimension()) && hub.pos().getX() >> 4 == cx && hub.pos().getZ() >> 4 == cz);
    }

    /**
     * Both collections are static, so they would otherwise outlive the server.
     */
    @SubscribeEvent public static void onStop(ServerStoppingEvent event) { HUB_QUEUE.clear(); REGISTERED.clear(); }

    private static boolean loaded(ServerLevel level, BlockPos pos) { return CityHubSupport.isLoaded(level, pos); }

    /**
     * Record equality on dimension and position is what REGISTERED relies on to avoid duplicates.
     */
    private record Hub(ResourceKey<Level> dimension, BlockPos pos) { }
}
