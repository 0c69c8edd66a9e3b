/*
 * An immutable row describing one imbue candidate, under one topology, as shown in the imbue view,
 * with its costs and mode ids. The compact constructor normalises input: null strings become "", a
 * null display name becomes an empty component, and all three costs are clamped at zero. Mode ids
 * are stored raw and decoded on demand through DomainImbueMode.fromId.
 */
package com.miravio.jja.jujutsu.barrier.de;

import net.minecraft.network.chat.Component;

public record DomainImbueViewEntry(
        String topologyKey,
        String assignmentKey,
        int curseTechniqueId,
        int selectTechniqueId,
        int skillId,
        String canonicalName,
        Component displayName,
        long rawCost,
        long displayCost,
        long activeCapacityCost,
        int configuredModeId,
        int activeModeId,
        int maxModeId
) {
    public DomainImbueViewEntry {
        // Normalising here keeps topologyKey and topology() in agreement; an unknown key such as
        // "bogus" is stored as "default".
        topologyKey = DomainImbueTopology.fromKey(topologyKey).key();
        assignmentKey = assignmentKey == null ? "" : assignmentKey;
        canonicalName = canonicalName == null ? "" : canonicalName;
        displayName = displayName == null ? Component.m_237119_() : displayName;
        rawCost = Math.max(0L, rawCost);
        displayCost = Math.max(0L, displayCost);
        activeCapacityCost = Math.max(0L, activeCapacityCost);
    }

    public DomainImbueMode configuredMode() {
        return DomainImbueMode.fromId(configuredModeId);
    }

    public DomainImbueMode activeMode() {
        return DomainImbueMode.fromId(activeModeId);
    }

    public DomainImbueMode maxMode() {
        return DomainImbueMode.fromId(maxModeId);
    }

    public DomainImbueTopology topology() {
        return DomainImbueTopology.fromKey(topologyKey);
    }
}
