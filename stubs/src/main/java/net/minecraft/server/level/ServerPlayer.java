// Stand-in for Minecraft 1.21.1: ServerPlayer, the logged-in player; what it is sent goes to the server's console.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;

/**
 * Keeps the player's game mode, respawn point and position, and reports messages, sounds and
 * effects through the server's send method instead of sending packets to a client.
 */
public class ServerPlayer extends Player {
    private final MinecraftServer server;
    private GameType gameMode = GameType.SURVIVAL;
    private BlockPos respawnPosition;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    public MinecraftServer getServer() {
        return server;
    }

    public void teleportTo(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        if (level != serverLevel()) {
            serverLevel().removePlayer(this);
            level.addFreshEntity(this);
        }
        moveTo(x, y, z, yRot, xRot);
        server.updateLoadedChunks();
    }

    public void setRespawnPosition(ResourceKey<Level> dimension, BlockPos pos, float angle, boolean forced, boolean sendMessage) {
        // Only the position is kept; the dimension, angle, forced and message arguments are
        // ignored, unlike Minecraft.
        this.respawnPosition = pos;
    }

    public BlockPos getRespawnPosition() {
        return respawnPosition;
    }

    public GameType gameMode() {
        return gameMode;
    }

    public void setGameMode(GameType gameMode) {
        this.gameMode = gameMode;
    }

    @Override
    public boolean isCreative() {
        return gameMode == GameType.CREATIVE;
    }

    @Override
    public boolean isSpectator() {
        return gameMode == GameType.SPECTATOR;
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        server.send(actionBar ? "action bar" : "chat", message);
    }

    public void sendSystemMessage(Component message) {
        displayClientMessage(message, false);
    }

    public void hearSound(SoundEvent sound, float volume, float pitch) {
        server.send("sound", Component.literal(String.format(java.util.Locale.ROOT, "%s volume %.2f pitch %.2f",
                sound.location(), volume, pitch)));
    }

    @Override
    protected void onEffectAdded(MobEffectInstance effect) {
        server.send("effect", Component.literal("+" + effect));
    }

    /** What is kept of the player between starts: position, game mode, respawn point and attachments. */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putDouble("X", getX());
        tag.putDouble("Y", getY());
        tag.putDouble("Z", getZ());
        tag.putString("GameMode", gameMode.name());
        if (respawnPosition != null) {
            tag.putLong("Respawn", respawnPosition.asLong());
        }
        tag.put("neoforge:attachments", saveAttachments());
        return tag;
    }

    public void load(CompoundTag tag) {
        // Rotation is reset to zero on load.
        moveTo(tag.getDouble("X"), tag.getDouble("Y"), tag.getDouble("Z"), 0.0F, 0.0F);
        gameMode = GameType.valueOf(tag.getString("GameMode"));
        respawnPosition = tag.contains("Respawn") ? BlockPos.of(tag.getLong("Respawn")) : null;
        loadAttachments(tag.getCompound("neoforge:attachments"));
    }
}
