/*
 * Holds one player's technique preferences: an initialized flag, plus branch-slot assignments
 * nested first by technique id (as a string) and then by behavior key. When nothing is stored, a
 * lookup returns -1 or falls back to the behavior's default slot. Writes skip values that are
 * already stored and report whether anything changed. writeTo and readFrom persist both fields
 * under the keys initialized and branch_assignments, and copyFrom and reset replace the whole
 * state at once.
 */
package com.miravio.jja.jujutsu.ct.management;

import net.minecraft.nbt.CompoundTag;

final class TechniquePreferencesState {
    private boolean initialized;
    private CompoundTag branchAssignments = new CompoundTag();

    boolean initialized() {
        return this.initialized;
    }

    void setInitialized(boolean value) {
        this.initialized = value;
    }

    /**
     * A technique id of 0, or a null or empty key, counts as no assignment. A stored id goes
     * through TechniqueBranchSlot.fromId and back through id(), so the result is the id of
     * whatever slot fromId resolves it to.
     */
    int branchAssignment(int techniqueId, String behaviorKey) {
        if (techniqueId == 0 || behaviorKey == null || behaviorKey.isEmpty()) {
            return -1;
        }
        CompoundTag assignments = this.branchAssignments.m_128469_(String.valueOf(techniqueId));
        // Tag type 3 is an int tag; -1 means no stored assignment.
        return assignments.m_128425_(behaviorKey, 3) ? TechniqueBranchSlot.fromId(assignments.m_128451_(behaviorKey)).id() : -1;
    }

    /**
     * A null behavior yields BRANCH. Otherwise a stored assignment wins, and a missing one (-1)
     * falls back to the behavior's defaultAssignedSlot.
     */
    TechniqueBranchSlot behaviorSlot(BranchAssignableTechnique behavior) {
        if (behavior == null) {
            return TechniqueBranchSlot.BRANCH;
        }
        int id = this.branchAssignment(behavior.curseTechniqueId(), behavior.behaviorKey());
        return id < 0 ? behavior.defaultAssignedSlot() : TechniqueBranchSlot.fromId(id);
    }

    /**
     * Returns false for invalid input, or when the stored id already resolves to the same slot, so
     * callers can tell whether anything changed. Otherwise it writes slot.id() into the
     * per-technique compound and stores that compound back under the technique id string.
     */
    boolean setBehaviorAssignment(int techniqueId, String key, TechniqueBranchSlot slot) {
        if (techniqueId == 0 || key == null || key.isEmpty() || slot == null) {
            return false;
        }
        CompoundTag assignments = this.branchAssignments.m_128469_(String.valueOf(techniqueId)).m_6426_();
        if (assignments.m_128425_(key, 3) && TechniqueBranchSlot.fromId(assignments.m_128451_(key)) == slot) {
            return false;
        }
        assignments.m_128405_(key, slot.id());
        this.branchAssignments.m_128365_(String.valueOf(techniqueId), assignments);
        return true;
    }

    void copyFrom(TechniquePreferencesState other) {
        this.initialized = other.initialized;
        this.branchAssignments = other.branchAssignments.m_6426_();
    }

    void writeTo(CompoundTag nbt) {
        nbt.m_128379_("initialized", this.initialized);
        nbt.m_128365_("branch_assignments", this.branchAssignments.m_6426_());
    }

    void readFrom(CompoundTag nbt) {
        // The flag and the assignments are read independently, and a missing or non-compound
        // branch_assignments entry yields empty assignments rather than an error.
        this.initialized = nbt.m_128471_("initialized");
        // Tag type 10 is a compound tag.
        this.branchAssignments = nbt.m_128425_("branch_assignments", 10)
                ? nbt.m_128469_("branch_assignments").m_6426_()
                : new CompoundTag();
    }

    void reset() {
        this.initialized = false;
        this.branchAssignments = new CompoundTag();
    }
}
