// Stand-in for Minecraft 1.21.1: EntityType, how to make an entity, its size and base attributes.
package net.minecraft.world.entity;

import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.monster.ZombieVillager;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.Level;

/**
 * Each type here carries its own size, max health and attack damage, while the game takes health
 * and damage from per-type attribute suppliers. PLAYER stays out of the registry, unlike the
 * game's registered player type.
 */
public class EntityType<T extends Entity> {
    public static final EntityType<Villager> VILLAGER = register("villager", Villager::new, 0.6F, 1.95F, 20, 1);
    public static final EntityType<IronGolem> IRON_GOLEM = register("iron_golem", IronGolem::new, 1.4F, 2.7F, 100, 15);
    public static final EntityType<Zombie> ZOMBIE = register("zombie", Zombie::new, 0.6F, 1.95F, 20, 3);
    public static final EntityType<ZombieVillager> ZOMBIE_VILLAGER = register("zombie_villager", ZombieVillager::new, 0.6F, 1.95F, 20, 3);
    public static final EntityType<Creeper> CREEPER = register("creeper", Creeper::new, 0.6F, 1.7F, 20, 0);
    public static final EntityType<Entity> PLAYER = new EntityType<>((type, level) -> null, 0.6F, 1.8F, 20, 1);

    private final EntityFactory<T> factory;
    private final float width;
    private final float height;
    private final double maxHealth;
    private final double attackDamage;

    public EntityType(EntityFactory<T> factory, float width, float height, double maxHealth, double attackDamage) {
        this.factory = factory;
        this.width = width;
        this.height = height;
        this.maxHealth = maxHealth;
        this.attackDamage = attackDamage;
    }

    public static <T extends Entity> EntityType<T> register(String id, EntityFactory<T> factory, float width, float height,
            double maxHealth, double attackDamage) {
        EntityType<T> type = new EntityType<>(factory, width, height, maxHealth, attackDamage);
        BuiltInRegistries.ENTITY_TYPE.register(ResourceLocation.withDefaultNamespace(id), type);
        return type;
    }

    public static Optional<EntityType<?>> byString(String id) {
        return BuiltInRegistries.ENTITY_TYPE.getOptional(ResourceLocation.parse(id));
    }

    /** A new entity, not yet added to the level. */
    public T create(Level level) {
        return factory.create(this, level);
    }

    public float width() {
        return width;
    }

    public float height() {
        return height;
    }

    public double maxHealth() {
        return maxHealth;
    }

    public double attackDamage() {
        return attackDamage;
    }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }
}
