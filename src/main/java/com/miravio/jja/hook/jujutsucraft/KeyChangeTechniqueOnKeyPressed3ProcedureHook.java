/*
 * Bridges a technique selection key procedure to addon services: empty slot candidates come from
 * TechniqueSelectionAddonInjector, key or string text from JjaTechniqueApi, and the modifier key
 * state from JjaPlayerInputApi. Candidate evaluation is shared with
 * ChangeTechniqueTestProcedureHook, which receives the original check as a BooleanSupplier. Each
 * method is a stateless pass-through, so the procedure's behaviour is decided entirely by those
 * services.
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

public final class KeyChangeTechniqueOnKeyPressed3ProcedureHook {
    private KeyChangeTechniqueOnKeyPressed3ProcedureHook() {}

    public static TechniqueSelectionCandidate resolveEmptySlotCandidate(
            Entity entity,
            String newString,
            Object settings,
            double ct,
            double _select
    ) {
        return TechniqueSelectionAddonInjector.resolveEmptySlotCandidate(entity, newString, settings, ct, _select);
    }

    public static String jjaGetKeyOrString(Component component) {
        return JjaTechniqueApi.jjaGetKeyOrString(component);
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
        // Forwards every argument in order, including the original supplier, so the shared hook
        // decides whether to run it.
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

    /**
     * The raw key state is passed on, and the input API's answer replaces it.
     */
    public static boolean resolveTechniqueModifier(Entity entity, boolean keyDown) {
        return JjaPlayerInputApi.resolveTechniqueModifierHeld(entity, keyDown);
    }
}
