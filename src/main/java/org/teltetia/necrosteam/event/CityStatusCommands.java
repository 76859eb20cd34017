/*
 * Registers /wasteland city for player sources and answers it with a one-line status of the
 * nearest managed city. The report finds the closest sign flagged WastelandCityManaged in loaded
 * chunks around the player. It derives the city centre and food depot from that sign's position
 * through CityServicePlan, counts rations in the depot barrel, and reads the remaining figures
 * from the sign's persistent data.
 */
package org.teltetia.necrosteam.event;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BarrelBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

import org.teltetia.necrosteam.world.CityServicePlan;

/** Operator-free administrative diagnostics for the inhabited command centre. */
@EventBusSubscriber(modid = "wastelands")
public final class CityStatusCommands {
    private CityStatusCommands() {
    }

    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        // The requires check leaves the city node out for sources whose entity is not a server
        // player, such as the console or command blocks.
        event.getDispatcher().register(Commands.literal("wasteland")
                .then(Commands.literal("city")
                        .requires(src -> src.getEntity() instanceof ServerPlayer)
                        .executes(ctx -> report(ctx.getSource()))));
    }

    private static int report(CommandSourceStack source) {
        ServerPlayer player;
        try {
            // Returns 0 without a message when the source has no player.
            player = source.getPlayerOrException();
        } catch (CommandSyntaxException e) {
            return 0;
        }
        var level = player.serverLevel();
        SignBlockEntity nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        BlockPos origin = player.blockPosition();
        // An arithmetic shift by 4 turns block coordinates into chunk coordinates and rounds down
        // for negatives, so x = -1 gives chunk -1.
        int cx = origin.getX() >> 4;
        int cz = origin.getZ() >> 4;
        // Scans a 17 by 17 chunk square centred on the player's chunk.
        for (int x = cx - 8; x <= cx + 8; x++) {
            for (int z = cz - 8; z <= cz + 8; z++) {
                // getChunkNow returns only chunks that are already loaded, so the scan never loads
                // or generates terrain, and null chunks are skipped.
                LevelChunk chunk = level.getChunkSource().getChunkNow(x, z);
                if (chunk == null) {
                    continue;
                }
                for (BlockEntity blockEntity : chunk.getBlockEntities().values()) {
                    if (blockEntity instanceof SignBlockEntity sign
                            && sign.getPersistentData().getBoolean("WastelandCityManaged")) {
                        // Squared distance is enough for picking the nearest sign, and the strict
                        // comparison keeps the first sign found on a tie.
                        double distance = sign.getBlockPos().distSqr(origin);
                        if (distance < nearestDistance) {
                            nearest = sign;
                            nearestDistance = distance;
                        }
                    }
                }
            }
        }
        if (nearest == null) {
            source.sendFailure(Component.literal("[Wasteland] No managed city is loaded nearby."));
            return 0;
        }
        var data = nearest.getPersistentData();
        BlockPos centre = CityServicePlan.centreFromSign(nearest.getBlockPos());
        BlockPos depot = CityServicePlan.foodDepot(centre, data.getBoolean("WastelandCityMegacity"));
        // Yields -1 when the depot position holds no barrel, and the report shows that as
        // unloaded.
        int food = level.getBlockEntity(depot) instanceof BarrelBlockEntity barrel
                ? CityEconomyEvents.countRations(barrel) : -1;
        // The self-sustaining flag is shown as checking until a last supply day has been stored as
        // a long.
        boolean initialized = data.contains("WastelandCityLastSupplyDay", Tag.TAG_LONG);
        String report = "[Wasteland City] type=" + data.getString("WastelandCityArchetype")
                + " centre=" + centre.toShortString()
                + " guards=" + CityGuardEvents.loadedGuardCount(level, nearest)
                + "/" + data.getInt("WastelandCityGuardTarget")
                + " residents=" + data.getInt("WastelandCityLivingResidents")
                + "/" + data.getInt("WastelandCityTargetPopulation")
                + " rations=" + (food < 0 ? "unloaded" : food)
                + " water=" + data.getBoolean("WastelandCityWaterOnline")
                + " solar=" + data.getBoolean("WastelandCitySolarInstalled")
                + " foodProduced=" + data.getLong("WastelandCityProduced")
                + " rationsConsumed=" + data.getLong("WastelandCityRationsConsumed")
                + " breadBaked=" + data.getLong("WastelandCityBreadBaked")
                + " deficit=" + data.getInt("WastelandCityMissingRations")
                + " selfSustaining=" + (initialized
                ? data.getBoolean("WastelandCitySelfSustaining") : "checking");
        // Passing false keeps the reply from being broadcast to operators, and returning 1 reports
        // success to Brigadier.
        source.sendSuccess(() -> Component.literal(report), false);
        return 1;
    }
}
