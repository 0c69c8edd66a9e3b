/*
 * Bundles the common, registration, setting and control states that a menu needs when it first
 * opens. It writes them to the menu-open buffer, and reads them back, in one fixed order.
 */
package com.miravio.jja.jujutsu.ct.management;

import java.util.Objects;

import net.minecraft.network.FriendlyByteBuf;

/** Complete UI data sent to a newly opened technique management menu. */
public record TechniqueManagementInitialState(
        TechniqueManagementCommonState common,
        TechniqueManagementRegistrationState registration,
        TechniqueManagementSettingState setting,
        TechniqueManagementControlState control) {
    /**
     * None of the four parts may be null, because write and the menu's apply methods use each of
     * them directly.
     */
    public TechniqueManagementInitialState {
        Objects.requireNonNull(common, "common");
        Objects.requireNonNull(registration, "registration");
        Objects.requireNonNull(setting, "setting");
        Objects.requireNonNull(control, "control");
    }

    /**
     * The order here (common, registration, setting, control) must match the order of the read
     * calls below, because each part reads straight from the shared buffer.
     */
    public void write(FriendlyByteBuf buffer) {
        common.write(buffer);
        registration.write(buffer);
        setting.write(buffer);
        control.write(buffer);
    }

    /**
     * Java evaluates constructor arguments from left to right, so each part reads its section of
     * the buffer in turn.
     */
    public static TechniqueManagementInitialState read(FriendlyByteBuf buffer) {
        return new TechniqueManagementInitialState(
                TechniqueManagementCommonState.read(buffer),
                TechniqueManagementRegistrationState.read(buffer),
                TechniqueManagementSettingState.read(buffer),
                TechniqueManagementControlState.read(buffer));
    }
}
