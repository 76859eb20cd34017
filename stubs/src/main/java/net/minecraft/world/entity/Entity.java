// Stand-in for Minecraft 1.21.1 / NeoForge: Entity, with position, box, fire, persistent data and attachments.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.attachment.IAttachmentHolder;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * Position, fire, name, persistent data and NeoForge attachments are plain fields here, and the
 * bounding box is rebuilt from the type's size on each call, where the game keeps a stored box.
 */
public abstract class Entity implements IAttachmentHolder {
    public int tickCount;
    private final EntityType<?> type;
    private Level level;
    private UUID uuid = UUID.randomUUID();
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;
    private boolean removed;
    private int remainingFireTicks;
    private Component customName;
    private final CompoundTag persistentData = new CompoundTag();
    private final Map<AttachmentType<?>, Object> attachments = new HashMap<>();

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public EntityType<?> getType() {
        return type;
    }

    public Level level() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public Vec3 position() {
        return new Vec3(x, y, z);
    }

    public BlockPos blockPosition() {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public float getYRot() {
        return yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public CompoundTag getPersistentData() {
        return persistentData;
    }

    public boolean isOnFire() {
        return remainingFireTicks > 0;
    }

    public int getRemainingFireTicks() {
        return remainingFireTicks;
    }

    public void setRemainingFireTicks(int ticks) {
        this.remainingFireTicks = ticks;
    }

    public void clearFire() {
        remainingFireTicks = 0;
    }

    public boolean isAlive() {
        return !removed;
    }

    public boolean isRemoved() {
        return removed;
    }

    /**
     * This only sets a flag, where the game also takes the entity out of its level.
     */
    public void discard() {
        removed = true;
    }

    public AABB getBoundingBox() {
        double half = type.width() / 2.0D;
        return new AABB(x - half, y, z - half, x + half, y + type.height(), z + half);
    }

    public double distanceToSqr(Entity other) {
        double dx = x - other.x;
        double dy = y - other.y;
        double dz = z - other.z;
        return dx * dx + dy * dy + dz * dz;
    }

    public void setCustomName(Component name) {
        this.customName = name;
    }

    public Component getCustomName() {
        return customName;
    }

    /** One game tick: the age goes up and the entity does what it does. */
    public void tick() {
        // The game raises tickCount in the level's entity loop before it calls tick(); here tick()
        // raises it itself.
        tickCount++;
        baseTick();
    }

    /** Fire burns down one tick at a time. */
    protected void baseTick() {
        // This only counts fire down, where the game's baseTick also handles water, lava and
        // portals.
        if (remainingFireTicks > 0) {
            remainingFireTicks--;
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getData(AttachmentType<T> attachment) {
        return (T) attachments.computeIfAbsent(attachment, key -> attachment.defaultValue());
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T setData(AttachmentType<T> attachment, T data) {
        return (T) attachments.put(attachment, data);
    }

    /** The attachments that have a codec, by their registry id. */
    public CompoundTag saveAttachments() {
        CompoundTag tag = new CompoundTag();
        attachments.forEach((attachment, value) -> save(tag, attachment, value));
        return tag;
    }

    @SuppressWarnings("unchecked")
    private static <T> void save(CompoundTag tag, AttachmentType<T> attachment, Object value) {
        if (attachment.serializer() != null) {
            tag.put(NeoForgeRegistries.ATTACHMENT_TYPES.getKey(attachment).toString(), attachment.serializer().encode((T) value));
        }
    }

    public void loadAttachments(CompoundTag tag) {
        for (String key : tag.getAllKeys()) {
            NeoForgeRegistries.ATTACHMENT_TYPES.getOptional(net.minecraft.resources.ResourceLocation.parse(key))
                    .filter(attachment -> attachment.serializer() != null)
                    .ifPresent(attachment -> load(attachment, tag.get(key)));
        }
    }

    private <T> void load(AttachmentType<T> attachment, net.minecraft.nbt.Tag value) {
        attachments.put(attachment, attachment.serializer().decode(value));
    }
}
