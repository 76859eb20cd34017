/*
 * Keeps a per-player radiation level in a data attachment, held between 0 and MAX_RADIATION. tick
 * does nothing unless tickCount is a multiple of 20. Inside the wasteland it adds exposure from
 * open sky, biome and nearby waste, halved by full leather armour, and takes one point off under
 * cover; outside it only takes points off. It then applies graded status effects and, every 100
 * ticks, shows an action-bar message. environmentalRisk gives a similar score from the same inputs
 * without changing the stored value.
 */
package org.teltetia.necrosteam.radiation;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.Items;

import org.teltetia.necrosteam.config.WastelandConfig;
import org.teltetia.necrosteam.registry.WastelandContent;
import org.teltetia.necrosteam.world.WastelandKeys;
import org.teltetia.necrosteam.world.WastelandWorlds;

public final class RadiationManager {
    public static final int MAX_RADIATION = 100;

    private RadiationManager() {
    }

    public static int get(ServerPlayer player) {
        // Clamping on read keeps an out-of-range stored value from reaching callers.
        return Mth.clamp(player.getData(WastelandAttachments.RADIATION), 0, MAX_RADIATION);
    }

    public static int set(ServerPlayer player, int value) {
        int clamped = Mth.clamp(value, 0, MAX_RADIATION);
        player.setData(WastelandAttachments.RADIATION, clamped);
        return clamped;
    }

    /**
     * A negative amount lowers the level; the total is clamped, so 95 + 10 stores 100.
     */
    public static int add(ServerPlayer player, int amount) {
        return set(player, get(player) + amount);
    }

    public static int remove(ServerPlayer player, int amount) {
        // Negative amounts are treated as zero, so remove(player, -5) leaves the level unchanged.
        return set(player, get(player) - Math.max(0, amount));
    }

    public static void tick(ServerPlayer player) {
        if (!WastelandConfig.RADIATION_ENABLED.get() || player.isCreative() || player.isSpectator() || player.tickCount % 20 != 0) {
            return;
        }

        ServerLevel level = player.serverLevel();
        BlockPos pos = player.blockPosition();
        int before = get(player);
        int exposure = 0;

        if (WastelandWorlds.isWasteland(level, pos)) {
            // This check and the decay check below share tickCount with the 20-tick gate above, so
            // each one fires only on multiples of both numbers; an interval of 30 fires every 60
            // ticks.
            if (player.tickCount % WastelandConfig.RADIATION_EXPOSURE_INTERVAL.get() == 0) {
                if (level.canSeeSky(pos.above())) {
                    // Example: open sky in a city biome gives 2, plus a waste exposure of 3 makes
                    // 5, and full leather halves that to 2 by integer division.
                    exposure += level.getBiome(pos).is(WastelandKeys.CITY) ? 2 : 1;
                    if (level.getBiome(pos).is(WastelandKeys.APOCALYPSE)) {
                        exposure++;
                    }
                }
                exposure += nearbyWaste(level, pos) ? WastelandConfig.WASTE_EXPOSURE.get() : 0;
                if (hasLeatherProtection(player)) {
                    exposure /= 2;
                }
                if (exposure > 0) {
                    add(player, exposure);
                }
            }
            // Inside the wasteland, decay happens only under cover; out in the open the level
            // never drops.
            if (!level.canSeeSky(pos.above()) && player.tickCount % WastelandConfig.RADIATION_DECAY_INTERVAL.get() == 0) {
                remove(player, 1);
            }
        } else if (player.tickCount % WastelandConfig.RADIATION_DECAY_INTERVAL.get() == 0) {
            remove(player, 1);
        }

        int radiation = get(player);
        applySymptoms(player, radiation);
        // Colour goes yellow from 25, gold from 50 and red from 75. Below 25, a message shows only
        // if the level changed during this same 20-tick pass, and that pass falls on a multiple of
        // 100.
        if (radiation >= 25 && player.tickCount % 100 == 0) {
            ChatFormatting color = radiation >= 75 ? ChatFormatting.RED : radiation >= 50 ? ChatFormatting.GOLD : ChatFormatting.YELLOW;
            player.displayClientMessage(Component.translatable("message.wastelands.radiation_warning", radiation).withStyle(color), true);
        } else if (radiation != before && player.tickCount % 100 == 0) {
            player.displayClientMessage(Component.translatable("message.wastelands.radiation_level", radiation), true);
        }
    }

    public static int environmentalRisk(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        BlockPos pos = player.blockPosition();
        if (!WastelandWorlds.isWasteland(level, pos)) {
            return 0;
        }
        // Unlike tick, the biome point here is added even when the sky is blocked.
        int risk = level.canSeeSky(pos.above()) ? 1 : 0;
        if (level.getBiome(pos).is(WastelandKeys.CITY) || level.getBiome(pos).is(WastelandKeys.APOCALYPSE)) {
            risk++;
        }
        if (nearbyWaste(level, pos)) {
            risk += WastelandConfig.WASTE_EXPOSURE.get();
        }
        if (hasLeatherProtection(player)) {
            risk /= 2;
        }
        return risk;
    }

    /**
     * Effects add up as the level rises. They are reapplied every 20 ticks and last 60 ticks
     * (poison 40), so they stay on without a gap; ambient is on and particles are hidden.
     */
    private static void applySymptoms(ServerPlayer player, int radiation) {
        if (radiation >= 25) {
            player.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 60, 0, true, false));
        }
        if (radiation >= 50) {
            player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 60, 0, true, false));
        }
        if (radiation >= 70) {
            player.addEffect(new MobEffectInstance(MobEffects.HUNGER, 60, 0, true, false));
        }
        if (radiation >= 90) {
            player.addEffect(new MobEffectInstance(MobEffects.POISON, 40, 0, true, false));
        }
    }

    /**
     * Scans a 9 by 5 by 9 box (405 blocks) around the player and returns as soon as it finds one
     * waste block.
     */
    private static boolean nearbyWaste(ServerLevel level, BlockPos center) {
        int radius = 4;
        for (int x = -radius; x <= radius; x++) {
            for (int y = -2; y <= 2; y++) {
                for (int z = -radius; z <= radius; z++) {
                    if (level.getBlockState(center.offset(x, y, z)).is(WastelandContent.RADIOACTIVE_WASTE.get())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private static boolean hasLeatherProtection(ServerPlayer player) {
        // Armour slots run from 0 for boots to 3 for the helmet, and all four pieces must be
        // leather.
        return player.getInventory().getArmor(3).is(Items.LEATHER_HELMET)
                && player.getInventory().getArmor(2).is(Items.LEATHER_CHESTPLATE)
                && player.getInventory().getArmor(1).is(Items.LEATHER_LEGGINGS)
                && player.getInventory().getArmor(0).is(Items.LEATHER_BOOTS);
    }
}
