/*
 * Immutable value tying a sender to a receiver for one teleport request of a given type.
 */
package com.miravio.jja.feature.social.tpa;

import java.util.UUID;

public record JjaTpaRequest(UUID senderId, String senderName, UUID receiverId, JjaTpaRequestType type, long createdAt) {
}
