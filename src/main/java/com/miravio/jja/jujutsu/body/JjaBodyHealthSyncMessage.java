/*
 * Network record carrying an entity UUID, an enabled flag and a body-health CompoundTag. encode
 * writes the three fields, and the buffer constructor reads them back in the same order, so a new
 * field has to be written and read at the same position.
 */
package com.miravio.jja.jujutsu.body;

import java.util.Objects;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;

/**
 * 部位HP同步封包。
 * <p>
 * 封包只包含实体UUID、部位系统开关以及body_health snapshot。
 * </p>
 */
public record JjaBodyHealthSyncMessage(UUID entityId, boolean enabled, CompoundTag bodyHealth) {
    public JjaBodyHealthSyncMessage(UUID entityId, boolean enabled, CompoundTag bodyHealth) {
        this.entityId = Objects.requireNonNull(entityId);
        this.enabled = enabled;
        // A null tag becomes an empty CompoundTag, so bodyHealth is never null after construction.
        this.bodyHealth = bodyHealth == null ? new CompoundTag() : bodyHealth.m_6426_();
    }

    public CompoundTag bodyHealth() {
        return bodyHealth.m_6426_();
    }

    public static void encode(JjaBodyHealthSyncMessage message, FriendlyByteBuf buffer) {
        buffer.m_130077_(Objects.requireNonNull(message.entityId));
        buffer.writeBoolean(message.enabled);
        buffer.m_130079_(message.bodyHealth);
    }

    public JjaBodyHealthSyncMessage(FriendlyByteBuf buffer) {
        // Reads in the order that encode writes: UUID, boolean, then tag.
        this(buffer.m_130259_(), buffer.readBoolean(), readNbtOrEmpty(buffer));
    }

    private static CompoundTag readNbtOrEmpty(FriendlyByteBuf buffer) {
        CompoundTag read = buffer.m_130260_();
        // A missing tag in the buffer becomes an empty one.
        return read == null ? new CompoundTag() : read;
    }
}
