// Stand-in for Minecraft 1.21.1: Player, with inventory, hunger, item cooldowns and item use.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * tick() adds only cooldown ticking, so food never ticks and hunger neither heals nor starves.
 * startUsingItem() records the stack and hand with no use duration, so a use never ends on its own
 * and lasts until stopUsingItem().
 */
public abstract class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory();
    private final FoodData foodData = new FoodData();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    private ItemStack useItem = ItemStack.EMPTY;
    private InteractionHand usedHand = InteractionHand.MAIN_HAND;

    protected Player(Level level, GameProfile gameProfile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = gameProfile;
        setUUID(gameProfile.getId());
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public FoodData getFoodData() {
        return foodData;
    }

    public ItemCooldowns getCooldowns() {
        return cooldowns;
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.getSelected() : inventory.offhand;
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) {
            inventory.setItem(inventory.selected, stack);
        } else {
            inventory.offhand = stack;
        }
    }

    public abstract void displayClientMessage(Component message, boolean actionBar);

    public abstract boolean isCreative();

    public abstract boolean isSpectator();

    public boolean canEat(boolean canAlwaysEat) {
        return isCreative() || canAlwaysEat || foodData.needsFood();
    }

    public void startUsingItem(InteractionHand hand) {
        this.useItem = getItemInHand(hand);
        this.usedHand = hand;
    }

    public boolean isUsingItem() {
        return !useItem.isEmpty();
    }

    public ItemStack getUseItem() {
        return useItem;
    }

    public InteractionHand getUsedItemHand() {
        return usedHand;
    }

    public void stopUsingItem() {
        useItem = ItemStack.EMPTY;
    }

    @Override
    public void tick() {
        super.tick();
        cooldowns.tick();
    }

    /** Hunger makes the player tired: 0.005 exhaustion a tick per level. */
    @Override
    protected void applyEffectTick(MobEffectInstance effect) {
        if (effect.getEffect() == MobEffects.HUNGER) {
            foodData.addExhaustion(0.005F * (effect.getAmplifier() + 1));
        }
    }
}
