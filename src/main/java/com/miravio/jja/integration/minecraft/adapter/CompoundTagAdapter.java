/*
 * Keeps the tag's existing double skill value when TechniqueEntityStartGuard suppresses a write at
 * technique start; otherwise the requested value is returned.
 */
package com.miravio.jja.integration.minecraft.adapter;

import com.miravio.jja.jujutsu.ct.activation.TechniqueEntityStartGuard;

import net.minecraft.nbt.CompoundTag;

public final class CompoundTagAdapter {
    private CompoundTagAdapter() {
    }

    public static double resolveTechniqueStartSkillWriteValue(CompoundTag tag, String key, double requestedValue) {
        return TechniqueEntityStartGuard.shouldSuppressSkillWrite(tag, key, requestedValue)
            ? tag.m_128459_(key)
            : requestedValue;
    }
}
