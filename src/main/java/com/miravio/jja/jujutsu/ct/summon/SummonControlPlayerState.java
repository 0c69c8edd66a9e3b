/*
 * Holds one player's summon-control settings: an enhancement flag and a nested tag of follow
 * flags, keyed first by technique id text and then by control key. mode and setMode read and write
 * that nested tag. copyFrom, writeTo and readFrom move the state to and from NBT, each working on
 * a copy so the held tag is never shared with another object's tag.
 */
package com.miravio.jja.jujutsu.ct.summon;

import net.minecraft.nbt.CompoundTag;

final class SummonControlPlayerState {
    private boolean enhancementEnabled;
    /**
     * Maps technique id text to a compound of boolean flags; a true flag means FOLLOW, and a false
     * or missing flag means DEFAULT.
     */
    private CompoundTag modeAssignments = new CompoundTag();

    boolean enhancementEnabled() {
        return enhancementEnabled;
    }

    void setEnhancementEnabled(boolean enabled) {
        enhancementEnabled = enabled;
    }

    SummonControlMode mode(int techniqueId, String key) {
        // Technique id 0 or a null or empty key always reads as DEFAULT. A missing technique
        // compound reads as empty, so all its keys read false.
        if (techniqueId == 0 || key == null || key.isEmpty()) {
            return SummonControlMode.DEFAULT;
        }
        CompoundTag assignments = modeAssignments.m_128469_(String.valueOf(techniqueId));
        return assignments.m_128471_(key) ? SummonControlMode.FOLLOW : SummonControlMode.DEFAULT;
    }

    boolean setMode(int techniqueId, String key, SummonControlMode mode) {
        // Returns false, changing nothing, for technique id 0, a null or empty key, or a null
        // mode.
        if (techniqueId == 0 || key == null || key.isEmpty() || mode == null) {
            return false;
        }
        String techniqueKey = String.valueOf(techniqueId);
        // Edits a copy of the technique compound and puts it back, so the stored compound only
        // changes through the put below.
        CompoundTag assignments = modeAssignments.m_128469_(techniqueKey).m_6426_();
        boolean follow = mode == SummonControlMode.FOLLOW;
        // Returns false without writing when the key already holds a byte flag (type 1) with the
        // same value. Setting DEFAULT on a missing key still writes false and returns true.
        if (assignments.m_128425_(key, 1) && assignments.m_128471_(key) == follow) {
            return false;
        }
        assignments.m_128379_(key, follow);
        modeAssignments.m_128365_(techniqueKey, assignments);
        return true;
    }

    void copyFrom(SummonControlPlayerState source) {
        enhancementEnabled = source.enhancementEnabled;
        modeAssignments = source.modeAssignments.m_6426_();
    }

    void writeTo(CompoundTag output) {
        output.m_128379_("enhancement_enabled", enhancementEnabled);
        output.m_128365_("mode_assignments", modeAssignments.m_6426_());
    }

    void readFrom(CompoundTag input) {
        enhancementEnabled = input.m_128471_("enhancement_enabled");
        // Type 10 is a compound tag; a missing key or any other type leaves an empty map. A
        // missing enhancement flag reads as false.
        modeAssignments = input.m_128425_("mode_assignments", 10)
                ? input.m_128469_("mode_assignments").m_6426_()
                : new CompoundTag();
    }

    void reset() {
        enhancementEnabled = false;
        modeAssignments = new CompoundTag();
    }
}
