/*
 * Handles right-clicks with the Geiger counter; only the server does the work, and the client
 * simply returns the sided result. The server reads the player's radiation burden and the
 * environmental risk from RadiationManager and shows both in the action bar, coloured by the
 * burden. It then plays a click whose pitch rises with risk, takes one point of durability and
 * starts a short cooldown.
 */
package org.teltetia.necrosteam.content;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.teltetia.necrosteam.radiation.RadiationManager;

/**
 * Reports the player's current radiation burden and the local environmental risk.
 */
public final class GeigerCounterItem extends Item {

    public GeigerCounterItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (player instanceof ServerPlayer serverPlayer) {
            int radiation = RadiationManager.get(serverPlayer);
            int risk = RadiationManager.environmentalRisk(serverPlayer);
            // A burden of 75 or more shows red, 40 to 74 shows gold, and anything lower shows
            // green, so 50 gives gold.
            ChatFormatting color = radiation >= 75 ? ChatFormatting.RED
                : radiation >= 40 ? ChatFormatting.GOLD : ChatFormatting.GREEN;
            serverPlayer.displayClientMessage(Component.translatable(
                "message.wastelands.geiger", radiation, risk).withStyle(color), true);
            // With a null player the sound also reaches the user. Pitch is 1.2 plus 0.08 per risk
            // point, so a risk of 5 gives 1.6.
            level.playSound(null, player.blockPosition(), SoundEvents.NOTE_BLOCK_HAT.value(),
                SoundSource.PLAYERS, 0.7F, 1.2F + risk * 0.08F);
            stack.hurtAndBreak(1, serverPlayer, serverPlayer.getEquipmentSlotForItem(stack));
            // A ten-tick cooldown keeps repeated clicks from spamming readings and wearing the
            // item down.
            player.getCooldowns().addCooldown(this, 10);
        }
        // The client gets a success that swings the arm, while the server returns its own sided
        // result for the same stack.
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }
}
