/*
 * Registers a per-player technique management state component and offers static accessors that
 * read or change its preferences and hidden technique names for an entity. Every accessor first
 * looks the component up through get. When no component exists, readers return a neutral default
 * (false, -1 or a default slot) and writers return false without changing anything.
 */
package com.miravio.jja.jujutsu.ct.management;

import com.miravio.jja.player.state.PlayerStateComponentDefinition;
import com.miravio.jja.player.state.PlayerStateComponents;
import com.miravio.jja.player.state.PlayerStates;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;

public final class TechniqueManagementStateRepository {
    /**
     * Bundles the component key with its factory, save, sync, load, reset and copy functions; the
     * copy lambda ignores its context argument and copies the whole state from source to target.
     */
    private static final PlayerStateComponentDefinition<TechniqueManagementPlayerState> COMPONENT =
            new PlayerStateComponentDefinition<>(
                    "technique_management",
                    TechniqueManagementPlayerState::new,
                    TechniqueManagementPlayerState::writeTo,
                    TechniqueManagementStateRepository::encodeForSync,
                    TechniqueManagementPlayerState::readFrom,
                    TechniqueManagementPlayerState::reset,
                    (target, source, context) -> target.copyFrom(source));

    private TechniqueManagementStateRepository() {
    }

    public static void registerComponent() {
        PlayerStateComponents.register(COMPONENT);
    }

    @Nullable
    private static TechniqueManagementPlayerState get(@Nullable Entity entity) {
        return PlayerStates.component(entity, COMPONENT);
    }

    public static boolean isAvailable(Entity entity) {
        return get(entity) != null;
    }

    public static boolean preferencesInitialized(Entity entity) {
        TechniqueManagementPlayerState state = get(entity);
        return state != null && state.preferences().initialized();
    }

    /**
     * Returns true whenever the state exists, whether or not the flag actually changed.
     */
    public static boolean setPreferencesInitialized(Entity entity, boolean initialized) {
        TechniqueManagementPlayerState state = get(entity);
        if (state == null) {
            return false;
        }
        state.preferences().setInitialized(initialized);
        return true;
    }

    /**
     * Returns -1 when the entity has no component, without consulting any preferences.
     */
    public static int branchAssignment(Entity entity, int curseTechniqueId, String technique) {
        TechniqueManagementPlayerState state = get(entity);
        return state == null ? -1 : state.preferences().branchAssignment(curseTechniqueId, technique);
    }

    /**
     * Without state, the slot is the behavior's own default, or BRANCH when the behavior is null;
     * with state, the preferences object handles every case.
     */
    public static TechniqueBranchSlot behaviorSlot(Entity entity, BranchAssignableTechnique behavior) {
        TechniqueManagementPlayerState state = get(entity);
        if (state == null) {
            return behavior == null ? TechniqueBranchSlot.BRANCH : behavior.defaultAssignedSlot();
        }
        return state.preferences().behaviorSlot(behavior);
    }

    public static boolean setBehaviorAssignment(Entity entity, int curseTechniqueId, String behaviorKey,
                                                TechniqueBranchSlot slot) {
        TechniqueManagementPlayerState state = get(entity);
        return state != null && state.preferences().setBehaviorAssignment(curseTechniqueId, behaviorKey, slot);
    }

    public static boolean hiddenTechniqueName(Entity entity, int curseTechniqueId, String technique) {
        TechniqueManagementPlayerState state = get(entity);
        return state != null && state.isHiddenTechniqueName(curseTechniqueId, technique);
    }

    public static boolean setHiddenTechniqueName(Entity entity, int curseTechniqueId, String technique, boolean hidden) {
        TechniqueManagementPlayerState state = get(entity);
        if (state == null) {
            return false;
        }
        state.setHiddenTechniqueName(curseTechniqueId, technique, hidden);
        return true;
    }

    /**
     * When the state exists, passes back whatever the state's own toggle returns.
     */
    public static boolean toggleHiddenTechniqueName(Entity entity, int curseTechniqueId, String technique) {
        TechniqueManagementPlayerState state = get(entity);
        return state != null && state.toggleHiddenTechniqueName(curseTechniqueId, technique);
    }

    /**
     * Delegates to writeTo, so the sync payload carries the same data as the saved form.
     */
    private static void encodeForSync(TechniqueManagementPlayerState state, CompoundTag output) {
        state.writeTo(output);
    }
}
