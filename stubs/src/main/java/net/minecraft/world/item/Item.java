// Stand-in for Minecraft 1.21.1: Item, with its stack size, durability and food.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

public class Item implements ItemLike {
    static final Map<Block, Item> BY_BLOCK = new HashMap<>();

    private final int maxStackSize;
    private final int maxDamage;
    private final FoodProperties food;

    public Item(Properties properties) {
        this.maxStackSize = properties.maxStackSize;
        this.maxDamage = properties.maxDamage;
        this.food = properties.food;
    }

    public static Item byBlock(Block block) {
        return BY_BLOCK.getOrDefault(block, Items.AIR);
    }

    /** Food is started eating (finished by the host) when the player can eat it; other items do nothing. */
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (food != null && player.canEat(food.canAlwaysEat())) {
            player.startUsingItem(hand);
            return InteractionResultHolder.consume(stack);
        }
        return food != null ? InteractionResultHolder.fail(stack) : InteractionResultHolder.pass(stack);
    }

    /** Eating ends: the food is taken and one item is used up. */
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        // Only players eat here, and one item is taken even from a creative player, unlike
        // Minecraft, where any living entity can eat and a player with infinite materials keeps
        // the item.
        if (food != null && entity instanceof Player player) {
            player.getFoodData().eat(food);
            stack.shrink(1);
        }
        return stack;
    }

    public UseAnim getUseAnimation(ItemStack stack) {
        return food != null ? UseAnim.EAT : UseAnim.NONE;
    }

    public int getDefaultMaxStackSize() {
        return maxStackSize;
    }

    public int getMaxDamage() {
        return maxDamage;
    }

    public ItemStack getDefaultInstance() {
        return new ItemStack(this, 1);
    }

    public String getDescriptionId() {
        var id = BuiltInRegistries.ITEM.getKey(this);
        return "item." + id.getNamespace() + "." + id.getPath().replace('/', '.');
    }

    @Override
    public Item asItem() {
        return this;
    }

    @Override
    public String toString() {
        return String.valueOf(BuiltInRegistries.ITEM.getKey(this));
    }

    public static class Properties {
        int maxStackSize = 64;
        int maxDamage;
        FoodProperties food;

        public Properties stacksTo(int size) {
            this.maxStackSize = size;
            return this;
        }

        /** A damageable item never stacks. */
        public Properties durability(int damage) {
            this.maxDamage = damage;
            this.maxStackSize = 1;
            return this;
        }

        public Properties food(FoodProperties food) {
            this.food = food;
            return this;
        }
    }
}
