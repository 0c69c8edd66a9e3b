/*
 * Immutable record of one summon's control settings; assignedMode maps the stored mode id through
 * SummonControlMode.fromId, so an unknown id reads as DEFAULT.
 */
package com.miravio.jja.jujutsu.ct.summon;

import java.util.Objects;

public record SummonControlEntry(String controlKey, String canonicalName, int selectTechniqueId, int assignedModeId) {
    public SummonControlEntry {
        controlKey = Objects.requireNonNull(controlKey, "controlKey");
        canonicalName = Objects.requireNonNull(canonicalName, "canonicalName");
    }

    public SummonControlMode assignedMode() {
        return SummonControlMode.fromId(assignedModeId);
    }
}
