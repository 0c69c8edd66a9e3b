/*
 * Holds the active technique id and two availability flags that every page update carries, and
 * writes them to or reads them from a network buffer in one fixed order.
 */
package com.miravio.jja.jujutsu.ct.management;

import net.minecraft.network.FriendlyByteBuf;

/** Management state shared by every technique management page. */
public record TechniqueManagementCommonState(
        int activeCurseTechniqueId,
        boolean settingAvailable,
        boolean controlAvailable) {
    /**
     * The buffer carries no field tags, so read must take the values in this same order.
     */
    void write(FriendlyByteBuf buffer) {
        buffer.m_130130_(activeCurseTechniqueId);
        buffer.writeBoolean(settingAvailable);
        buffer.writeBoolean(controlAvailable);
    }

    static TechniqueManagementCommonState read(FriendlyByteBuf buffer) {
        return new TechniqueManagementCommonState(
                buffer.m_130242_(),
                buffer.readBoolean(),
                buffer.readBoolean());
    }
}
