/*
 * Defines a living entity that stands for a body part dropped by an owner entity. create fills it
 * from the owner: the owner's UUID, its registry type id, a tag snapshot of the owner with hurt,
 * death and pitch values zeroed, its four armor stacks, its yaw, and a max health that
 * BodyPartDropService derives. These values sit in entity data slots that m_8097_ seeds with
 * defaults and that the getter and setter pairs read and write, and m_7380_ and m_7378_ write them
 * to and read them from a CompoundTag under the jja keys. The body part also sets the hitbox
 * through dimensionsFor. Damage is refused for ten game-time ticks after creation, and the drop is
 * removed once the despawn delay has passed and the owner is gone or has regrown the part.
 */
package com.miravio.jja.feature.player.health.body;

import java.util.Collections;
import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.registries.ForgeRegistries;

public class BodyPartDropEntity extends LivingEntity {
    public static final float FIXED_DAMAGE_TINT_HEALTH_RATIO = 0.75F;
    /**
     * Fallback max health, used when a requested value is not finite or not positive, and when a
     * loaded tag has no entry of the tested type under the max-health key.
     */
    private static final float DEFAULT_MAX_HEALTH = 1.0F;
    /**
     * The body part is stored as its enum ordinal. getBodyPart turns any ordinal outside the
     * enum's range back into TORSO.
     */
    private static final EntityDataAccessor<Integer> DATA_BODY_PART = SynchedEntityData.m_135353_(BodyPartDropEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Optional<UUID>> DATA_OWNER_UUID = SynchedEntityData.m_135353_(BodyPartDropEntity.class, EntityDataSerializers.f_135041_);
    private static final EntityDataAccessor<Long> DATA_CREATED_GAME_TIME = SynchedEntityData.m_135353_(BodyPartDropEntity.class, EntityDataSerializers.f_244073_);
    private static final EntityDataAccessor<Float> DATA_RENDER_YAW = SynchedEntityData.m_135353_(BodyPartDropEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<String> DATA_OWNER_ENTITY_TYPE = SynchedEntityData.m_135353_(BodyPartDropEntity.class, EntityDataSerializers.f_135030_);
    private static final EntityDataAccessor<CompoundTag> DATA_OWNER_SNAPSHOT = SynchedEntityData.m_135353_(BodyPartDropEntity.class, EntityDataSerializers.f_135042_);
    /**
     * One slot for each armor EquipmentSlot. These hold the owner's armor as it was at capture
     * time, apart from the drop's own equipment.
     */
    private static final EntityDataAccessor<ItemStack> DATA_ARMOR_HEAD = SynchedEntityData.m_135353_(BodyPartDropEntity.class, EntityDataSerializers.f_135033_);
    private static final EntityDataAccessor<ItemStack> DATA_ARMOR_CHEST = SynchedEntityData.m_135353_(BodyPartDropEntity.class, EntityDataSerializers.f_135033_);
    private static final EntityDataAccessor<ItemStack> DATA_ARMOR_LEGS = SynchedEntityData.m_135353_(BodyPartDropEntity.class, EntityDataSerializers.f_135033_);
    private static final EntityDataAccessor<ItemStack> DATA_ARMOR_FEET = SynchedEntityData.m_135353_(BodyPartDropEntity.class, EntityDataSerializers.f_135033_);
    /**
     * Tag keys used by m_7380_ and m_7378_. The body part is saved by its key() string and not by
     * its ordinal, so reordering the enum does not change which part a saved drop loads as.
     */
    private static final String KEY_BODY_PART = "jjaBodyPart";
    private static final String KEY_OWNER_UUID = "jjaOwnerUuid";
    private static final String KEY_CREATED_GAME_TIME = "jjaCreatedGameTime";
    private static final String KEY_RENDER_YAW = "jjaRenderYaw";
    private static final String KEY_MAX_HEALTH = "jjaMaxHealth";
    private static final String KEY_HEALTH = "jjaHealth";
    private static final String KEY_OWNER_ENTITY_TYPE = "jjaOwnerEntityType";
    private static final String KEY_OWNER_SNAPSHOT = "jjaOwnerSnapshot";
    private static final String KEY_ARMOR_HEAD = "jjaArmorHead";
    private static final String KEY_ARMOR_CHEST = "jjaArmorChest";
    private static final String KEY_ARMOR_LEGS = "jjaArmorLegs";
    private static final String KEY_ARMOR_FEET = "jjaArmorFeet";
    /**
     * resolveDropName appends BodyPart.key() to this prefix. A part whose key is k gets the name
     * key made of this prefix followed by k.
     */
    private static final String BODY_PART_TRANSLATION_KEY_PREFIX = "screen.jja.body_health_debug.part.";
    /**
     * Compared with current game time minus created time. With creation at time 100, times 100 to
     * 109 are immune and 110 is not.
     */
    private static final long SPAWN_DAMAGE_IMMUNITY_TICKS = 10L;

    public BodyPartDropEntity(EntityType<? extends BodyPartDropEntity> entityType, Level level) {
        super(entityType, level);
        this.f_19850_ = false;
    }

    /**
     * Returns the LivingEntity builder unchanged and adds no attributes of its own.
     */
    public static net.minecraft.world.entity.ai.attributes.AttributeSupplier.Builder createAttributes() {
        return LivingEntity.m_21183_();
    }

    /**
     * Passes 4.0 as the original part max health. BodyPartDropService then turns it into the
     * dropped part's max health.
     */
    public static BodyPartDropEntity create(Level level, LivingEntity owner, BodyPart bodyPart) {
        return create(level, owner, bodyPart, 4.0F);
    }

    /**
     * Returns null when the registered type yields no entity. Otherwise every field is filled from
     * the owner, and a null owner leaves the UUID empty, the yaw at 0 and the position unset.
     */
    public static BodyPartDropEntity create(Level level, LivingEntity owner, BodyPart bodyPart, float originalPartMaxHealth) {
        BodyPartDropEntity entity = BodyHealthEntities.BODY_PART_DROP.get().m_20615_(level);
        if (entity == null) {
            return null;
        }
        // A null part falls back to TORSO here, so the name and the stored part agree.
        BodyPart resolvedPart = bodyPart == null ? BodyPart.TORSO : bodyPart;
        entity.setBodyPart(resolvedPart);
        entity.setOwnerUuid(owner == null ? null : owner.m_20148_());
        entity.m_6593_(resolveDropName(owner, resolvedPart));
        entity.setCreatedGameTime(level.m_46467_());
        entity.setDroppedPartMaxHealth(BodyPartDropService.resolveDroppedPartMaxHealth(originalPartMaxHealth));
        // setDroppedPartMaxHealth can only lower the current health. Setting health to the new max
        // here makes a fresh drop start full.
        entity.m_21153_(entity.m_21233_());
        entity.captureOwnerAppearance(owner);
        entity.setRenderYaw(owner == null ? 0.0F : owner.m_146908_());
        entity.resetVisualDamageState();
        if (owner != null) {
            // Places the drop at the owner's x and z, 55% of the way up its m_20206_ value. For
            // example, an owner at y 64 with a value of 1.8 gives y 64 + 0.99 = 64.99.
            entity.m_6034_(owner.m_20185_(), owner.m_20186_() + owner.m_20206_() * 0.55D, owner.m_20189_());
            entity.m_20256_(owner.m_20184_());
            entity.f_19812_ = true;
            entity.f_19864_ = true;
        }
        return entity;
    }

    public BodyPart getBodyPart() {
        int ordinal = this.f_19804_.m_135370_(DATA_BODY_PART);
        BodyPart[] values = BodyPart.values();
        // A bad synced ordinal yields TORSO rather than an exception.
        return ordinal >= 0 && ordinal < values.length ? values[ordinal] : BodyPart.TORSO;
    }

    public Optional<UUID> getOwnerUuid() {
        return this.f_19804_.m_135370_(DATA_OWNER_UUID);
    }

    public long getCreatedGameTime() {
        return this.f_19804_.m_135370_(DATA_CREATED_GAME_TIME);
    }

    public float getRenderYaw() {
        return this.f_19804_.m_135370_(DATA_RENDER_YAW);
    }

    public String getOwnerEntityTypeId() {
        return this.f_19804_.m_135370_(DATA_OWNER_ENTITY_TYPE);
    }

    public CompoundTag getOwnerSnapshot() {
        return this.f_19804_.m_135370_(DATA_OWNER_SNAPSHOT).m_6426_();
    }

    /**
     * Any slot other than the four armor slots returns f_41583_, which is also each armor slot's
     * starting value.
     */
    public ItemStack getSnapshotArmorItem(EquipmentSlot slot) {
        return switch (slot) {
            case HEAD -> this.f_19804_.m_135370_(DATA_ARMOR_HEAD).m_41777_();
            case CHEST -> this.f_19804_.m_135370_(DATA_ARMOR_CHEST).m_41777_();
            case LEGS -> this.f_19804_.m_135370_(DATA_ARMOR_LEGS).m_41777_();
            case FEET -> this.f_19804_.m_135370_(DATA_ARMOR_FEET).m_41777_();
            default -> ItemStack.f_41583_;
        };
    }

    public void setBodyPart(BodyPart bodyPart) {
        // A null part maps to TORSO. m_6210_ follows every part change, here and in m_7350_,
        // because the part decides the size that m_6972_ returns.
        this.f_19804_.m_135381_(DATA_BODY_PART, (bodyPart == null ? BodyPart.TORSO : bodyPart).ordinal());
        this.m_6210_();
    }

    public void setOwnerUuid(@Nullable UUID ownerUuid) {
        this.f_19804_.m_135381_(DATA_OWNER_UUID, Optional.ofNullable(ownerUuid));
    }

    public void setCreatedGameTime(long createdGameTime) {
        this.f_19804_.m_135381_(DATA_CREATED_GAME_TIME, createdGameTime);
    }

    public void setRenderYaw(float renderYaw) {
        this.f_19804_.m_135381_(DATA_RENDER_YAW, renderYaw);
        // Copies the same yaw into the inherited rotation fields so they match the synced value.
        this.applyRenderYawToVanillaRotation(renderYaw);
    }

    /**
     * Non-finite or non-positive input becomes 1.0. The value goes into the f_22276_ attribute
     * when that attribute exists. Current health is then lowered to the new max but never raised:
     * health 6 with max 2 becomes 2, and health 1 with max 2 stays 1.
     */
    public void setDroppedPartMaxHealth(float maxHealth) {
        float resolvedMaxHealth = sanitizePositiveHealth(maxHealth);
        AttributeInstance maxHealthAttribute = this.m_21051_(Attributes.f_22276_);
        if (maxHealthAttribute != null) {
            maxHealthAttribute.m_22100_(resolvedMaxHealth);
        }
        this.m_21153_(Math.min(this.m_21223_(), resolvedMaxHealth));
    }

    public void setOwnerEntityTypeId(@Nullable String ownerEntityTypeId) {
        // Null is stored as an empty string, the same as the starting value in m_8097_.
        this.f_19804_.m_135381_(DATA_OWNER_ENTITY_TYPE, ownerEntityTypeId == null ? "" : ownerEntityTypeId);
    }

    public void setOwnerSnapshot(@Nullable CompoundTag ownerSnapshot) {
        // Null becomes a new empty tag, so getOwnerSnapshot never sees null.
        this.f_19804_.m_135381_(DATA_OWNER_SNAPSHOT, ownerSnapshot == null ? new CompoundTag() : ownerSnapshot.m_6426_());
    }

    public void setSnapshotArmorItem(EquipmentSlot slot, ItemStack stack) {
        // A null stack is stored as f_41583_. Slots without a case are ignored, so only the four
        // armor slots are ever written.
        ItemStack copy = stack == null ? ItemStack.f_41583_ : stack.m_41777_();
        switch (slot) {
            case HEAD -> this.f_19804_.m_135381_(DATA_ARMOR_HEAD, copy);
            case CHEST -> this.f_19804_.m_135381_(DATA_ARMOR_CHEST, copy);
            case LEGS -> this.f_19804_.m_135381_(DATA_ARMOR_LEGS, copy);
            case FEET -> this.f_19804_.m_135381_(DATA_ARMOR_FEET, copy);
            default -> {
            }
        }
    }

    @Override
    protected void m_8097_() {
        // Gives each data slot its starting value: TORSO, no owner, time 0, yaw 0, an empty type
        // id and tag, and f_41583_ for each armor slot.
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_BODY_PART, BodyPart.TORSO.ordinal());
        this.f_19804_.m_135372_(DATA_OWNER_UUID, Optional.empty());
        this.f_19804_.m_135372_(DATA_CREATED_GAME_TIME, 0L);
        this.f_19804_.m_135372_(DATA_RENDER_YAW, 0.0F);
        this.f_19804_.m_135372_(DATA_OWNER_ENTITY_TYPE, "");
        this.f_19804_.m_135372_(DATA_OWNER_SNAPSHOT, new CompoundTag());
        this.f_19804_.m_135372_(DATA_ARMOR_HEAD, ItemStack.f_41583_);
        this.f_19804_.m_135372_(DATA_ARMOR_CHEST, ItemStack.f_41583_);
        this.f_19804_.m_135372_(DATA_ARMOR_LEGS, ItemStack.f_41583_);
        this.f_19804_.m_135372_(DATA_ARMOR_FEET, ItemStack.f_41583_);
    }

    @Override
    public void m_7350_(EntityDataAccessor<?> key) {
        super.m_7350_(key);
        if (DATA_BODY_PART.equals(key)) {
            this.m_6210_();
        }
    }

    @Override
    public void m_8119_() {
        // The despawn check reads the level's m_46467_, the same clock that create stored as the
        // created time.
        super.m_8119_();
        if (!this.m_9236_().m_5776_() && this.shouldNaturallyDespawn(this.m_9236_().m_46467_())) {
            this.m_146870_();
        }
    }

    @Override
    public boolean m_6469_(DamageSource damageSource, float amount) {
        // Returns false without calling the inherited handling while isSpawnDamageImmune holds, so
        // hits in the first ten ticks after creation are refused.
        if (!this.m_9236_().m_5776_() && isSpawnDamageImmune(this.m_9236_().m_46467_(), this.getCreatedGameTime())) {
            return false;
        }
        return super.m_6469_(damageSource, amount);
    }

    @Override
    public void m_6667_(DamageSource damageSource) {
        // Once m_21224_ reports true after the inherited step, the drop calls m_146870_ at once.
        super.m_6667_(damageSource);
        if (!this.m_9236_().m_5776_() && this.m_21224_()) {
            this.m_146870_();
        }
    }

    @Override
    protected boolean m_6125_() {
        return false;
    }

    @Override
    public boolean m_6149_() {
        return false;
    }

    @Override
    protected void m_6668_(DamageSource damageSource) {
    }

    @Override
    public boolean m_6097_() {
        return true;
    }

    @Override
    public boolean m_6087_() {
        return true;
    }

    @Override
    public EntityDimensions m_6972_(Pose pose) {
        // Ignores the pose, so the size depends only on the body part.
        return dimensionsFor(this.getBodyPart());
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        // The owner UUID is written only when present, and the armor keys are removed for empty
        // stacks. m_7378_ therefore has to accept any of these keys being absent.
        super.m_7380_(tag);
        tag.m_128359_(KEY_BODY_PART, this.getBodyPart().key());
        this.getOwnerUuid().ifPresent(ownerUuid -> tag.m_128362_(KEY_OWNER_UUID, ownerUuid));
        tag.m_128356_(KEY_CREATED_GAME_TIME, this.getCreatedGameTime());
        tag.m_128350_(KEY_RENDER_YAW, this.getRenderYaw());
        tag.m_128350_(KEY_MAX_HEALTH, this.m_21233_());
        tag.m_128350_(KEY_HEALTH, this.m_21223_());
        tag.m_128359_(KEY_OWNER_ENTITY_TYPE, this.getOwnerEntityTypeId());
        tag.m_128365_(KEY_OWNER_SNAPSHOT, this.getOwnerSnapshot());
        saveItemStack(tag, KEY_ARMOR_HEAD, this.getSnapshotArmorItem(EquipmentSlot.HEAD));
        saveItemStack(tag, KEY_ARMOR_CHEST, this.getSnapshotArmorItem(EquipmentSlot.CHEST));
        saveItemStack(tag, KEY_ARMOR_LEGS, this.getSnapshotArmorItem(EquipmentSlot.LEGS));
        saveItemStack(tag, KEY_ARMOR_FEET, this.getSnapshotArmorItem(EquipmentSlot.FEET));
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // An unknown or missing part key loads as TORSO through resolveBodyPart.
        this.setBodyPart(resolveBodyPart(tag.m_128461_(KEY_BODY_PART)));
        this.setOwnerUuid(tag.m_128403_(KEY_OWNER_UUID) ? tag.m_128342_(KEY_OWNER_UUID) : null);
        this.setCreatedGameTime(tag.m_128454_(KEY_CREATED_GAME_TIME));
        this.setRenderYaw(tag.m_128425_(KEY_RENDER_YAW, 99) ? tag.m_128457_(KEY_RENDER_YAW) : this.m_146908_());
        // Max health is applied before health because setDroppedPartMaxHealth lowers the current
        // health to the new max. When no health entry exists, health falls back to the loaded max.
        this.setDroppedPartMaxHealth(tag.m_128425_(KEY_MAX_HEALTH, 99) ? tag.m_128457_(KEY_MAX_HEALTH) : DEFAULT_MAX_HEALTH);
        this.m_21153_(tag.m_128425_(KEY_HEALTH, 99) ? tag.m_128457_(KEY_HEALTH) : this.m_21233_());
        this.setOwnerEntityTypeId(tag.m_128461_(KEY_OWNER_ENTITY_TYPE));
        this.setOwnerSnapshot(tag.m_128469_(KEY_OWNER_SNAPSHOT));
        this.setSnapshotArmorItem(EquipmentSlot.HEAD, loadItemStack(tag, KEY_ARMOR_HEAD));
        this.setSnapshotArmorItem(EquipmentSlot.CHEST, loadItemStack(tag, KEY_ARMOR_CHEST));
        this.setSnapshotArmorItem(EquipmentSlot.LEGS, loadItemStack(tag, KEY_ARMOR_LEGS));
        this.setSnapshotArmorItem(EquipmentSlot.FEET, loadItemStack(tag, KEY_ARMOR_FEET));
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    private static float sanitizePositiveHealth(float health) {
        // NaN, infinities, zero and negatives all map to 1.0. For example, -3 and NaN both give
        // 1.0, while 2.5 stays 2.5.
        return Float.isFinite(health) && health > 0.0F ? health : DEFAULT_MAX_HEALTH;
    }

    static boolean isSpawnDamageImmune(long gameTime, long createdGameTime) {
        // A game time earlier than the created time gives a negative difference, so it also counts
        // as immune.
        return gameTime - createdGameTime < SPAWN_DAMAGE_IMMUNITY_TICKS;
    }

    /**
     * With an owner, the name is the owner's m_5446_ text, then ": ", then the translated part
     * name, giving for instance "Guard: " followed by the part name. Without an owner it is only
     * the part name.
     */
    static Component resolveDropName(@Nullable LivingEntity owner, BodyPart bodyPart) {
        BodyPart resolvedPart = bodyPart == null ? BodyPart.TORSO : bodyPart;
        Component partName = Component.m_237115_(BODY_PART_TRANSLATION_KEY_PREFIX + resolvedPart.key());
        return owner == null ? partName : owner.m_5446_().m_6881_().m_130946_(": ").m_7220_(partName);
    }

    /**
     * Returns false until BodyPartDropService says the delay has passed. After that, the drop goes
     * when the owner cannot be found or any of its m_6084_, m_21224_ or m_213877_ checks fails.
     * Otherwise it goes only once the service reports this part regrown in the owner's body health
     * state.
     */
    private boolean shouldNaturallyDespawn(long gameTime) {
        if (!BodyPartDropService.isNaturalDespawnDelayElapsed(gameTime, this.getCreatedGameTime())) {
            return false;
        }
        LivingEntity owner = resolveOwner();
        if (owner == null || !owner.m_6084_() || owner.m_21224_() || owner.m_213877_()) {
            return true;
        }
        return BodyPartDropService.isDroppedPartRegenerated(BodyHealthAccess.getState(owner), this.getBodyPart());
    }

    @Nullable
    private LivingEntity resolveOwner() {
        // Looks the UUID up through the server level's m_8791_ and keeps the result only if it is
        // a LivingEntity. Returns null on any other kind of level, when no UUID is stored, or when
        // nothing matches.
        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            return this.getOwnerUuid()
                    .map(serverLevel::m_8791_)
                    .filter(LivingEntity.class::isInstance)
                    .map(LivingEntity.class::cast)
                    .orElse(null);
        }
        return null;
    }

    private void applyRenderYawToVanillaRotation(float renderYaw) {
        // Writes one yaw into m_146922_ and the five inherited yaw fields, so that none of them
        // keeps an earlier angle.
        this.m_146922_(renderYaw);
        this.f_19859_ = renderYaw;
        this.f_20883_ = renderYaw;
        this.f_20884_ = renderYaw;
        this.f_20885_ = renderYaw;
        this.f_20886_ = renderYaw;
    }

    private static BodyPart resolveBodyPart(String key) {
        // Linear search by key(). Null, empty or unknown keys fall through to TORSO.
        for (BodyPart bodyPart : BodyPart.values()) {
            if (bodyPart.key().equals(key)) {
                return bodyPart;
            }
        }
        return BodyPart.TORSO;
    }

    private static EntityDimensions dimensionsFor(BodyPart bodyPart) {
        // Head and torso use 0.5 as the first argument and limbs use 0.25. The head uses 0.5 as
        // the second argument and every other part uses 0.75. The switch has no default, so any
        // new BodyPart constant needs a case here or the code will not compile.
        return switch (bodyPart == null ? BodyPart.TORSO : bodyPart) {
            case HEAD -> EntityDimensions.m_20398_(0.5F, 0.5F);
            case TORSO -> EntityDimensions.m_20398_(0.5F, 0.75F);
            case RIGHT_ARM, LEFT_ARM, RIGHT_EXTRA_ARM, LEFT_EXTRA_ARM, RIGHT_LEG, LEFT_LEG -> EntityDimensions.m_20398_(0.25F, 0.75F);
        };
    }

    @Override
    public Iterable<ItemStack> m_6168_() {
        // The drop reports no items and ignores writes. Its own slots stay empty, and the owner's
        // armor exists only in the snapshot data slots.
        return Collections.emptyList();
    }

    @Override
    public ItemStack m_6844_(EquipmentSlot slot) {
        return ItemStack.f_41583_;
    }

    @Override
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
    }

    @Override
    public HumanoidArm m_5737_() {
        return HumanoidArm.RIGHT;
    }

    /**
     * With no owner, clears the type id and snapshot but leaves the armor slots as they are.
     * Otherwise it records the owner's registry key (empty when unregistered), writes the owner
     * into a new tag through m_20240_, zeroes the hurt, death and pitch values in that tag, and
     * stores the four armor stacks.
     */
    private void captureOwnerAppearance(@Nullable LivingEntity owner) {
        if (owner == null) {
            this.setOwnerEntityTypeId(null);
            this.setOwnerSnapshot(null);
            return;
        }
        ResourceLocation ownerEntityTypeId = ForgeRegistries.ENTITY_TYPES.getKey(owner.m_6095_());
        this.setOwnerEntityTypeId(ownerEntityTypeId == null ? "" : ownerEntityTypeId.toString());
        CompoundTag ownerSnapshot = new CompoundTag();
        owner.m_20240_(ownerSnapshot);
        sanitizeOwnerSnapshotVisualDamageState(ownerSnapshot);
        this.setOwnerSnapshot(ownerSnapshot);
        this.setSnapshotArmorItem(EquipmentSlot.HEAD, owner.m_6844_(EquipmentSlot.HEAD));
        this.setSnapshotArmorItem(EquipmentSlot.CHEST, owner.m_6844_(EquipmentSlot.CHEST));
        this.setSnapshotArmorItem(EquipmentSlot.LEGS, owner.m_6844_(EquipmentSlot.LEGS));
        this.setSnapshotArmorItem(EquipmentSlot.FEET, owner.m_6844_(EquipmentSlot.FEET));
    }

    private static void saveItemStack(CompoundTag tag, String key, ItemStack stack) {
        // An empty or null stack removes the key, so loadItemStack falls back to f_41583_ on the
        // next load.
        if (stack == null || stack.m_41619_()) {
            tag.m_128473_(key);
            return;
        }
        tag.m_128365_(key, stack.m_41739_(new CompoundTag()));
    }

    private static ItemStack loadItemStack(CompoundTag tag, String key) {
        // A missing key, or one not holding the tested tag type, yields f_41583_.
        return tag.m_128425_(key, 10) ? ItemStack.m_41712_(tag.m_128469_(key)) : ItemStack.f_41583_;
    }

    private void resetVisualDamageState() {
        // Zeroes the drop's own m_146926_ value and four inherited fields. This matches what
        // sanitizeOwnerSnapshotVisualDamageState does to the owner snapshot.
        this.m_146926_(0.0F);
        this.f_19860_ = 0.0F;
        this.f_20916_ = 0;
        this.f_20917_ = 0;
        this.f_20919_ = 0;
    }

    private static void sanitizeOwnerSnapshotVisualDamageState(CompoundTag ownerSnapshot) {
        // Overwrites the hurt and death entries, so a snapshot taken while the owner was hit or
        // dying stores these values as zero.
        ownerSnapshot.m_128376_("HurtTime", (short) 0);
        ownerSnapshot.m_128376_("HurtDuration", (short) 0);
        ownerSnapshot.m_128350_("HurtDirection", 0.0F);
        ownerSnapshot.m_128405_("HurtByTimestamp", 0);
        ownerSnapshot.m_128376_("DeathTime", (short) 0);
        // When there is no Rotation entry of the tested type, the method returns here, after the
        // hurt fields have been cleared.
        if (!ownerSnapshot.m_128425_("Rotation", 9)) {
            return;
        }
        // Rotation is [yaw, pitch]; clear the pitch so the snapshot renders level.
        ListTag rotation = ownerSnapshot.m_128437_("Rotation", 5);
        // A list with fewer than two elements has no pitch entry and is left as it is.
        if (rotation.size() > 1) {
            rotation.set(1, FloatTag.m_128566_(0.0F));
        }
    }
}
