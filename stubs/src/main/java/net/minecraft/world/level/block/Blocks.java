// Stand-in for Minecraft 1.21.1: Blocks, the vanilla blocks the mod places or tests (and the terrain's own).
package net.minecraft.world.level.block;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;

public final class Blocks {
    public static final Block AIR = register("air", new Block(Properties.of().air()));
    public static final Block ANVIL = register("anvil", new Block(Properties.of().forceSolidOff()));
    public static final Block BARREL = register("barrel", new BarrelBlock(Properties.of().withBlockEntity()));
    public static final Block BEACON = register("beacon", new Block(Properties.of().withBlockEntity()));
    public static final Block BEDROCK = register("bedrock", new Block(Properties.of()));
    public static final Block BLACK_CONCRETE = register("black_concrete", new Block(Properties.of()));
    public static final Block BLAST_FURNACE = register("blast_furnace", new Block(Properties.of().withBlockEntity()));
    public static final Block BLUE_CONCRETE = register("blue_concrete", new Block(Properties.of()));
    public static final Block BLUE_WOOL = register("blue_wool", new Block(Properties.of()));
    public static final Block BOOKSHELF = register("bookshelf", new Block(Properties.of()));
    public static final Block BREWING_STAND = register("brewing_stand", new Block(Properties.of().forceSolidOff().withBlockEntity()));
    public static final Block BRICKS = register("bricks", new Block(Properties.of()));
    public static final Block BROWN_WOOL = register("brown_wool", new Block(Properties.of()));
    public static final Block CAMPFIRE = register("campfire", new Block(Properties.of().forceSolidOff().withBlockEntity()));
    public static final Block CARROTS = register("carrots", new CropBlock(Properties.of().noCollission().randomTicks()));
    public static final Block CARTOGRAPHY_TABLE = register("cartography_table", new Block(Properties.of()));
    public static final Block CAULDRON = register("cauldron", new Block(Properties.of().forceSolidOff()));
    public static final Block CHAIN = register("chain", new Block(Properties.of().forceSolidOff()));
    public static final Block CHEST = register("chest", new ChestBlock(Properties.of().forceSolidOff().withBlockEntity()));
    public static final Block CLAY = register("clay", new Block(Properties.of()));
    public static final Block COARSE_DIRT = register("coarse_dirt", new Block(Properties.of()));
    public static final Block COBBLESTONE = register("cobblestone", new Block(Properties.of()));
    public static final Block COBBLESTONE_WALL = register("cobblestone_wall", new Block(Properties.of().forceSolidOff()));
    public static final Block COBWEB = register("cobweb", new Block(Properties.of().noCollission()));
    public static final Block COMPOSTER = register("composter", new Block(Properties.of().forceSolidOff()));
    public static final Block COPPER_BLOCK = register("copper_block", new Block(Properties.of()));
    public static final Block CRACKED_STONE_BRICKS = register("cracked_stone_bricks", new Block(Properties.of()));
    public static final Block CRAFTING_TABLE = register("crafting_table", new Block(Properties.of()));
    public static final Block CUT_COPPER = register("cut_copper", new Block(Properties.of()));
    public static final Block CUT_SANDSTONE = register("cut_sandstone", new Block(Properties.of()));
    public static final Block DARK_OAK_FENCE = register("dark_oak_fence", new Block(Properties.of().forceSolidOff()));
    public static final Block DARK_OAK_PLANKS = register("dark_oak_planks", new Block(Properties.of()));
    public static final Block DEAD_BUSH = register("dead_bush", new Block(Properties.of().noCollission().replaceable()));
    public static final Block DEEPSLATE_BRICKS = register("deepslate_bricks", new Block(Properties.of()));
    public static final Block DEEPSLATE_BRICK_WALL = register("deepslate_brick_wall", new Block(Properties.of().forceSolidOff()));
    public static final Block DEEPSLATE_TILES = register("deepslate_tiles", new Block(Properties.of()));
    public static final Block DIRT = register("dirt", new Block(Properties.of()));
    public static final Block EMERALD_BLOCK = register("emerald_block", new Block(Properties.of()));
    public static final Block FARMLAND = register("farmland", new Block(Properties.of().forceSolidOff()));
    public static final Block FLOWERING_AZALEA = register("flowering_azalea", new Block(Properties.of().forceSolidOff()));
    public static final Block FLOWER_POT = register("flower_pot", new Block(Properties.of().forceSolidOff()));
    public static final Block FURNACE = register("furnace", new Block(Properties.of().withBlockEntity()));
    public static final Block GLASS = register("glass", new Block(Properties.of()));
    public static final Block GRASS_BLOCK = register("grass_block", new Block(Properties.of()));
    public static final Block GRAVEL = register("gravel", new Block(Properties.of()));
    public static final Block GRAY_CONCRETE = register("gray_concrete", new Block(Properties.of()));
    public static final Block GRAY_STAINED_GLASS = register("gray_stained_glass", new Block(Properties.of()));
    public static final Block GRAY_STAINED_GLASS_PANE = register("gray_stained_glass_pane", new Block(Properties.of().forceSolidOff()));
    public static final Block GRAY_WOOL = register("gray_wool", new Block(Properties.of()));
    public static final Block GREEN_CONCRETE = register("green_concrete", new Block(Properties.of()));
    public static final Block GREEN_WOOL = register("green_wool", new Block(Properties.of()));
    public static final Block HAY_BLOCK = register("hay_block", new Block(Properties.of()));
    public static final Block IRON_BARS = register("iron_bars", new Block(Properties.of().forceSolidOff()));
    public static final Block IRON_BLOCK = register("iron_block", new Block(Properties.of()));
    public static final Block IRON_DOOR = register("iron_door", new DoorBlock(Properties.of().forceSolidOff()));
    public static final Block IRON_TRAPDOOR = register("iron_trapdoor", new TrapDoorBlock(Properties.of().forceSolidOff()));
    public static final Block LADDER = register("ladder", new LadderBlock(Properties.of().forceSolidOff()));
    public static final Block LANTERN = register("lantern", new Block(Properties.of().forceSolidOff()));
    public static final Block LECTERN = register("lectern", new Block(Properties.of().forceSolidOff().withBlockEntity()));
    public static final Block LIGHTNING_ROD = register("lightning_rod", new Block(Properties.of().forceSolidOff()));
    public static final Block LIGHT_GRAY_CONCRETE = register("light_gray_concrete", new Block(Properties.of()));
    public static final Block MOSSY_COBBLESTONE = register("mossy_cobblestone", new Block(Properties.of()));
    public static final Block MOSSY_COBBLESTONE_WALL = register("mossy_cobblestone_wall", new Block(Properties.of().forceSolidOff()));
    public static final Block MOSSY_STONE_BRICKS = register("mossy_stone_bricks", new Block(Properties.of()));
    public static final Block MOSS_BLOCK = register("moss_block", new Block(Properties.of()));
    public static final Block MUD = register("mud", new Block(Properties.of()));
    public static final Block MUD_BRICKS = register("mud_bricks", new Block(Properties.of()));
    public static final Block OAK_FENCE = register("oak_fence", new Block(Properties.of().forceSolidOff()));
    /**
     * A plain block here, without the distance and persistent states or the random ticks by which
     * Minecraft's leaves decay.
     */
    public static final Block OAK_LEAVES = register("oak_leaves", new Block(Properties.of()));
    public static final Block OAK_LOG = register("oak_log", new RotatedPillarBlock(Properties.of()));
    public static final Block OAK_SIGN = register("oak_sign", new StandingSignBlock(Properties.of().noCollission().withBlockEntity()));
    public static final Block ORANGE_CONCRETE = register("orange_concrete", new Block(Properties.of()));
    public static final Block ORANGE_TERRACOTTA = register("orange_terracotta", new Block(Properties.of()));
    public static final Block ORANGE_WOOL = register("orange_wool", new Block(Properties.of()));
    public static final Block OXIDIZED_COPPER = register("oxidized_copper", new Block(Properties.of()));
    public static final Block PACKED_MUD = register("packed_mud", new Block(Properties.of()));
    public static final Block POLISHED_ANDESITE = register("polished_andesite", new Block(Properties.of()));
    public static final Block POLISHED_BLACKSTONE = register("polished_blackstone", new Block(Properties.of()));
    public static final Block POLISHED_DEEPSLATE = register("polished_deepslate", new Block(Properties.of()));
    public static final Block QUARTZ_BRICKS = register("quartz_bricks", new Block(Properties.of()));
    /**
     * A plain block with no lit state that ignores signals, unlike Minecraft's lamp, which has a
     * LIT property and turns on when powered.
     */
    public static final Block REDSTONE_LAMP = register("redstone_lamp", new Block(Properties.of()));
    public static final Block RED_BED = register("red_bed", new BedBlock(Properties.of().forceSolidOff().withBlockEntity()));
    public static final Block RED_CONCRETE = register("red_concrete", new Block(Properties.of()));
    public static final Block RED_WOOL = register("red_wool", new Block(Properties.of()));
    public static final Block REINFORCED_DEEPSLATE = register("reinforced_deepslate", new Block(Properties.of()));
    public static final Block SAND = register("sand", new Block(Properties.of()));
    public static final Block SEA_LANTERN = register("sea_lantern", new Block(Properties.of()));
    public static final Block SHORT_GRASS = register("short_grass", new Block(Properties.of().noCollission().replaceable()));
    public static final Block SMITHING_TABLE = register("smithing_table", new Block(Properties.of()));
    public static final Block SMOKER = register("smoker", new Block(Properties.of().withBlockEntity()));
    public static final Block SMOOTH_SANDSTONE = register("smooth_sandstone", new Block(Properties.of()));
    public static final Block SMOOTH_STONE = register("smooth_stone", new Block(Properties.of()));
    public static final Block SNOW = register("snow", new Block(Properties.of().noCollission().replaceable()));
    public static final Block SNOW_BLOCK = register("snow_block", new Block(Properties.of()));
    public static final Block SOUL_CAMPFIRE = register("soul_campfire", new Block(Properties.of().forceSolidOff().withBlockEntity()));
    public static final Block SPRUCE_FENCE = register("spruce_fence", new Block(Properties.of().forceSolidOff()));
    public static final Block SPRUCE_PLANKS = register("spruce_planks", new Block(Properties.of()));
    public static final Block STONE = register("stone", new Block(Properties.of()));
    public static final Block STONE_BRICKS = register("stone_bricks", new Block(Properties.of()));
    public static final Block STONE_BRICK_WALL = register("stone_brick_wall", new Block(Properties.of().forceSolidOff()));
    public static final Block STONE_BUTTON = register("stone_button", new ButtonBlock(20, Properties.of().noCollission()));
    public static final Block STRIPPED_ACACIA_LOG = register("stripped_acacia_log", new RotatedPillarBlock(Properties.of()));
    public static final Block STRIPPED_DARK_OAK_LOG = register("stripped_dark_oak_log", new RotatedPillarBlock(Properties.of()));
    public static final Block STRIPPED_OAK_LOG = register("stripped_oak_log", new RotatedPillarBlock(Properties.of()));
    public static final Block STRIPPED_SPRUCE_LOG = register("stripped_spruce_log", new RotatedPillarBlock(Properties.of()));
    /**
     * Has no random ticks here, though Minecraft's sugar cane has them and grows by them.
     */
    public static final Block SUGAR_CANE = register("sugar_cane", new Block(Properties.of().noCollission()));
    public static final Block TALL_GRASS = register("tall_grass", new Block(Properties.of().noCollission().replaceable()));
    public static final Block TUFF_BRICKS = register("tuff_bricks", new Block(Properties.of()));
    public static final Block WATER = register("water", new Block(Properties.of().liquid()));
    public static final Block WEATHERED_COPPER = register("weathered_copper", new Block(Properties.of()));
    public static final Block WHEAT = register("wheat", new CropBlock(Properties.of().noCollission().randomTicks()));
    public static final Block WHITE_BED = register("white_bed", new BedBlock(Properties.of().forceSolidOff().withBlockEntity()));
    public static final Block WHITE_CARPET = register("white_carpet", new Block(Properties.of().forceSolidOff()));
    public static final Block WHITE_CONCRETE = register("white_concrete", new Block(Properties.of()));
    public static final Block YELLOW_CONCRETE = register("yellow_concrete", new Block(Properties.of()));

    static {
        // Each tag holds only blocks registered here, fewer than Minecraft's: its dirt tag also
        // has podzol, mycelium and rooted dirt, its overworld base stone tag has granite, diorite,
        // andesite, tuff and deepslate, its sand tag has red sand, and its terracotta and leaves
        // tags have every colour and every kind.
        tag(BlockTags.DIRT, "dirt", "grass_block", "coarse_dirt", "moss_block", "mud");
        tag(BlockTags.BASE_STONE_OVERWORLD, "stone");
        tag(BlockTags.SAND, "sand");
        tag(BlockTags.TERRACOTTA, "orange_terracotta");
        tag(BlockTags.LEAVES, "oak_leaves");
    }

    private Blocks() {
    }

    private static Block register(String id, Block block) {
        BuiltInRegistries.BLOCK.register(ResourceLocation.withDefaultNamespace(id), block);
        return block;
    }

    private static void tag(TagKey<Block> tag, String... ids) {
        BuiltInRegistries.BLOCK.bindTag(tag, List.of(ids).stream().map(ResourceLocation::withDefaultNamespace).toList());
    }
}
