/*
 * Keeps a JJC procedure's change to a player's queued curse power in line with this mod's CE
 * handling. observeBeforeJjc must run before the JJC call to record PlayerCursePowerChange, and
 * its ChangeObservation must be passed to synchronizeAfterJjc afterwards. That method reads the
 * queued value again and lets resolveReconciliation compare before, after and the requested
 * change. The result either leaves JJC's value in place, or resets the queued change to its
 * earlier value and then spends or recovers the amount through JjcCEAdapterSupport.
 */
package com.miravio.jja.integration.jjc.adapter;

import com.miravio.jja.integration.jjc.player.JjcPlayerStateAdapter;
import com.miravio.jja.integration.jjc.player.JjcPlayerVariablesAdapter;
import com.miravio.jja.player.jjc.JjcPlayerState;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.world.entity.Entity;

public final class ChangeCEProcedureAdapter {
    private ChangeCEProcedureAdapter() {
    }

    /**
     * With no player variables the observation is untracked, so the matching synchronizeAfterJjc
     * call returns without doing anything.
     */
    public static ChangeObservation observeBeforeJjc(Entity entity) {
        final JujutsucraftModVariables.PlayerVariables playerVariables = JjcPlayerVariablesAdapter.find(entity);
        return playerVariables == null
                ? ChangeObservation.untracked()
                : ChangeObservation.tracked(playerVariables.PlayerCursePowerChange);
    }

    public static void synchronizeAfterJjc(Entity entity, double requestedChange, ChangeObservation observation) {
        if (observation == null || !observation.tracked()) {
            return;
        }
        final JujutsucraftModVariables.PlayerVariables playerVariables = JjcPlayerVariablesAdapter.find(entity);
        if (playerVariables == null) {
            return;
        }
        // The queued change is read from this JjcPlayerState, and the reset below is written to it
        // before it goes to the support methods.
        final JjcPlayerState state = JjcPlayerStateAdapter.copyFrom(playerVariables);
        if (state == null) {
            return;
        }

        final ChangeReconciliation reconciliation = resolveReconciliation(
                observation.queuedChangeBefore(),
                state.PlayerCursePowerChange,
                requestedChange
        );
        if (reconciliation.kind() == ReconciliationKind.PRESERVE_JJC) {
            return;
        }
        // Resetting to the value from before the call keeps JJC's own change from adding to the
        // spend or recovery. For example, before 10 and after 15 gives base 10 with 5 recovered.
        state.PlayerCursePowerChange = reconciliation.queuedChangeBase();
        if (reconciliation.kind() == ReconciliationKind.SPEND) {
            JjcCEAdapterSupport.queueSpend(state, reconciliation.amount());
        } else {
            JjcCEAdapterSupport.recoverAndSync(entity, state, reconciliation.amount());
        }
    }

    // An observed rise is recovered, an observed drop is left as JJC queued it;
    // without an observed change the requested change decides.
    static ChangeReconciliation resolveReconciliation(
            double queuedChangeBefore,
            double queuedChangeAfter,
            double requestedChange
    ) {
        // Examples: before 10, after 7 keeps JJC's 7; before 10, after 10 with a request of -4
        // spends 4 from a base of 10; a request of +3 with no observed change recovers 3; a
        // request of 0 with no observed change keeps 10.
        final double observedChange = queuedChangeAfter - queuedChangeBefore;
        if (observedChange > 0.0D) {
            return ChangeReconciliation.recover(queuedChangeBefore, observedChange);
        }
        if (observedChange < 0.0D) {
            return ChangeReconciliation.preserveJjc(queuedChangeAfter);
        }
        if (requestedChange > 0.0D) {
            return ChangeReconciliation.recover(queuedChangeBefore, requestedChange);
        }
        if (requestedChange < 0.0D) {
            return ChangeReconciliation.spend(queuedChangeBefore, -requestedChange);
        }
        return ChangeReconciliation.preserveJjc(queuedChangeAfter);
    }

    /**
     * tracked is false only when no player variables were found; queuedChangeBefore is then 0 and
     * is never read.
     */
    public record ChangeObservation(boolean tracked, double queuedChangeBefore) {
        private static ChangeObservation tracked(double queuedChangeBefore) {
            return new ChangeObservation(true, queuedChangeBefore);
        }

        private static ChangeObservation untracked() {
            return new ChangeObservation(false, 0.0D);
        }
    }

    enum ReconciliationKind {
        PRESERVE_JJC,
        SPEND,
        RECOVER
    }

    /**
     * queuedChangeBase is what the queued change is set to. amount is 0 for PRESERVE_JJC and
     * always positive for SPEND and RECOVER, because each factory is only reached behind a strict
     * sign check.
     */
    record ChangeReconciliation(ReconciliationKind kind, double queuedChangeBase, double amount) {
        private static ChangeReconciliation preserveJjc(double queuedChangeAfter) {
            return new ChangeReconciliation(ReconciliationKind.PRESERVE_JJC, queuedChangeAfter, 0.0D);
        }

        private static ChangeReconciliation spend(double queuedChangeBefore, double amount) {
            return new ChangeReconciliation(ReconciliationKind.SPEND, queuedChangeBefore, amount);
        }

        private static ChangeReconciliation recover(double queuedChangeBefore, double amount) {
            return new ChangeReconciliation(ReconciliationKind.RECOVER, queuedChangeBefore, amount);
        }
    }
}
