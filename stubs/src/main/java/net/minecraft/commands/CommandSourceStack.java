// Stand-in for Minecraft 1.21.1: CommandSourceStack, who runs a command, where, and with what permission.
package net.minecraft.commands;

import java.util.function.Supplier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final Entity entity;
    private final Vec3 position;
    private final ServerLevel level;
    private final int permissionLevel;

    public CommandSourceStack(MinecraftServer server, Entity entity, Vec3 position, ServerLevel level, int permissionLevel) {
        this.server = server;
        this.entity = entity;
        this.position = position;
        this.level = level;
        this.permissionLevel = permissionLevel;
    }

    public Entity getEntity() {
        return entity;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer player) {
            return player;
        }
        throw new CommandSyntaxException("A player is required to run this command here");
    }

    public Vec3 getPosition() {
        return position;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }

    /**
     * allowLogging is ignored; Minecraft can also broadcast a logged message to operators.
     */
    public void sendSuccess(Supplier<Component> message, boolean allowLogging) {
        send(message.get());
    }

    public void sendFailure(Component message) {
        // Only the plain text survives, so the message's own styles are lost; Minecraft keeps them
        // under the red.
        send(Component.literal(message.getString()).withStyle(ChatFormatting.RED));
    }

    private void send(Component message) {
        if (entity instanceof ServerPlayer player) {
            player.sendSystemMessage(message);
        } else {
            server.send("console", message);
        }
    }
}
