/*
 * Gathers the overrides a cursed-tool ability procedure reads or applies. Equipment and main-hand
 * reads pass through the Mahoraga wheel and twinned-body services, and adaptation progress and its
 * start message come from the Mahoraga adaptation classes. Technique disruption effects are
 * adapted before they are applied and reported afterward. Each method delegates and returns the
 * service's result, replacing it only where the disruption effect comes back null.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.ct.activation.disruption.CursedToolTechniqueDisruptionService;
import com.miravio.jja.jujutsu.ct.character.mahoraga.MahoragaAdaptationDisplay;
import com.miravio.jja.jujutsu.ct.character.mahoraga.MahoragaAdaptationRegistration;
import com.miravio.jja.jujutsu.ct.character.mahoraga.MahoragaWheelEquipment;
import com.miravio.jja.jujutsu.trait.twinnedbody.TwinnedBodyEffectiveMainHandService;

import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public final class CursedToolsAbilityProcedureAdapter {
	private CursedToolsAbilityProcedureAdapter() {
	}

	public static ItemStack resolveEquipmentRead(LivingEntity entity, EquipmentSlot slot, ItemStack original) {
		return MahoragaWheelEquipment.resolveEquipmentRead(entity, slot, original);
	}

	public static ItemStack resolveTechniqueDisruptionMainHandRead(LivingEntity entity, ItemStack original) {
		// The infinity-bypass tool check is handed to the twinned-body service as the predicate it
		// resolves with.
		return TwinnedBodyEffectiveMainHandService.resolveOrOriginal(
				entity,
				original,
				TwinnedBodyEffectiveMainHandService::isInfinityBypassTool);
	}

	public static double resolveAdaptationProgress(Entity entity, String damageTypeKey, double originalProgress) {
		// The two trailing arguments are fixed as null and false for every call made from here.
		return MahoragaAdaptationRegistration.resolveProgress(
				entity,
				damageTypeKey,
				originalProgress,
				null,
				false);
	}

	public static Component consumeAdaptationStartMessage(Entity entity) {
		return MahoragaAdaptationDisplay.consumeStartMessage(entity);
	}

	public static MobEffectInstance resolveTechniqueDisruptionEffect(Entity source, MobEffectInstance effectInstance) {
		MobEffectInstance adapted = CursedToolTechniqueDisruptionService.resolveAppliedEffect(source, effectInstance);
		// A null result from the service is replaced by a new instance built from the original
		// with a duration of 0, so callers never receive null.
		return adapted != null ? adapted : new MobEffectInstance(effectInstance.m_19544_(), 0);
	}

	public static void afterTechniqueDisruptionEffect(Entity source, LivingEntity target,
			MobEffectInstance effectInstance) {
		CursedToolTechniqueDisruptionService.handleAttemptedEffect(source, target, effectInstance);
	}
}
