// Stand-in for Minecraft 1.21.1: VillagerProfession.
package net.minecraft.world.entity.npc;

/**
 * Only a name here; the game's profession also carries job-site and sound data.
 */
public record VillagerProfession(String name) {
    public static final VillagerProfession NONE = new VillagerProfession("none");
    public static final VillagerProfession FARMER = new VillagerProfession("farmer");
    public static final VillagerProfession TOOLSMITH = new VillagerProfession("toolsmith");
    public static final VillagerProfession BUTCHER = new VillagerProfession("butcher");
    public static final VillagerProfession CLERIC = new VillagerProfession("cleric");
    public static final VillagerProfession CARTOGRAPHER = new VillagerProfession("cartographer");

    @Override
    public String toString() {
        return name;
    }
}
