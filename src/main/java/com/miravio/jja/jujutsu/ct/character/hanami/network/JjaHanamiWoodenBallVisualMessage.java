/*
 * Carries an entity UUID, an active flag and an x, y, z position as a network message, which is
 * read from and written to a FriendlyByteBuf.
 */
package com.miravio.jja.jujutsu.ct.character.hanami.network;

import java.util.Objects;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;

public record JjaHanamiWoodenBallVisualMessage(UUID entityId, boolean active, double x, double y, double z) {
  public JjaHanamiWoodenBallVisualMessage(UUID entityId, boolean active, double x, double y, double z) {
    this.entityId = Objects.requireNonNull(entityId);
    this.active = active;
    this.x = x;
    this.y = y;
    this.z = z;
  }

  /**
   * Fields must be read in the same order that encode writes them: the id first, then the flag,
   * then the three coordinates.
   */
  public JjaHanamiWoodenBallVisualMessage(FriendlyByteBuf buffer) {
    this(buffer.m_130259_(), buffer.readBoolean(), buffer.readDouble(), buffer.readDouble(), buffer.readDouble());
  }

  public static void encode(JjaHanamiWoodenBallVisualMessage message, FriendlyByteBuf buffer) {
    buffer.m_130077_(Objects.requireNonNull(message.entityId));
    buffer.writeBoolean(message.active);
    buffer.writeDouble(message.x);
    buffer.writeDouble(message.y);
    buffer.writeDouble(message.z);
  }
}
