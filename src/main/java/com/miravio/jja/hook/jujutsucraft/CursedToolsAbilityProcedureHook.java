/*
 * Intercepts reads and effect applications in the cursed tools ability procedure. Equipment reads
 * and adaptation progress go through Mahoraga adaptation. The main-hand read for technique
 * disruption goes through the twinned-body service, filtered by the infinity-bypass tool test.
 * Applying the disruption effect first lets the disruption service adjust or drop the effect, and
 * then reports the attempt to it.
 */
package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.feature.jja.technique.family.mahoraga.MahoragaAdaptation;
import com.miravio.jja.feature.jja.technique.shared.activation.CursedToolTechniqueDisruptionService;
import com.miravio.jja.feature.jja.traits.twinnedbody.TwinnedBodyEffectiveMainHandService;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public final class CursedToolsAbilityProcedureHook {
    private CursedToolsAbilityProcedureHook() {
    }

    public static ItemStack resolveEquipmentRead(LivingEntity livingEntity, EquipmentSlot equipmentSlot, ItemStack original) {
        return MahoragaAdaptation.resolveEquipmentRead(livingEntity, equipmentSlot, original);
    }

    /**
     * resolveOrOriginal receives the original stack and isInfinityBypassTool as a filter, so the
     * procedure can see a different main-hand stack from the twinned-body service.
     */
    public static ItemStack resolveTechniqueDisruptionMainHandRead(LivingEntity livingEntity, ItemStack original) {
        return TwinnedBodyEffectiveMainHandService.resolveOrOriginal(
                livingEntity,
                original,
                TwinnedBodyEffectiveMainHandService::isInfinityBypassTool);
    }

    /**
     * The last two arguments to resolveRegistrationProgress are fixed at null and false for this
     * call site.
     */
    public static double resolveAdaptationProgress(Entity entity, String key, double originalValue) {
        return MahoragaAdaptation.resolveRegistrationProgress(entity, key, originalValue, null, false);
    }

    public static Component consumeAdaptationStartMessage(Entity entity) {
        return MahoragaAdaptation.consumeAdaptationStartMessage(entity);
    }

    public static boolean applyTechniqueDisruptionEffect(
                Entity source,
                LivingEntity target,
                MobEffectInstance effectInstance,
                Operation<Boolean> original) {
        MobEffectInstance adjustedEffect = CursedToolTechniqueDisruptionService.resolveAppliedEffect(source, effectInstance);
        // A null adjusted effect short-circuits, so the original application is skipped and false
        // is returned.
        boolean applied = adjustedEffect != null && original.call(target, adjustedEffect);
        // This runs whether or not the effect applied, and it is passed the unadjusted effect
        // instance.
        CursedToolTechniqueDisruptionService.handleAttemptedEffect(source, target, effectInstance);
        return applied;
    }

}
