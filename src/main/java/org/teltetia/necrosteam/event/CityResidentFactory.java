/*
 * Creates one villager at a block centre, gives it a profession from a fixed table, tags it with
 * its home hub's packed position and adds it to the level. Founding residents cycle through all
 * six table entries by index, while recruits cycle through only the first five, so recruits never
 * get NONE.
 */
package org.teltetia.necrosteam.event;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerProfession;

/** Utility for the initial settlement and later recruitment of protected residents. */
final class CityResidentFactory {
    private static final VillagerProfession[] FOUNDING_PROFESSIONS = new VillagerProfession[]{
            VillagerProfession.FARMER,
            VillagerProfession.TOOLSMITH,
            VillagerProfession.BUTCHER,
            VillagerProfession.CLERIC,
            VillagerProfession.CARTOGRAPHER,
            VillagerProfession.NONE
    };
    private static final int RECRUITMENT_PROFESSIONS = 5;

    private CityResidentFactory() {
    }

    static boolean spawn(ServerLevel level, BlockPos pos, BlockPos homeHub,
                         int index, float yaw, boolean foundingPopulation) {
        Villager villager = EntityType.VILLAGER.create(level);
        if (villager == null) {
            return false;
        }
        villager.moveTo(pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D, yaw, 0F);
        villager.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), MobSpawnType.STRUCTURE, null);
        int professions = foundingPopulation ? FOUNDING_PROFESSIONS.length : RECRUITMENT_PROFESSIONS;
        // floorMod keeps the slot in range for negative indices, so index -1 with six entries
        // picks slot 5.
        VillagerProfession profession = FOUNDING_PROFESSIONS[Math.floorMod(index, professions)];
        // The profession is set after finalizeSpawn, so it is the one kept.
        villager.setVillagerData(villager.getVillagerData().setProfession(profession));
        villager.getPersistentData().putLong("WastelandCityHub", homeHub.asLong());
        // Marks the villager so it does not despawn. The method returns false if either creation
        // or adding to the level fails.
        villager.setPersistenceRequired();
        return level.addFreshEntity(villager);
    }
}
