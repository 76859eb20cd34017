/*
 * Builds the /wasteland command tree when the command registration event fires. Status and the
 * radiation subcommands act on the executing player through getPlayerOrException, so they fail
 * when run from a source without a player. Locate works from the source's level and position
 * instead. Locate, bunker, and radiation clear, set and add need permission level 2. Status and
 * radiation get have no permission check. Each handler returns an integer result that command
 * tooling such as execute store can read.
 */
package org.teltetia.necrosteam.event;

import com.mojang.brigadier.arguments.IntegerArgumentType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

import org.teltetia.necrosteam.radiation.RadiationManager;
import org.teltetia.necrosteam.world.WastelandWorldData;
import org.teltetia.necrosteam.world.WastelandWorlds;
import org.teltetia.necrosteam.world.feature.InfrastructureFeature;

/**
 * Commands for inspecting and adjusting Wasteland state.
 */
@EventBusSubscriber(modid = "wastelands")
public final class WastelandCommands {

    private WastelandCommands() {
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("wasteland")
            .then(Commands.literal("status")
                .executes(ctx -> {
                    // The world data and the wasteland check both use the player's own level, so
                    // the report describes the dimension the player stands in.
                    ServerPlayer player = ctx.getSource().getPlayerOrException();
                    WastelandWorldData data = WastelandWorldData.get(player.serverLevel());
                    boolean active = WastelandWorlds.isWasteland(player.serverLevel(), player.blockPosition());
                    ctx.getSource().sendSuccess(() -> Component.literal(
                        "[Wasteland] active=" + active
                            + " biome=" + player.serverLevel().getBiome(player.blockPosition())
                            .unwrapKey().map(key -> key.location().toString()).orElse("unknown")
                            + " bunker=" + data.bunkerCenter()
                            + " radiation=" + RadiationManager.get(player) + "/100"), false);
                    // The result is 1 inside the wasteland and 0 outside, so the command can serve
                    // as a condition.
                    return active ? 1 : 0;
                }))
            .then(Commands.literal("locate")
                .requires(source -> source.hasPermission(2))
                .then(Commands.literal("megacity")
                    .executes(ctx -> locateInfrastructure(ctx.getSource(), true)))
                .then(Commands.literal("settlement")
                    .executes(ctx -> locateInfrastructure(ctx.getSource(), false))))
            .then(Commands.literal("bunker")
                .requires(source -> source.hasPermission(2))
                .executes(ctx -> {
                    ServerPlayer player = ctx.getSource().getPlayerOrException();
                    WastelandWorldData data = WastelandWorldData.get(player.serverLevel());
                    // No bunker centre is recorded until one has been generated, so the teleport
                    // is refused rather than dereferencing null.
                    if (data.bunkerCenter() == null) {
                        ctx.getSource().sendFailure(Component.literal("No Wasteland bunker has been generated."));
                        return 0;
                    }
                    // Targeting the block above the centre, offset by 0.5 on X and Z, puts the
                    // player in the middle of that block column. The player keeps their current
                    // facing.
                    BlockPos pos = data.bunkerCenter().above();
                    player.teleportTo(player.serverLevel(), pos.getX() + 0.5D, pos.getY(),
                        pos.getZ() + 0.5D, player.getYRot(), player.getXRot());
                    return 1;
                }))
            .then(Commands.literal("radiation")
                .then(Commands.literal("get")
                    .executes(ctx -> {
                        ServerPlayer player = ctx.getSource().getPlayerOrException();
                        int value = RadiationManager.get(player);
                        ctx.getSource().sendSuccess(() -> Component.literal(
                            "[Wasteland] radiation=" + value + "/100"), false);
                        // The radiation value doubles as the command result, so a reading of 30
                        // returns 30.
                        return value;
                    }))
                .then(Commands.literal("clear")
                    .requires(source -> source.hasPermission(2))
                    .executes(ctx -> {
                        ServerPlayer player = ctx.getSource().getPlayerOrException();
                        // Clearing sets the burden to zero and returns a fixed 1, whatever the
                        // previous value was.
                        RadiationManager.set(player, 0);
                        ctx.getSource().sendSuccess(() -> Component.literal(
                            "[Wasteland] Radiation cleared."), false);
                        return 1;
                    }))
                .then(Commands.literal("set")
                    .requires(source -> source.hasPermission(2))
                    .then(Commands.argument("value", IntegerArgumentType.integer(0, RadiationManager.MAX_RADIATION))
                        .executes(ctx -> {
                            ServerPlayer player = ctx.getSource().getPlayerOrException();
                            // The message and the result use the value returned by set, not the
                            // raw argument. The argument is already limited to 0 through
                            // MAX_RADIATION.
                            int value = RadiationManager.set(player, IntegerArgumentType.getInteger(ctx, "value"));
                            ctx.getSource().sendSuccess(() -> Component.literal(
                                "[Wasteland] radiation=" + value + "/100"), false);
                            return value;
                        })))
                .then(Commands.literal("add")
                    .requires(source -> source.hasPermission(2))
                    .then(Commands.argument("value",
                            IntegerArgumentType.integer(-RadiationManager.MAX_RADIATION, RadiationManager.MAX_RADIATION))
                        .executes(ctx -> {
                            ServerPlayer player = ctx.getSource().getPlayerOrException();
                            // The delta may be negative down to -MAX_RADIATION, so this subcommand
                            // can also lower radiation. The value reported is the one returned by
                            // add.
                            int value = RadiationManager.add(player, IntegerArgumentType.getInteger(ctx, "value"));
                            ctx.getSource().sendSuccess(() -> Component.literal(
                                "[Wasteland] radiation=" + value + "/100"), false);
                            return value;
                        })))));
    }

    /**
     * Shared by the megacity and settlement branches; the flag picks which kind of node to search
     * for. It needs no player, since it uses the source's level and position.
     */
    private static int locateInfrastructure(CommandSourceStack source, boolean megacity) {
        // containing floors each coordinate, so a source at (-0.5, 64.2, 3.9) searches from block
        // (-1, 64, 3).
        BlockPos origin = BlockPos.containing(source.getPosition());
        InfrastructureFeature.LocatedSettlement result =
            InfrastructureFeature.locateNearest(source.getLevel(), origin, megacity);
        // A null result means no matching node was found, and the command then reports failure
        // with 0.
        if (result == null) {
            source.sendFailure(Component.literal("No matching Wasteland infrastructure node was found."));
            return 0;
        }
        // The reply lists the node's type, name, faction, position and terrain range, so an
        // operator can travel there or compare nodes.
        source.sendSuccess(() -> Component.literal("[Wasteland] " + result.type()
            + " name=" + result.name()
            + " faction=" + result.faction()
            + " pos=" + result.pos().toShortString()
            + " naturalRange=" + result.terrainRange()), false);
        return 1;
    }
}
