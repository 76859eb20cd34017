// Stand-in for Minecraft 1.21.1: LivingEntity, with health, attributes, effects, burning and death.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

/**
 * hurt() takes no damage source and sets no invulnerability window, so every hit lands, unlike the
 * game's ten ticks after a hit. die() ignores cancellation of the death event and removes the body
 * at once, with no death animation.
 */
public abstract class LivingEntity extends Entity {
    private final Map<Holder<Attribute>, AttributeInstance> attributes = new HashMap<>();
    private final Map<Holder<MobEffect>, MobEffectInstance> effects = new LinkedHashMap<>();
    private float health;

    protected LivingEntity(EntityType<?> type, Level level) {
        super(type, level);
        attributes.put(Attributes.MAX_HEALTH, new AttributeInstance(type.maxHealth()));
        attributes.put(Attributes.ATTACK_DAMAGE, new AttributeInstance(type.attackDamage()));
        health = (float) type.maxHealth();
    }

    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return attributes.get(attribute);
    }

    public float getHealth() {
        return health;
    }

    public float getMaxHealth() {
        return (float) attributes.get(Attributes.MAX_HEALTH).getValue();
    }

    public void setHealth(float health) {
        this.health = Math.max(0, Math.min(health, getMaxHealth()));
    }

    @Override
    public boolean isAlive() {
        return super.isAlive() && health > 0;
    }

    /** Takes damage; at no health left the entity dies. */
    public boolean hurt(float amount) {
        if (!isAlive()) {
            return false;
        }
        setHealth(health - amount);
        if (health <= 0) {
            die();
        }
        return true;
    }

    /** Death is posted on the game bus, then the body is removed. */
    protected void die() {
        NeoForge.EVENT_BUS.post(new LivingDeathEvent(this));
        discard();
    }

    /** Adds or strengthens an effect; true when it changed anything. */
    public boolean addEffect(MobEffectInstance effect) {
        MobEffectInstance current = effects.get(effect.getEffect());
        // A higher amplifier or a longer duration replaces the whole instance, so a longer but
        // weaker effect drops the stronger amplifier. The game keeps the stronger one and hides
        // the other.
        if (current != null && current.getAmplifier() >= effect.getAmplifier() && current.getDuration() >= effect.getDuration()) {
            return false;
        }
        effects.put(effect.getEffect(), effect);
        if (current == null) {
            onEffectAdded(effect);
        }
        return true;
    }

    protected void onEffectAdded(MobEffectInstance effect) {
    }

    public boolean hasEffect(Holder<MobEffect> effect) {
        return effects.containsKey(effect);
    }

    public EquipmentSlot getEquipmentSlotForItem(ItemStack stack) {
        return stack.getItem() instanceof ArmorItem armor ? armor.getEquipmentSlot() : EquipmentSlot.MAINHAND;
    }

    @Override
    public void tick() {
        super.tick();
        if (!isAlive()) {
            return;
        }
        tickEffects();
        aiStep();
    }

    /** Burning hurts one point every second it lasts. */
    @Override
    protected void baseTick() {
        if (getRemainingFireTicks() > 0 && getRemainingFireTicks() % 20 == 0) {
            hurt(1.0F);
        }
        super.baseTick();
    }

    /** Poison hurts (never below one point); hunger is handled by players. */
    protected void tickEffects() {
        effects.values().removeIf(effect -> {
            int interval = Math.max(1, 25 >> effect.getAmplifier());
            if (effect.getEffect() == MobEffects.POISON && effect.getDuration() % interval == 0 && health > 1.0F) {
                hurt(1.0F);
            }
            applyEffectTick(effect);
            return !effect.tick();
        });
    }

    protected void applyEffectTick(MobEffectInstance effect) {
    }

    protected void aiStep() {
    }
}
