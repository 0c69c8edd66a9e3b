/*
 * Immutable menu row describing how one summon is controlled, with the assigned mode kept as an
 * int id.
 */
package com.miravio.jja.feature.jja.technique.shared.menu;

import com.miravio.jja.feature.jja.technique.shared.summon.SummonControlMode;

import java.util.Objects;

public record SummonControlEntry(
        String controlKey,
        String canonicalName,
        int selectTechniqueId,
        int assignedModeId
) {
    /**
     * Only the two strings are checked, and a null fails at once; the int ids are accepted as
     * given.
     */
    public SummonControlEntry {
        controlKey = Objects.requireNonNull(controlKey, "controlKey");
        canonicalName = Objects.requireNonNull(canonicalName, "canonicalName");
    }

    /**
     * The mode is derived again on every call, from assignedModeId through
     * SummonControlMode.fromId.
     */
    public SummonControlMode assignedMode() {
        return SummonControlMode.fromId(assignedModeId);
    }
}
