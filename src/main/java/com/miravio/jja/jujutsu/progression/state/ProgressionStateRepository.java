/*
 * Gives static access, keyed by Entity, to a player's ProgressionPlayerState. Each call looks the
 * state up through PlayerStates with one component definition. registerComponent hands that
 * definition to PlayerStateComponents. When the entity has no state, getters fall back to 0, 0.0
 * or false, and setters return false to show nothing was stored.
 */
package com.miravio.jja.jujutsu.progression.state;

import com.miravio.jja.player.state.PlayerStateComponentDefinition;
import com.miravio.jja.player.state.PlayerStateComponents;
import com.miravio.jja.player.state.PlayerStates;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public final class ProgressionStateRepository {
    /**
     * The definition ties the key "progression" to construction, NBT write and read, reset and
     * copy. The copy lambda ignores its third argument, context, and copies every field.
     */
    private static final PlayerStateComponentDefinition<ProgressionPlayerState> COMPONENT =
            new PlayerStateComponentDefinition<>(
                    "progression",
                    ProgressionPlayerState::new,
                    ProgressionPlayerState::writeTo,
                    ProgressionPlayerState::readFrom,
                    ProgressionPlayerState::reset,
                    (target, source, context) -> target.copyFrom(source)
            );

    private ProgressionStateRepository() {
    }

    public static void registerComponent() {
        PlayerStateComponents.register(COMPONENT);
    }

    public static boolean isAvailable(Entity entity) {
        return state(entity) != null;
    }

    public static int counter(Entity entity, ProgressionCounter counter) {
        ProgressionPlayerState state = state(entity);
        // A null counter is treated like a missing state and reads as 0.
        return state == null || counter == null ? 0 : state.counter(counter);
    }

    public static boolean setCounter(Entity entity, ProgressionCounter counter, int value) {
        ProgressionPlayerState state = state(entity);
        if (state == null || counter == null) {
            return false;
        }
        state.setCounter(counter, value);
        return true;
    }

    /**
     * Unlike setCounter, this counts only for ServerPlayer entities; other entities get false even
     * when they have a state. At Integer.MAX_VALUE the +1 wraps to a negative value, which
     * setCounter then clamps to 0.
     */
    public static boolean incrementCounter(Entity entity, ProgressionCounter counter) {
        ProgressionPlayerState state = state(entity);
        if (!(entity instanceof ServerPlayer) || state == null || counter == null) {
            return false;
        }
        state.setCounter(counter, state.counter(counter) + 1);
        return true;
    }

    public static boolean recordBlackFlashRanged(Entity entity) {
        return incrementCounter(entity, ProgressionCounter.BLACK_FLASH_RANGED);
    }

    public static boolean recordDomainExpansionUsed(Entity entity) {
        return incrementCounter(entity, ProgressionCounter.DOMAIN_EXPANSION_USED);
    }

    public static boolean recordSimpleDomainUsed(Entity entity) {
        return incrementCounter(entity, ProgressionCounter.SIMPLE_DOMAIN_USED);
    }

    public static boolean recordFallingBlossomEmotionUsed(Entity entity) {
        return incrementCounter(entity, ProgressionCounter.FALLING_BLOSSOM_EMOTION_USED);
    }

    public static double physicalAbilityUsed(Entity entity) {
        ProgressionPlayerState state = state(entity);
        return state == null ? 0.0 : state.physicalAbilityUsed();
    }

    public static boolean setPhysicalAbilityUsed(Entity entity, double value) {
        ProgressionPlayerState state = state(entity);
        if (state == null) {
            return false;
        }
        state.setPhysicalAbilityUsed(value);
        return true;
    }

    /**
     * Only positive amounts are added, and NaN is skipped too. Zero or a negative amount still
     * returns true if a state exists; for example, adding -2 to 5.0 leaves 5.0.
     */
    public static boolean addPhysicalAbilityUsed(Entity entity, double value) {
        ProgressionPlayerState state = state(entity);
        if (state == null) {
            return false;
        }
        if (value > 0.0) {
            state.setPhysicalAbilityUsed(state.physicalAbilityUsed() + value);
        }
        return true;
    }

    /**
     * A missing state reads as false, so only isAvailable tells a cleared flag apart from an
     * entity with no state.
     */
    public static boolean pendingBarrierlessDomainMastery(Entity entity) {
        ProgressionPlayerState state = state(entity);
        return state != null && state.pendingBarrierlessDomainMastery();
    }

    public static boolean setPendingBarrierlessDomainMastery(Entity entity, boolean value) {
        ProgressionPlayerState state = state(entity);
        if (state == null) {
            return false;
        }
        state.setPendingBarrierlessDomainMastery(value);
        return true;
    }

    public static boolean observedDoubleJumpUnlock(Entity entity) {
        ProgressionPlayerState state = state(entity);
        return state != null && state.observedDoubleJumpUnlock();
    }

    public static boolean setObservedDoubleJumpUnlock(Entity entity, boolean value) {
        ProgressionPlayerState state = state(entity);
        if (state == null) {
            return false;
        }
        state.setObservedDoubleJumpUnlock(value);
        return true;
    }

    /**
     * A null result means the entity has no progression state, and each method above checks for it
     * before using the state.
     */
    private static ProgressionPlayerState state(Entity entity) {
        return PlayerStates.component(entity, COMPONENT);
    }
}
