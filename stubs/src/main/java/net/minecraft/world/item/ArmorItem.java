// Stand-in for Minecraft 1.21.1: ArmorItem, worn in one armour slot; using it puts it on.
package net.minecraft.world.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ArmorItem extends Item {
    private final EquipmentSlot slot;

    public ArmorItem(EquipmentSlot slot, Properties properties) {
        super(properties);
        this.slot = slot;
    }

    public EquipmentSlot getEquipmentSlot() {
        return slot;
    }

    /** Swaps the held piece with whatever is worn in its slot. */
    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack held = player.getItemInHand(hand);
        ItemStack worn = player.getInventory().getArmor(slot.getIndex());
        player.getInventory().setArmor(slot.getIndex(), held);
        return InteractionResultHolder.sidedSuccess(worn, level.isClientSide());
    }
}
