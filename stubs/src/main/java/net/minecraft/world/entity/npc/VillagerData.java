// Stand-in for Minecraft 1.21.1: VillagerData, a villager's profession and level (immutable).
package net.minecraft.world.entity.npc;

public record VillagerData(VillagerProfession profession, int level) {
    public VillagerData setProfession(VillagerProfession newProfession) {
        return new VillagerData(newProfession, level);
    }

    public VillagerProfession getProfession() {
        return profession;
    }
}
