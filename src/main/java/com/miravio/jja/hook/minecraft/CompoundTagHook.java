/*
 * Lets TechniqueEntityStartGuard veto a write of a double value under a skill key into a
 * CompoundTag, returning true when the write should be skipped.
 */
package com.miravio.jja.hook.minecraft;

import com.miravio.jja.feature.jja.technique.shared.activation.TechniqueEntityStartGuard;

import net.minecraft.nbt.CompoundTag;

public final class CompoundTagHook {
    private CompoundTagHook() {}

    public static boolean shouldSuppressTechniqueStartSkillWrite(CompoundTag tag, String skillKey, double value) {
        return TechniqueEntityStartGuard.shouldSuppressSkillWrite(tag, skillKey, value);
    }
}
