/*
 * A living entity that stands for a severed body part lying in the world. Its state lives in
 * synced entity data handled by BodyPartDropSyncedData. Creation goes to BodyPartDropFactory,
 * server ticks and naming to BodyPartDropLifecycle, saving and loading to BodyPartDropPersistence,
 * and sizing to BodyPartDropPhysics. On the client it keeps the last two synced rotations so
 * rendering can interpolate between them. On the server it returns false from damage during the
 * spawn immunity window and calls m_146870_ after its death handling.
 */
package com.miravio.jja.jujutsu.body;

import com.miravio.jja.network.ServerPlayTransport;

import java.util.Collections;
import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class BodyPartDropEntity extends LivingEntity {
    public static final float FIXED_DAMAGE_TINT_HEALTH_RATIO = 0.75F;

    /**
     * Updated only by the client tick; both start at IDENTITY so the first interpolation has valid
     * endpoints.
     */
    private BodyPartDropRotation previousClientRotation = BodyPartDropRotation.IDENTITY;
    private BodyPartDropRotation currentClientRotation = BodyPartDropRotation.IDENTITY;

    public BodyPartDropEntity(EntityType<? extends BodyPartDropEntity> entityType, Level level) {
        super(entityType, level);
        this.f_19850_ = false;
    }

    @SuppressWarnings("null")
    public static AttributeSupplier.Builder createAttributes() {
        return LivingEntity.m_21183_();
    }

    @Nullable
    public static BodyPartDropEntity create(Level level, LivingEntity owner, BodyPart bodyPart) {
        // Uses 4.0 as the original part max health when the caller gives none.
        return create(level, owner, bodyPart, 4.0F);
    }

    @Nullable
    public static BodyPartDropEntity create(Level level, LivingEntity owner, BodyPart bodyPart, float originalPartMaxHealth) {
        return BodyPartDropFactory.create(level, owner, bodyPart, originalPartMaxHealth);
    }

    @SuppressWarnings("null")
    public BodyPart getBodyPart() {
        return BodyPartDropSyncedData.bodyPart(this);
    }

    @SuppressWarnings("null")
    public Optional<UUID> getOwnerUuid() {
        return BodyPartDropSyncedData.ownerUuid(this);
    }

    @SuppressWarnings("null")
    public long getCreatedGameTime() {
        return BodyPartDropSyncedData.createdGameTime(this);
    }

    @SuppressWarnings("null")
    public float getRenderYaw() {
        return BodyPartDropSyncedData.renderYaw(this);
    }

    /**
     * On the client, once the counter f_19797_ is above 0, it blends the previous and current
     * tick's rotation by partialTick. Otherwise it returns the synced rotation directly.
     */
    public BodyPartDropRotation getRenderRotation(float partialTick) {
        if (this.m_9236_().m_5776_() && this.f_19797_ > 0) {
            return BodyPartDropRotation.interpolate(this.previousClientRotation, this.currentClientRotation, partialTick);
        }
        return BodyPartDropSyncedData.rotation(this);
    }

    @SuppressWarnings("null")
    public String getOwnerEntityTypeId() {
        return BodyPartDropSyncedData.ownerEntityTypeId(this);
    }

    @SuppressWarnings("null")
    public CompoundTag getOwnerSnapshot() {
        return BodyPartDropSyncedData.ownerSnapshot(this);
    }

    @SuppressWarnings("null")
    public ItemStack getSnapshotArmorItem(EquipmentSlot slot) {
        return BodyPartDropSyncedData.armor(this, slot);
    }

    @SuppressWarnings("null")
    @Override
    protected void m_8097_() {
        super.m_8097_();
        // The drop's synced fields are defined after the superclass's, within the same definition
        // hook.
        BodyPartDropSyncedData.define(this);
    }

    /**
     * The server refreshes the size in the setters; the client refreshes it when the synced size
     * data arrives.
     */
    @Override
    public void m_7350_(EntityDataAccessor<?> key) {
        super.m_7350_(key);
        if (this.m_9236_().m_5776_() && BodyPartDropSyncedData.affectsDimensions(key)) {
            this.m_6210_();
        }
    }

    @SuppressWarnings("null")
    @Override
    public void m_8119_() {
        super.m_8119_();
        // The client moves current into previous before reading the new rotation, so previous
        // trails by one tick. Server lifecycle logic never runs on the client.
        if (this.m_9236_().m_5776_()) {
            this.previousClientRotation = this.currentClientRotation;
            this.currentClientRotation = BodyPartDropSyncedData.rotation(this);
            return;
        }
        BodyPartDropLifecycle.serverTick(this);
    }

    @SuppressWarnings("null")
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Client-side calls skip the immunity check and go straight to the superclass.
        if (!this.m_9236_().m_5776_() && isSpawnDamageImmune(this.m_9236_().m_46467_(), getCreatedGameTime())) {
            return false;
        }
        return super.m_6469_(source, amount);
    }

    @SuppressWarnings("null")
    @Override
    public void m_6667_(DamageSource cause) {
        super.m_6667_(cause);
        // After the superclass handles the death, the server calls m_146870_ if m_21224_ returns
        // true.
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
    protected void m_6668_(DamageSource source) {
    }

    @Override
    public boolean m_6097_() {
        return true;
    }

    @Override
    public boolean m_6087_() {
        return true;
    }

    @SuppressWarnings("null")
    @Override
    public EntityDimensions m_6972_(Pose pose) {
        // The size comes from the synced cuboid and rotation and ignores the pose, so every pose
        // gives the same dimensions.
        return BodyPartDropPhysics.enclosingDimensions(BodyPartDropSyncedData.cuboid(this), BodyPartDropSyncedData.rotation(this));
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Drop data is written after the superclass's fields and read back in the same order in
        // m_7378_.
        BodyPartDropPersistence.encode(this, tag);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        BodyPartDropPersistence.decode(this, tag);
    }

    @SuppressWarnings("null")
    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return ServerPlayTransport.entitySpawnPacket(this);
    }

    /**
     * Equipment is always empty and slot writes are ignored; the captured armor is read through
     * getSnapshotArmorItem instead.
     */
    @Override
    public Iterable<ItemStack> m_6168_() {
        return Collections.emptyList();
    }

    @SuppressWarnings("null")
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

    static boolean isSpawnDamageImmune(long gameTime, long createdGameTime) {
        return BodyPartDropLifecycle.isSpawnDamageImmune(gameTime, createdGameTime);
    }

    static Component resolveDropName(@Nullable LivingEntity owner, BodyPart bodyPart) {
        return BodyPartDropLifecycle.displayName(owner, bodyPart);
    }

}
