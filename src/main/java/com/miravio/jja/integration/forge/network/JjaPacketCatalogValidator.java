/*
 * Rejects a packet catalog that is null, is empty, holds a null entry, or reuses a semantic ID,
 * discriminator or message type. One pass fills three sets and stops at the first clash.
 */
package com.miravio.jja.integration.forge.network;

import java.util.Collection;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

final class JjaPacketCatalogValidator {
    private JjaPacketCatalogValidator() {
    }

    public static void validate(Collection<JjaPacketSpec<?>> packets) {
        Objects.requireNonNull(packets, "packets");
        if (packets.isEmpty()) {
            throw new IllegalArgumentException("JJA packet catalog must not be empty");
        }

        // Set.add returning false marks a value already seen. Checks run in the order semantic ID,
        // discriminator, message type, so an entry clashing on several of them reports only the
        // first.
        Set<ResourceLocation> semanticIds = new HashSet<>();
        Set<Integer> discriminators = new HashSet<>();
        Set<Class<?>> messageTypes = new HashSet<>();
        for (JjaPacketSpec<?> packet : packets) {
            Objects.requireNonNull(packet, "packet");
            if (!semanticIds.add(packet.semanticId())) {
                throw new IllegalArgumentException("Duplicate JJA packet semantic ID: " + packet.semanticId());
            }
            if (!discriminators.add(packet.discriminator())) {
                // Names the later entry's semantic ID. For example, two specs both using
                // discriminator 3 report the second one's ID.
                throw new IllegalArgumentException(
                        "Duplicate JJA packet discriminator: " + packet.discriminator() + " (" + packet.semanticId() + ")");
            }
            if (!messageTypes.add(packet.messageType())) {
                throw new IllegalArgumentException("Duplicate JJA packet message type: " + packet.messageType().getName());
            }
        }
    }
}
