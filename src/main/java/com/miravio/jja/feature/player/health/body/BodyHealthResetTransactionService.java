/*
 * Brackets an action so that the entity's body health comes through it. beginResetTransaction
 * pushes a snapshot of the state; finishResetTransaction pops it, runs
 * PlayerPhysicalAbilityProcedure for players, then restores the snapshot and resyncs. Snapshots
 * sit in a stack per UUID, so nested brackets unwind innermost first, and begin and finish must be
 * called in pairs on the same entity. Server-side living entities with a state take part; for any
 * other entity both calls return early.
 */
package com.miravio.jja.feature.player.health.body;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import net.mcreator.jujutsucraft.procedures.PlayerPhysicalAbilityProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

final class BodyHealthResetTransactionService {
    // Per-entity stack of body health snapshots, so nested transactions restore in order
    private static final Map<UUID, Deque<CompoundTag>> RESET_SNAPSHOTS = new ConcurrentHashMap<>();

    private BodyHealthResetTransactionService() {
    }

    static void beginResetTransaction(Entity entity) {
        LivingEntity livingEntity = BodyHealthStateService.resolveServerLivingEntity(entity);
        PlayerBodyHealthState state = BodyHealthStateService.ensureServerBodyHealthState(livingEntity);
        if (livingEntity == null || state == null) {
            return;
        }

        // Pushes onto the head of the deque, and pop later takes the newest snapshot, matching the
        // most recent begin.
        RESET_SNAPSHOTS.computeIfAbsent(livingEntity.m_20148_(), ignored -> new ArrayDeque<>())
                .push(state.snapshot());
    }

    static void finishResetTransaction(Entity entity) {
        LivingEntity livingEntity = BodyHealthStateService.resolveServerLivingEntity(entity);
        PlayerBodyHealthState state = BodyHealthStateService.ensureServerBodyHealthState(livingEntity);
        if (livingEntity == null || state == null) {
            return;
        }

        Deque<CompoundTag> snapshots = RESET_SNAPSHOTS.get(livingEntity.m_20148_());
        // A finish with no matching begin returns without restoring or syncing anything.
        if (snapshots == null || snapshots.isEmpty()) {
            return;
        }

        CompoundTag snapshot = snapshots.pop();
        // Dropping the emptied deque keeps the map from holding entries for entities with no open
        // transaction.
        if (snapshots.isEmpty()) {
            RESET_SNAPSHOTS.remove(livingEntity.m_20148_());
        }

        // The restore sits in finally, so the snapshot is applied even if the procedure throws,
        // and the state never keeps what the procedure left.
        try {
            if (livingEntity instanceof Player player) {
                PlayerPhysicalAbilityProcedure.execute(player);
            }
        } finally {
            // Restores using a profile rebuilt from the entity at finish time, then pushes the
            // result to the vanilla projection and to clients.
            state.restoreFromSnapshot(snapshot, BodyHealthProfile.fromEntity(livingEntity));
            BodyHealthVanillaDataService.syncProjection(livingEntity, state);
            BodyHealthStateService.syncBodyAndPlayerState(livingEntity, state);
        }
    }

    /**
     * Finish runs in finally, so the snapshot is popped even when the action throws; otherwise it
     * would stay on the stack and be restored by a later outer finish.
     */
    static <T> T preserveDamageModel(Entity entity, Supplier<T> action) {
        beginResetTransaction(entity);
        try {
            return action.get();
        } finally {
            finishResetTransaction(entity);
        }
    }

    static void preserveDamageModel(Entity entity, Runnable action) {
        preserveDamageModel(entity, () -> {
            action.run();
            return null;
        });
    }

    static boolean clearAllEffectsPreservingDamageModel(LivingEntity entity) {
        // Runs the entity's m_21219_ inside the bracket and returns its boolean result.
        return preserveDamageModel(entity, (Supplier<Boolean>) entity::m_21219_);
    }
}
