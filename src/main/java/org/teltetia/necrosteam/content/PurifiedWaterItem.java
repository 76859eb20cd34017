package org.teltetia.necrosteam.content;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;

/**
 * Clean water that is drunk rather than eaten. Its food properties come from WastelandContent.
 */
public final class PurifiedWaterItem extends Item {

    public PurifiedWaterItem(Properties properties) {
        super(properties);
    }

    @Override
    public UseAnim getUseAnimation(ItemStack stack) {
        return UseAnim.DRINK;
    }
}
