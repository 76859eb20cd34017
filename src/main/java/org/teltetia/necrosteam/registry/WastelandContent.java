/*
 * Declares the wastelands namespace's blocks, items and creative tab as deferred registry entries
 * held in static fields, so each entry resolves only once the game fires its registry events.
 * Block items are built from their block holders, and the tab reads item holders through get()
 * inside its icon and display callbacks. None of these entries reach the game until register hands
 * all three registers to the mod event bus.
 */
package org.teltetia.necrosteam.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.teltetia.necrosteam.content.GeigerCounterItem;
import org.teltetia.necrosteam.content.PurifiedWaterItem;
import org.teltetia.necrosteam.content.RadAwayItem;
import org.teltetia.necrosteam.content.RadioactiveWasteBlock;

public final class WastelandContent {
    /**
     * All three registers share the wastelands namespace, so each name below becomes an id under
     * that namespace.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("wastelands");
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("wastelands");
    public static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "wastelands");

    /**
     * Strength takes hardness then blast resistance, and requiresCorrectToolForDrops means
     * breaking it without a suitable tool yields no drop.
     */
    public static final DeferredBlock<Block> SCRAP_PILE = BLOCKS.registerSimpleBlock("scrap_pile", BlockBehaviour.Properties.of()
            .mapColor(MapColor.METAL)
            .strength(1.5F, 4.0F)
            .sound(SoundType.METAL)
            .requiresCorrectToolForDrops());

    /**
     * registerSimpleBlockItem reuses the block holder's name, so this field must come after
     * SCRAP_PILE or it would read a null holder during static initialisation.
     */
    public static final DeferredItem<BlockItem> SCRAP_PILE_ITEM = ITEMS.registerSimpleBlockItem(SCRAP_PILE);

    /**
     * The block is built by the RadioactiveWasteBlock constructor, and the constant light level
     * gives every state of it a light level of 4.
     */
    public static final DeferredBlock<RadioactiveWasteBlock> RADIOACTIVE_WASTE = BLOCKS.registerBlock("radioactive_waste",
            RadioactiveWasteBlock::new,
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_GREEN)
                    .strength(2.5F, 6.0F)
                    .sound(SoundType.SLIME_BLOCK)
                    .lightLevel(state -> 4)
                    .requiresCorrectToolForDrops());

    /**
     * Declared after RADIOACTIVE_WASTE for the same static-initialisation reason as
     * SCRAP_PILE_ITEM.
     */
    public static final DeferredItem<BlockItem> RADIOACTIVE_WASTE_ITEM = ITEMS.registerSimpleBlockItem(RADIOACTIVE_WASTE);

    public static final DeferredItem<Item> SCRAP_METAL = ITEMS.registerSimpleItem("scrap_metal",
            new Item.Properties());
    public static final DeferredItem<Item> FILTER_CANISTER = ITEMS.registerSimpleItem("filter_canister",
            new Item.Properties().stacksTo(16));
    public static final DeferredItem<GeigerCounterItem> GEIGER_COUNTER = ITEMS.registerItem("geiger_counter",
            GeigerCounterItem::new,
            new Item.Properties().stacksTo(1).durability(256));
    public static final DeferredItem<RadAwayItem> RAD_AWAY = ITEMS.registerItem("rad_away",
            RadAwayItem::new,
            new Item.Properties().stacksTo(16));
    /**
     * alwaysEdible lets it be consumed even at full hunger, and saturation is nutrition × modifier
     * × 2, here 2 × 0.2 × 2 = 0.8.
     */
    public static final DeferredItem<PurifiedWaterItem> PURIFIED_WATER = ITEMS.registerItem("purified_water",
            PurifiedWaterItem::new,
            new Item.Properties()
                    .stacksTo(16)
                    .food(new FoodProperties.Builder()
                            .nutrition(2)
                            .saturationModifier(0.2F)
                            .alwaysEdible()
                            .build()));
    /**
     * Without alwaysEdible this can only be eaten while hungry, and it grants 7 × 0.8 × 2 = 11.2
     * saturation.
     */
    public static final DeferredItem<Item> CANNED_FOOD = ITEMS.registerSimpleItem("canned_food",
            new Item.Properties()
                    .stacksTo(16)
                    .food(new FoodProperties.Builder()
                            .nutrition(7)
                            .saturationModifier(0.8F)
                            .build()));

    /**
     * The icon and contents are supplied through lambdas, so the item holders are resolved only
     * when the tab needs them, not while it is registered; withTabsBefore puts the tab after the
     * vanilla ingredients tab.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> MAIN_TAB = TABS.register("main", () ->
            CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.wastelands.main"))
                    .withTabsBefore(CreativeModeTabs.INGREDIENTS)
                    .icon(() -> GEIGER_COUNTER.get().getDefaultInstance())
                    .displayItems((parameters, output) -> {
                        // Items appear in the tab in this order, and an item is listed only if it
                        // is accepted here.
                        output.accept(GEIGER_COUNTER.get());
                        output.accept(RAD_AWAY.get());
                        output.accept(PURIFIED_WATER.get());
                        output.accept(CANNED_FOOD.get());
                        output.accept(FILTER_CANISTER.get());
                        output.accept(SCRAP_METAL.get());
                        output.accept(SCRAP_PILE_ITEM.get());
                        output.accept(RADIOACTIVE_WASTE_ITEM.get());
                    })
                    .build());

    private WastelandContent() {
    }

    /**
     * Must be called during mod construction, before the registry events fire, or none of the
     * entries above are added.
     */
    public static void register(IEventBus modBus) {
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        TABS.register(modBus);
    }
}
