/*
 * Static hooks that forward Inumaki calls to three services: guard mitigation, technique usage
 * refund and return handling. Each method passes its arguments through unchanged and hands back
 * the service's result, so callers depend only on this class.
 */
package com.miravio.jja.jujutsu.ct.jjc.character;

import com.miravio.jja.jujutsu.ct.character.inumaki.CursedSpeechGuardMitigationService;
import com.miravio.jja.jujutsu.ct.character.inumaki.InumakiReturnService;
import com.miravio.jja.jujutsu.ct.character.inumaki.InumakiTechniqueUsageRefundService;
import com.miravio.jja.player.jjc.JjcPlayerState;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public final class InumakiJjcHooks {
	/**
	 * Private so the class is never instantiated; all access goes through the static hooks.
	 */
	private InumakiJjcHooks() {
	}

	public static void captureGuard(Entity attacker, Entity target) {
		CursedSpeechGuardMitigationService.captureGuardContext(attacker, target);
	}

	public static void recordRangeHit(Entity attacker) {
		CursedSpeechGuardMitigationService.recordRangeHit(attacker);
	}

	/**
	 * The mitigated value is only the return value, so the caller must use it in place of its own
	 * amount for any reduction to apply.
	 */
	public static float adjustDamage(Entity attacker, Entity target, float amount) {
		return CursedSpeechGuardMitigationService.adjustDamage(attacker, target, amount);
	}

	/**
	 * Returns the instance the mitigation service hands back, which the caller must apply instead
	 * of the one it passed in.
	 */
	public static MobEffectInstance adjustEffect(Entity attacker, Entity target, MobEffectInstance effect) {
		return CursedSpeechGuardMitigationService.adjustEffectInstance(attacker, target, effect);
	}

	public static void recordPendingUsage(Entity entity, double delta) {
		InumakiTechniqueUsageRefundService.recordPendingUsageDelta(entity, delta);
	}

	/**
	 * Takes the player state alongside the entity so the refund service can write the refunded
	 * usage back into it.
	 */
	public static void refundPendingUsage(Entity entity, JjcPlayerState state) {
		InumakiTechniqueUsageRefundService.refundPendingNoHitUsage(entity, state);
	}

	/**
	 * The boolean from tryHandle is returned as is, so the caller can branch on whether the return
	 * was handled.
	 */
	public static boolean handleReturn(LevelAccessor world, double x, double y, double z, Entity entity) {
		return InumakiReturnService.tryHandle(world, x, y, z, entity);
	}

	public static boolean isReturnSkill(Entity entity) {
		return InumakiReturnService.isReturnSkill(entity);
	}

	public static boolean handleRangeReturn(Entity caster, Entity target) {
		return InumakiReturnService.tryHandleRangeHit(caster, target);
	}
}
