/*
 * One row of the branch-assignment listing: a behavior key, its label, the stored slot id and a
 * sort position. The key and label may not be null.
 */
package com.miravio.jja.jujutsu.ct.management;

import java.util.Objects;

import net.minecraft.network.chat.Component;

public record TechniqueBranchEntry(
        String behaviorKey,
        Component displayName,
        int assignedSlotId,
        int sortOrder
) {
    public TechniqueBranchEntry {
        behaviorKey = Objects.requireNonNull(behaviorKey, "behaviorKey");
        displayName = Objects.requireNonNull(displayName, "displayName");
    }

    /**
     * Unknown ids convert to BASE through fromId.
     */
    public TechniqueBranchSlot assignedSlot() {
        return TechniqueBranchSlot.fromId(assignedSlotId);
    }
}
