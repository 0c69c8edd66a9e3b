/*
 * Holds three hooks for the thin ice breaker procedure. One passes an effect addition straight
 * through, one runs a counter step inside the Uro space distortion thin-ice window, and one picks
 * a branch from either Uro's or Okkotsu's configured behavior.
 */
package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.feature.jja.technique.JjaTechniqueApi;
import com.miravio.jja.feature.jja.technique.family.uro.UroSpaceDistortionService;
import com.miravio.jja.feature.jja.technique.shared.menu.TechniqueBehaviorId;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;

public final class ThinIceBreakerProcedureHook {
    private ThinIceBreakerProcedureHook() {
    }

    /**
     * Calls the wrapped operation with target and effectInstance exactly as given, so entity has
     * no effect on the result.
     */
    public static boolean addEffect(Entity entity, LivingEntity target, MobEffectInstance effectInstance, Operation<Boolean> original) {
        return original.call(target, effectInstance);
    }

    public static void runCounterInThinIceWindow(LevelAccessor world, Entity entity, Operation<Void> original) {
        // The service receives the wrapped operation together with world and entity, and controls
        // when it runs.
        UroSpaceDistortionService.runCounterInThinIceWindow(world, entity, original);
    }

    public static boolean resolveConfiguredThinIceBreakerBranch(Entity entity, boolean originalMode) {
        // This overload takes originalMode before two behavior ids, so either technique user's
        // configuration can decide the branch.
        return JjaTechniqueApi.resolveLegacyCrouchCheck(
                entity,
                originalMode,
                TechniqueBehaviorId.URO_THIN_ICE_BREAKER,
                TechniqueBehaviorId.OKKOTSU_THIN_ICE_BREAKER);
    }
}
