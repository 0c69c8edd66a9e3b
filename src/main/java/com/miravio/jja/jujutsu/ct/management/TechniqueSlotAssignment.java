/*
 * Record tying a slot number to a select technique id and a required, non-null canonical name.
 */
package com.miravio.jja.jujutsu.ct.management;

import java.util.Objects;

public record TechniqueSlotAssignment(int slot, int selectTechniqueId, String canonicalName) {
    public TechniqueSlotAssignment {
        canonicalName = Objects.requireNonNull(canonicalName, "canonicalName");
    }
}
