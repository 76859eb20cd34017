// Stand-in for Minecraft 1.21.1: Items, the vanilla items the mod names.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.food.FoodProperties;

public final class Items {
    public static final Item AIR = register("air", new Item(new Item.Properties()));
    public static final Item BAKED_POTATO = register("baked_potato", new Item(new Item.Properties().food(food(5, 0.6F))));
    public static final Item BEETROOT = register("beetroot", new Item(new Item.Properties().food(food(1, 0.6F))));
    public static final Item BREAD = register("bread", new Item(new Item.Properties().food(food(5, 0.6F))));
    public static final Item CARROT = register("carrot", new Item(new Item.Properties().food(food(3, 0.6F))));
    public static final Item COBBLESTONE = register("cobblestone", new Item(new Item.Properties()));
    public static final Item COOKED_BEEF = register("cooked_beef", new Item(new Item.Properties().food(food(8, 0.8F))));
    public static final Item POTATO = register("potato", new Item(new Item.Properties().food(food(1, 0.3F))));
    public static final Item WHEAT = register("wheat", new Item(new Item.Properties()));
    public static final Item WHEAT_SEEDS = register("wheat_seeds", new Item(new Item.Properties()));
    /**
     * All four leather pieces get durability 80 here, while in Minecraft only the chestplate has
     * 80: boots have 65, leggings 75 and the helmet 55.
     */
    public static final Item LEATHER_BOOTS = register("leather_boots", new ArmorItem(EquipmentSlot.FEET, new Item.Properties().durability(80)));
    public static final Item LEATHER_LEGGINGS = register("leather_leggings", new ArmorItem(EquipmentSlot.LEGS, new Item.Properties().durability(80)));
    public static final Item LEATHER_CHESTPLATE = register("leather_chestplate", new ArmorItem(EquipmentSlot.CHEST, new Item.Properties().durability(80)));
    public static final Item LEATHER_HELMET = register("leather_helmet", new ArmorItem(EquipmentSlot.HEAD, new Item.Properties().durability(80)));

    private Items() {
    }

    private static Item register(String id, Item item) {
        BuiltInRegistries.ITEM.register(ResourceLocation.withDefaultNamespace(id), item);
        return item;
    }

    private static FoodProperties food(int nutrition, float saturationModifier) {
        return new FoodProperties.Builder().nutrition(nutrition).saturationModifier(saturationModifier).build();
    }
}
