package org.teltetia.necrosteam.content;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.teltetia.necrosteam.radiation.RadiationManager;

/**
 * One dose flushes part of the player's radiation burden and is used up.
 */
public final class RadAwayItem extends Item {
    /**
     * Radiation removed per dose, a third of the 0 to 100 scale.
     */
    private static final int DOSE = 35;

    public RadAwayItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Radiation changes only on the server. The client just returns success so the use
        // animation plays.
        if (player instanceof ServerPlayer serverPlayer) {
            int radiation = RadiationManager.remove(serverPlayer, DOSE);
            serverPlayer.displayClientMessage(Component.translatable("message.wastelands.radiation_level", radiation), true);
            stack.shrink(1);
        }
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }
}
