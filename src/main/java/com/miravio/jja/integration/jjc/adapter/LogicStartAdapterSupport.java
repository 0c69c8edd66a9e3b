/*
 * Applies extra start rules to the results of the JJC technique-start procedure.
 * applyPlayerTechniqueStartRules chains several gates over the original outcome and records the
 * final value with TechniqueEntityStartGuard. resolveEffectCheck rewrites the procedure's cooldown
 * and domain-amplification effect checks, and the simple domain duration is forwarded to
 * TechniqueStartGate.
 */
package com.miravio.jja.integration.jjc.adapter;

import com.miravio.jja.jujutsu.ct.activation.TechniqueEntityStartGuard;
import com.miravio.jja.jujutsu.ct.activation.TechniqueSkillResolver;
import com.miravio.jja.jujutsu.ct.activation.TechniqueStartGate;
import com.miravio.jja.jujutsu.ct.character.ishigori.IshigoriGraniteRCTCasting;
import com.miravio.jja.jujutsu.ct.character.kenjaku.KenjakuBodyTakeoverService;
import com.miravio.jja.jujutsu.ct.character.yaga.YagaDollCreationService;
import com.miravio.jja.jujutsu.ct.effect.JjaMobEffects;
import com.miravio.jja.jujutsu.ct.jjc.character.okkotsu.OkkotsuReturnRikaService;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class LogicStartAdapterSupport {
	private LogicStartAdapterSupport() {
	}

	public static boolean applyPlayerTechniqueStartRules(Entity source, boolean originalResult) {
		// The availability and domain-type rules are only checked when the selected technique may start
		boolean adjustedResult = KenjakuBodyTakeoverService.shouldAllowPassiveToggle(source,
				YagaDollCreationService.canStartSelectedTechnique(source)
						&& TechniqueStartGate.applyDomainTypeBindingRule(source,
								TechniqueStartGate.applyTechniqueAvailabilityRule(source, originalResult)));
		// Recording happens after all the gates, so the guard sees the adjusted result rather than
		// the procedure's original one.
		TechniqueEntityStartGuard.recordLogicStartResult(source, adjustedResult);
		return adjustedResult;
	}

	public static boolean resolveEffectCheck(Entity source, boolean isCooldownTime,
			boolean isDomainAmplification, boolean originalResult) {
		// For a Rika skill, only the Rika cooldown effect counts as the cooldown and replaces the
		// original check; a source that is not living is treated as not on cooldown.
		if (isCooldownTime && OkkotsuReturnRikaService.isRikaSkill(TechniqueSkillResolver.resolveSelectedSkillId(source))) {
			return source instanceof LivingEntity livingEntity
					&& livingEntity.m_21023_(JjaMobEffects.COOLDOWN_TIME_RIKA.get());
		}
		// A true result is turned into false when the granite RCT cast may start despite domain
		// amplification; in every other case the original result stands.
		if (originalResult && isDomainAmplification
				&& IshigoriGraniteRCTCasting.canStartDespiteDomainAmplification(source)) {
			return false;
		}
		return originalResult;
	}

	public static int resolveSimpleDomainDuration(Entity source, int originalDuration) {
		return TechniqueStartGate.resolveSimpleDomainDurationForPlayer(source, originalDuration);
	}
}
