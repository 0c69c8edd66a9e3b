/*
 * Extends a technique selection key procedure so that addon techniques can be reached and
 * evaluated. The upper bound of technique ids is widened from JjaAddonTechniqueSelectionCatalog;
 * empty slot candidates, text and modifier state come from addon services. Candidate evaluation is
 * shared with ChangeTechniqueTestProcedureHook, which receives the original check as a
 * BooleanSupplier. The methods keep no state of their own.
 */
package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.feature.jja.technique.JjaTechniqueApi;
import com.miravio.jja.feature.jja.technique.shared.selection.JjaAddonTechniqueSelectionCatalog;
import com.miravio.jja.feature.jja.technique.shared.selection.TechniqueSelectionAddonInjector;
import com.miravio.jja.feature.jja.technique.shared.selection.TechniqueSelectionCandidate;
import com.miravio.jja.feature.player.input.JjaPlayerInputApi;

import java.util.function.BooleanSupplier;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public final class KeyChangeTechniqueOnKeyPressed5ProcedureHook {
    private KeyChangeTechniqueOnKeyPressed5ProcedureHook() {}

    public static double extendTechniqueUpperBound(double jjkMax) {
        // Never lowers the bound: with jjkMax 40 and a catalog maximum of 45 the result is 45,
        // while a catalog maximum of 30 keeps 40.
        return Math.max(jjkMax, JjaAddonTechniqueSelectionCatalog.maxCurseTechniqueId());
    }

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
            double styleReference,
            double techniqueReference,
            String slotState,
            BooleanSupplier original
    ) {
        // Same shared evaluation as the other key procedures; the original supplier is passed
        // through, not called here.
        return ChangeTechniqueTestProcedureHook.evaluateCandidate(
                world,
                x,
                y,
                z,
                entity,
                styleReference,
                techniqueReference,
                slotState,
                original);
    }

    public static boolean resolveTechniqueModifier(Entity entity, boolean keyDown) {
        // The returned value replaces the raw key state that the procedure would otherwise use.
        return JjaPlayerInputApi.resolveTechniqueModifierHeld(entity, keyDown);
    }
}
