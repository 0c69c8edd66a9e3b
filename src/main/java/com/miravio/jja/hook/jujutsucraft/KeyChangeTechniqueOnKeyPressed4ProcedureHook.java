/*
 * Connects a technique selection key procedure to addon services without holding state. Text comes
 * from JjaTechniqueApi, empty slot candidates from TechniqueSelectionAddonInjector, and modifier
 * state from JjaPlayerInputApi. Candidate checks go to ChangeTechniqueTestProcedureHook together
 * with the original check as a BooleanSupplier, so that the same evaluation is reused by the other
 * key procedures.
 */
package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.feature.jja.technique.JjaTechniqueApi;
import com.miravio.jja.feature.jja.technique.shared.selection.TechniqueSelectionAddonInjector;
import com.miravio.jja.feature.jja.technique.shared.selection.TechniqueSelectionCandidate;
import com.miravio.jja.feature.player.input.JjaPlayerInputApi;

import java.util.function.BooleanSupplier;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public final class KeyChangeTechniqueOnKeyPressed4ProcedureHook {
    private KeyChangeTechniqueOnKeyPressed4ProcedureHook() {}

    public static String jjaGetKeyOrString(Component component) {
        return JjaTechniqueApi.jjaGetKeyOrString(component);
    }

    public static TechniqueSelectionCandidate resolveEmptySlotCandidate(
            Entity entity,
            String newString,
            Object settings,
            double ct,
            double _select
    ) {
        return TechniqueSelectionAddonInjector.resolveEmptySlotCandidate(entity, newString, settings, ct, _select);
    }

    public static boolean evaluateCandidate(
            LevelAccessor world,
            double x,
            double y,
            double z,
            Entity entity,
            double styleIdentity,
            double techniqueIndex,
            String vanillaTechniqueName,
            BooleanSupplier original
    ) {
        // Style, technique index and name are forwarded unchanged, along with the original
        // supplier for the shared hook to consult.
        return ChangeTechniqueTestProcedureHook.evaluateCandidate(
                world,
                x,
                y,
                z,
                entity,
                styleIdentity,
                techniqueIndex,
                vanillaTechniqueName,
                original);
    }

    /**
     * Lets the input API decide whether the modifier counts as held, starting from the raw key
     * state.
     */
    public static boolean resolveTechniqueModifier(Entity entity, boolean keyDown) {
        return JjaPlayerInputApi.resolveTechniqueModifierHeld(entity, keyDown);
    }
}
