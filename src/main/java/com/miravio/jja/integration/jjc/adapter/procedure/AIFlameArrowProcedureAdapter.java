/*
 * Watches dust_amount values during the flame arrow procedure and reports opened dust to the
 * Mahoraga phenomenon catalog.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.ct.character.mahoraga.MahoragaPhenomenonCatalog;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;

public final class AIFlameArrowProcedureAdapter {
    private AIFlameArrowProcedureAdapter() {}

    public static double markDustBackedOpen(Entity entity, CompoundTag data, String key, double value) {
        // Marks only when a zero under dust_amount goes to a tag other than the entity's
        // persistent data while that tag still holds a positive amount, for example 0.0 over 3.5.
        // Double.compare treats -0.0 as different from 0.0. The value is always returned
        // unchanged.
        if (entity != null
                && data != entity.getPersistentData()
                && "dust_amount".equals(key)
                && Double.compare(value, 0.0D) == 0
                && data.m_128459_("dust_amount") > 0.0D) {
            MahoragaPhenomenonCatalog.markDustBackedOpen(entity);
        }
        return value;
    }
}
