/*
 * Keeps reverse cursed technique player state in one registered player state component and wraps
 * it in static accessors. That state covers the healed amount, the output, brain regeneration and
 * automatic switches, and a set of attack targets. Each accessor first resolves the component for
 * the given entity through `get`. When no component is found, setters write nothing and return
 * false. Readers then fall back to zero, false or an empty list, except brain regeneration, which
 * falls back to true.
 */
package com.miravio.jja.jujutsu.rct.state;

import com.miravio.jja.player.state.PlayerStateComponentDefinition;
import com.miravio.jja.player.state.PlayerStateComponents;
import com.miravio.jja.player.state.PlayerStates;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;

/// RCTの回復量、出力、自動対象の保存をプレイヤー状態へ退避する。
public final class RCTStateRepository {
    /**
     * The component is defined by its name, a factory, a writer, a reader and a reset. Its copy
     * step copies the source state into the target and ignores the context argument.
     */
    private static final PlayerStateComponentDefinition<RCTPlayerState> COMPONENT =
        new PlayerStateComponentDefinition<>(
            "reverse_cursed_technique",
            RCTPlayerState::new,
            RCTPlayerState::writeTo,
            RCTPlayerState::readFrom,
            RCTPlayerState::reset,
            (target, source, context) -> target.copyFrom(source)
        );

    private RCTStateRepository() {
    }

    /**
     * Hands the definition to the player state registry so that later component lookups can
     * resolve it.
     */
    public static void registerComponent() {
        PlayerStateComponents.register(COMPONENT);
    }

    @Nullable
    private static RCTPlayerState get(@Nullable final Entity entity) {
        // This can return null, so every caller checks the result before using the state.
        return PlayerStates.component(entity, COMPONENT);
    }

    public static boolean isAvailable(final Entity entity) {
        return get(entity) != null;
    }

    public static double healed(final Entity entity) {
        final var state = get(entity);
        return state == null ? 0.0D : state.getRctHealed();
    }

    public static boolean setHealed(final Entity entity, final double value) {
        final var state = get(entity);
        if (state == null) {
            return false;
        }
        state.setRctHealed(value);
        return true;
    }

    public static boolean addHealed(final Entity entity, final double value) {
        final var state = get(entity);
        if (state == null) {
            return false;
        }
        state.addRctHealed(value);
        return true;
    }

    public static boolean outputEnabled(final Entity entity) {
        final var state = get(entity);
        return state != null && state.isRctOutputEnabled();
    }

    public static boolean setOutputEnabled(final Entity entity, final boolean value) {
        final var state = get(entity);
        if (state == null) {
            return false;
        }
        state.setRctOutputEnabled(value);
        return true;
    }

    public static boolean brainRegenerationEnabled(final Entity entity) {
        final var state = get(entity);
        // Unlike the other flags, a missing component counts as enabled, so an entity without
        // state is treated as regenerating.
        return state == null || state.isBrainRegenerationEnabled();
    }

    public static boolean setBrainRegenerationEnabled(final Entity entity, final boolean value) {
        final var state = get(entity);
        if (state == null) {
            return false;
        }
        state.setBrainRegenerationEnabled(value);
        return true;
    }

    public static boolean autoRctEnabled(final Entity entity) {
        final var state = get(entity);
        return state != null && state.isAutoRctEnabled();
    }

    public static boolean setAutomaticEnabled(final Entity entity, final boolean value) {
        final var state = get(entity);
        if (state == null) {
            return false;
        }
        state.setAutoRctEnabled(value);
        return true;
    }

    public static boolean hasAttackTarget(final Entity entity, final UUID id) {
        final var state = get(entity);
        return state != null && state.hasAttackTarget(id);
    }

    public static boolean toggleAttackTarget(final Entity entity, final UUID id) {
        final var state = get(entity);
        // A false result can mean either that the entity has no state or that the state's own
        // toggle returned false.
        return state != null && state.toggleAttackTarget(id);
    }

    public static List<String> attackTargetKeys(final Entity entity) {
        final var state = get(entity);
        // When there is no state, this returns an immutable empty list, so callers must not add to
        // it.
        return state == null ? List.of() : state.getAttackTargetKeys();
    }
}
