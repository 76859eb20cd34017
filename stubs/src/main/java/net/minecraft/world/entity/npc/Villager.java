// Stand-in for Minecraft 1.21.1: Villager.
package net.minecraft.world.entity.npc;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

/**
 * The data here lacks the game's biome villager type.
 */
public class Villager extends Mob {
    private VillagerData villagerData = new VillagerData(VillagerProfession.NONE, 1);

    public Villager(EntityType<? extends Villager> type, Level level) {
        super(type, level);
    }

    public VillagerData getVillagerData() {
        return villagerData;
    }

    public void setVillagerData(VillagerData data) {
        this.villagerData = data;
    }
}
