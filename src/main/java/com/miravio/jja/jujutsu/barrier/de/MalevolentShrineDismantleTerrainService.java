/*
 * Decides when domain dismantle may hit targets that have no cursed energy or have a complete
 * physical gift, and scales how many terrain destruction attempts are made. The entity overloads
 * gather five conditions from the attacker's persistent data, the domain runtime and the active
 * slash scope. They then defer to the plain boolean check.
 */
package com.miravio.jja.jujutsu.barrier.de;

import com.miravio.jja.combat.damage.AttackExecution;
import com.miravio.jja.combat.damage.JjaTechniqueAttackOrigin;
import com.miravio.jja.jujutsu.barrier.BarrierSettings;
import com.miravio.jja.jujutsu.barrier.curtain.CurtainViewerRules;
import com.miravio.jja.player.jjc.JjcPlayerState;
import com.miravio.jja.player.jjc.JjcPlayerStates;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

/**
 * Malevolent Shrine helpers.
 *
 * In a barrierless domain, dismantle 105 may affect targets without cursed
 * energy or with complete physical gifts.
 */
public final class MalevolentShrineDismantleTerrainService {
	private static final int MALEVOLENT_SHRINE_DOMAIN_SKILL = 1;
	private static final int DISMANTLE_SKILL = 105;
	private static final ResourceLocation NO_CURSE_POWER_TAG_ID = ResourceLocation.fromNamespaceAndPath("forge",
			"no_curse_power");

	private MalevolentShrineDismantleTerrainService() {
	}

	public static boolean shouldAllowCompletePhysicalGiftedTarget(int skillDomain, boolean barrierlessDomainActive,
			boolean automaticDomainAttack, int skillId, boolean noCETarget) {
		// All five conditions must hold: domain skill 1, an active barrierless domain, a
		// domain-origin automatic attack, current skill 105 and a no-CE target. A cleave pass with
		// skill 106 therefore always fails.
		return skillDomain == MALEVOLENT_SHRINE_DOMAIN_SKILL && barrierlessDomainActive && automaticDomainAttack
				&& skillId == DISMANTLE_SKILL && noCETarget;
	}

	public static boolean shouldAllowCompletePhysicalGiftedTarget(Entity attacker, Entity target) {
		return shouldAllowCompletePhysicalGiftedTarget(attacker, target, JjaTechniqueAttackOrigin.DOMAIN);
	}

	public static boolean shouldAllowCompletePhysicalGiftedTarget(Entity attacker, Entity target,
			JjaTechniqueAttackOrigin attackOrigin) {
		if (attacker == null || target == null) {
			return false;
		}

		// skill_domain is stored as a double and rounded, so 0.6 counts as 1. The skill comes from
		// the active slash scope, so outside a scope for this attacker it is 0 and the check
		// fails.
		return shouldAllowCompletePhysicalGiftedTarget((int) Math.round(attacker.getPersistentData().m_128459_("skill_domain")),
				DomainExpansionRadiusRuntime.isBarrierlessActive(attacker),
				attackOrigin == JjaTechniqueAttackOrigin.DOMAIN && AttackExecution.isDomainActive(attacker),
				MalevolentShrineSlashExecutionScope.currentSkill(attacker),
				isNoCETarget(target) || CurtainViewerRules.isCompletePhysicalGifted(target));
	}

	public static boolean shouldIgnoreSelectiveSureHit(Entity attacker, Entity target) {
		// Applies the same rule, with domain origin, as the condition for skipping selective
		// sure-hit.
		return shouldAllowCompletePhysicalGiftedTarget(attacker, target);
	}

	public static boolean isNoCETarget(Entity target) {
		if (target instanceof Player player) {
			JjcPlayerState variables = JjcPlayerStates.getOrDefault(player);
			// Players count as having no cursed energy only when their former curse power is
			// exactly 0.0. Non-players are judged by the forge:no_curse_power entity type tag, and
			// a null target is false.
			return variables.PlayerCursePowerFormer == 0.0D;
		}

		return target != null
				&& target.m_6095_().m_204039_(
						TagKey.m_203882_(Registries.f_256939_, NO_CURSE_POWER_TAG_ID));
	}

	/**
	 * With terrain destruction scaling on, terrain destruction is attempted once per level of the
	 * owner's strength effect (at least once).
	 */
	public static int scaleTerrainIterations(int iterations, Entity owner) {
		// For example, 3 iterations at strength 2 give 6, while strength 0 or below counts as 1
		// and gives 3. With scaling off the count is returned unchanged.
		return BarrierSettings.malevolentShrineTerrainDestructionScaling()
				? iterations * Math.max(1, DomainImbueService.resolveEffectiveStrength(owner)) : iterations;
	}

}
