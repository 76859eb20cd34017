/*
 * Decorates settlement pieces once their main layout exists. compact gives ordinary sites a pair
 * of faction poles, a landmark chosen by site type, a palisade for fortified types and a corner
 * decoration picked from the hash. megacity gives each piece near the city centre two accent
 * pillars, and the centre piece a spire topped by a beacon. dx and dz give the piece's offset from
 * the site's middle piece, and palisade treats each piece as a 16×16 square. Every write goes
 * through place, which drops positions at the build limits.
 */
package org.teltetia.necrosteam.world.feature;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

final class SettlementDetailGenerator {
    private SettlementDetailGenerator() {
    }

    static void compact(
            WorldGenLevel level,
            BlockPos centre,
            SettlementGenerator.SiteType type,
            SettlementGenerator.Faction faction,
            long hash,
            int dx,
            int dz
    ) {
        // Zombie villages get only a mossy block with a cobweb and return early, so they have no
        // poles, landmark, palisade or hash decoration.
        if (type == SettlementGenerator.SiteType.ZOMBIE_VILLAGE) {
            place(level, centre.offset(6, 0, 6), Blocks.MOSSY_COBBLESTONE);
            place(level, centre.offset(6, 1, 6), Blocks.COBWEB);
            return;
        }
        // Poles stand at two opposite corners, (-6, -6) and (6, 6). Each has an andesite footing,
        // three pole blocks, a sea lantern at height 3 and the faction banner at height 4.
        for (int[] corner : new int[][]{{-6, -6}, {6, 6}}) {
            BlockPos foot = centre.offset(corner[0], 0, corner[1]);
            place(level, foot.below(), Blocks.POLISHED_ANDESITE);
            for (int h = 0; h < 3; h++) place(level, foot.above(h), faction.poleBlock);
            place(level, foot.above(3), Blocks.SEA_LANTERN);
            place(level, foot.above(4), faction.bannerBlock);
        }
        // Every site type shares the landmark spot (6, 0, -5); types without a case in the switch
        // get no landmark.
        BlockPos landmark = centre.offset(6, 0, -5);
        switch (type) {
            case TRADING_TOWN, ROADSIDE_STATION, LOGISTICS_CENTER -> {
                place(level, landmark, Blocks.BARREL);
                place(level, landmark.above(), faction.bannerBlock);
                place(level, landmark.offset(-1, 0, 0), Blocks.CRAFTING_TABLE);
            }
            case RESEARCH_ENCLAVE -> {
                place(level, landmark, Blocks.COPPER_BLOCK);
                place(level, landmark.above(), Blocks.GLASS);
                place(level, landmark.above(2), Blocks.SEA_LANTERN);
            }
            case INDUSTRIAL_YARD -> {
                place(level, landmark, Blocks.BLAST_FURNACE);
                place(level, landmark.above(), Blocks.CHAIN);
                place(level, landmark.above(2), Blocks.LANTERN);
            }
            case FORTIFIED_TOWNSHIP, MILITARY_CHECKPOINT -> {
                place(level, landmark, Blocks.POLISHED_DEEPSLATE);
                place(level, landmark.above(), Blocks.IRON_BARS);
                place(level, landmark.above(2), Blocks.REDSTONE_LAMP);
            }
            case FARM_COLONY -> {
                place(level, landmark, Blocks.HAY_BLOCK);
                place(level, landmark.above(), Blocks.HAY_BLOCK);
                place(level, landmark.offset(-1, 0, 0), Blocks.COMPOSTER);
            }
            case SURVIVOR_ENCLAVE -> {
                place(level, landmark, Blocks.MOSS_BLOCK);
                place(level, landmark.above(), Blocks.FLOWERING_AZALEA);
            }
            default -> {
            }
        }
        if (type == SettlementGenerator.SiteType.FORTIFIED_TOWNSHIP
                || type == SettlementGenerator.SiteType.MILITARY_CHECKPOINT) {
            palisade(level, centre, dx, dz, faction);
        }
        // The low hash bits pick an optional corner decoration.
        if ((hash & 3L) == 0) {
            // Only the values 0 and 1 place anything, so about half of all hashes leave the corner
            // bare. For example, hash 5 gives 5 & 3 = 1, which places andesite topped by a flower
            // pot.
            place(level, centre.offset(-6, 0, 5), Blocks.BARREL);
        } else if ((hash & 3L) == 1) {
            place(level, centre.offset(-6, 0, 5), Blocks.POLISHED_ANDESITE);
            place(level, centre.offset(-6, 1, 5), Blocks.FLOWER_POT);
        }
    }

    private static void palisade(
            WorldGenLevel level,
            BlockPos centre,
            int dx,
            int dz,
            SettlementGenerator.Faction faction
    ) {
        // The square runs from centre - 8 to centre + 7 on each axis, and the loops below cover
        // offsets 0 to 15 from these minimums.
        int minX = centre.getX() - 8;
        int minZ = centre.getZ() - 8;
        int y = centre.getY();
        // Only a piece on the west or east edge (dx of -1 or 1) gets a wall along that side. The
        // gap in it is left only on the middle row (dz == 0). For example, dx = 1 and dz = 0
        // builds the wall at centre + 7 with a gate from centre - 2 to centre + 2 in z.
        if (dx == -1 || dx == 1) {
            int x = dx < 0 ? minX : minX + 15;
            for (int z = 0; z < 16; z++) {
                boolean entrance = dz == 0 && z >= 6 && z <= 10;
                palisadeColumn(level, new BlockPos(x, y, minZ + z), entrance, z, faction);
            }
        }
        if (dz == -1 || dz == 1) {
            int z = dz < 0 ? minZ : minZ + 15;
            for (int x = 0; x < 16; x++) {
                boolean entrance = dx == 0 && x >= 6 && x <= 10;
                palisadeColumn(level, new BlockPos(minX + x, y, z), entrance, x, faction);
            }
        }
        // Corner pieces (both offsets ±1) also get a 5×5 tower at centre - 5 or centre + 4 per
        // axis. Heights 0 and 8 are reinforced deepslate floor and roof. Edge columns up to height
        // 9 are wall blocks, while the interior is set to air so the tower is hollow.
        if (Math.abs(dx) == 1 && Math.abs(dz) == 1) {
            int towerX = dx < 0 ? minX + 3 : minX + 12;
            int towerZ = dz < 0 ? minZ + 3 : minZ + 12;
            for (int ox = -2; ox <= 2; ox++) {
                for (int oz = -2; oz <= 2; oz++) {
                    boolean edge = Math.abs(ox) == 2 || Math.abs(oz) == 2;
                    for (int h = 0; h <= 9; h++) {
                        Block block = h == 0 || h == 8 ? Blocks.REINFORCED_DEEPSLATE : edge ? faction.wallBlock : Blocks.AIR;
                        place(level, new BlockPos(towerX + ox, y + h, towerZ + oz), block);
                    }
                    // On the edge ring, crenellations go on every other column, where |ox + oz| is
                    // even, so the top alternates.
                    if (edge && Math.abs(ox + oz) % 2 == 0) {
                        place(level, new BlockPos(towerX + ox, y + 10, towerZ + oz), Blocks.DEEPSLATE_BRICK_WALL);
                    }
                }
            }
            // This must come after the loop, because the loop set this spot to air at height 9.
            place(level, new BlockPos(towerX, y + 9, towerZ), Blocks.SEA_LANTERN);
        }
    }

    private static void palisadeColumn(
            WorldGenLevel level,
            BlockPos base,
            boolean entrance,
            int along,
            SettlementGenerator.Faction faction
    ) {
        // Heights 0 to 4 are faction wall and height 5 is a polished deepslate cap. An entrance
        // column leaves heights 0 to 3 open, keeping 4 and 5 as the lintel above the gate.
        place(level, base.below(), Blocks.POLISHED_DEEPSLATE);
        for (int h = 0; h <= 5; h++) {
            if (!entrance || h >= 4) place(level, base.above(h), h == 5 ? Blocks.POLISHED_DEEPSLATE : faction.wallBlock);
        }
        // Crenellations go on every third column (along = 0, 3, 6, ...) and are left off entrance
        // columns.
        if (!entrance && along % 3 == 0) place(level, base.above(6), Blocks.DEEPSLATE_BRICK_WALL);
        // This replaces the wall block already placed at height 4, giving each solid wall two
        // lights, at positions 3 and 12.
        if ((along == 3 || along == 12) && !entrance) place(level, base.above(4), Blocks.SEA_LANTERN);
    }

    static void megacity(
            WorldGenLevel level,
            BlockPos centre,
            long cityHash,
            int dx,
            int dz,
            SettlementGenerator.Faction faction
    ) {
        // Only pieces within two of the centre, a 5×5 block, get megacity detail.
        if (Math.abs(dx) > 2 || Math.abs(dz) > 2) return;
        // floorMod keeps the style in 0..3 even when the int cast turns negative. For example,
        // cityHash = 3L << 29 gives style 3, which is cut copper.
        int style = Math.floorMod((int) (cityHash >>> 29), 4);
        Block accent = switch (style) {
            case 0 -> Blocks.OXIDIZED_COPPER;
            case 1 -> Blocks.POLISHED_BLACKSTONE;
            case 2 -> Blocks.QUARTZ_BRICKS;
            default -> Blocks.CUT_COPPER;
        };
        for (BlockPos base : new BlockPos[]{centre.offset(-6, 0, -6), centre.offset(6, 0, 6)}) {
            place(level, base.below(), Blocks.POLISHED_DEEPSLATE);
            for (int y = 0; y < 4; y++) place(level, base.above(y), accent);
            place(level, base.above(4), Blocks.SEA_LANTERN);
        }
        if (dx == 0 && dz == 0) {
            // The spire runs from heights 7 to 17; heights 8, 12 and 16 (y % 4 == 0) use the
            // accent and the rest use the faction pole block. A beacon caps it at height 18.
            for (int y = 7; y <= 17; y++) {
                place(level, centre.above(y), y % 4 == 0 ? accent : faction.poleBlock);
            }
            place(level, centre.above(18), Blocks.BEACON);
            for (int x : new int[]{-2, 2}) {
                for (int z : new int[]{-2, 2}) place(level, centre.offset(x, 7, z), Blocks.SEA_LANTERN);
            }
        }
    }

    // Skips positions on or next to the world's build limits.
    private static void place(WorldGenLevel level, BlockPos pos, Block block) {
        // For example, with a minimum build height of -64 and a maximum of 320, y = -64 and y =
        // 319 are skipped, and only -63 to 318 are written.
        if (pos.getY() <= level.getMinBuildHeight() || pos.getY() >= level.getMaxBuildHeight() - 1) return;
        WastelandFeatureSupport.set(level, pos, block);
    }
}
