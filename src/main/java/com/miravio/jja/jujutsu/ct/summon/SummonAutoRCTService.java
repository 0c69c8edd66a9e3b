/*
 * Runs each server tick for round deer and merged beast Agito summons, which heal their root
 * owner's side. A stunned summon, or one whose owner is dead, loses the healing effect this
 * service granted. Otherwise the summon turns toward the nearest ally that needs healing or the
 * nearest hostile target. It then gathers entities in a small box in front of it and keeps a
 * permanent reverse cursed technique effect while it is hurt or has targets. Allies in the box
 * receive healing output, hostile ranged ammo is discarded and hostile managed summons are
 * released. A persistent flag marks the effects this service added, so that only this service
 * removes them.
 */
package com.miravio.jja.jujutsu.ct.summon;

import com.miravio.jja.combat.targeting.JjcTargeting;
import com.miravio.jja.combat.targeting.NonHostileAttackPolicy;
import com.miravio.jja.combat.targeting.SummonTargetingPolicy;
import com.miravio.jja.jujutsu.rct.RCTContextService;
import com.miravio.jja.jujutsu.rct.RCTEntityAutoService;
import com.miravio.jja.jujutsu.rct.RCTHealGate;
import com.miravio.jja.jujutsu.rct.RCTMath;
import com.miravio.jja.jujutsu.rct.RCTOutputService;
import com.miravio.jja.jujutsu.rct.persistence.RCTEntityData;
import com.miravio.jja.world.jjc.content.JjcEffect;
import com.miravio.jja.world.jjc.content.JjcEffects;
import com.miravio.jja.world.jjc.entity.JjcEntityKind;
import com.miravio.jja.world.jjc.entity.JjcEntityKinds;
import com.miravio.jja.world.jjc.entity.JjcEntityRelations;
import com.miravio.jja.world.persistence.EntityPersistentData;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Drives automatic reverse cursed technique for supporting summons: self-healing,
 * healing nearby allies and neutralizing hostile projectiles and summons in front of them.
 */
final class SummonAutoRCTService {
	private static final String KEY_AUTO_RCT_MANAGED = "jjaSummonAutoRctManaged";
	private static final int RCT_EFFECT_DURATION = Integer.MAX_VALUE;
	private static final int RCT_EFFECT_AMPLIFIER = RCTEntityAutoService.entityAutoRctEffectAmplifier();
	/**
	 * Not used as a duration: the effect is reapplied once fewer than this many ticks remain.
	 */
	private static final int OUTPUT_EFFECT_DURATION = 2;
	private static final double ORIENTATION_SEARCH_RADIUS = 16.0;
	private static final TagKey<EntityType<?>> RANGED_AMMO = TagKey.m_203882_(
			Registries.f_256939_,
			ResourceLocation.fromNamespaceAndPath("forge", "ranged_ammo"));

	private SummonAutoRCTService() {
	}

	/**
	 * The stun and dead-owner checks come before orienting, so a disabled summon neither turns nor
	 * heals.
	 */
	public static void tick(LivingEntity summon) {
		if (summon == null || summon.m_9236_().m_5776_() || !supportsAutoRct(summon)) {
			return;
		}
		if (summon.m_21023_(JjcEffects.get(JjcEffect.STUN))) {
			clearManagedRct(summon);
			return;
		}
		LivingEntity owner = resolveLivingOwner(summon);
		// An ownerless summon continues, but it finds no output targets and only heals itself.
		if (owner != null && !owner.m_6084_()) {
			clearManagedRct(summon);
			return;
		}

		orientToNearestExternalTarget(summon, owner);

		OutputTargets outputTargets = collectOutputTargets(summon, owner);
		boolean needsRct = !RCTHealGate.isRctFullyHealed(summon) || !outputTargets.isEmpty();
		if (needsRct) {
			ensureManagedRct(summon);
		} else {
			clearManagedRct(summon);
		}
		if (!outputTargets.isEmpty()) {
			applyOutput(summon, outputTargets);
		}
	}

	private static OutputTargets collectOutputTargets(LivingEntity summon, LivingEntity owner) {
		List<LivingEntity> healingTargets = new ArrayList<>();
		List<Entity> neutralizationTargets = new ArrayList<>();
		if (owner == null) {
			return new OutputTargets(healingTargets, neutralizationTargets);
		}
		// Output area sits one body width in front of the summon, near eye height.
		double distance = summon.m_20205_();
		Vec3 center = new Vec3(
				summon.m_20185_() + summon.m_20154_().f_82479_ * distance,
				summon.m_20186_() + summon.m_20206_() * 0.9 + summon.m_20154_().f_82480_ * distance,
				summon.m_20189_() + summon.m_20154_().f_82481_ * distance);
		// Example: a summon of width 1 and height 2 at (0, 64, 0), looking along +z, gets center
		// (0, 65.8, 1). That gives a 3-block cube from (-1.5, 64.3, -0.5) to (1.5, 67.3, 2.5). A
		// living entity may land in both lists.
		AABB outputArea = new AABB(center, center).m_82400_(distance * 1.5);
		for (Entity candidate : summon.m_9236_().m_45933_(summon, outputArea)) {
			if (candidate instanceof LivingEntity living) {
				if (living.m_6084_() && RCTContextService.canReceiveRctOutput(living) && shouldTargetOutput(summon, owner, living)) {
					healingTargets.add(living);
				}
			}
			if (isNeutralizationCandidate(summon, owner, candidate)) {
				neutralizationTargets.add(candidate);
			}
		}
		return new OutputTargets(healingTargets, neutralizationTargets);
	}

	private static void ensureManagedRct(LivingEntity summon) {
		MobEffect effect = JjcEffects.get(JjcEffect.REVERSE_CURSED_TECHNIQUE);
		MobEffectInstance current = summon.m_21124_(effect);
		// The effect is reapplied when it is missing, at another amplifier or about to expire. The
		// flag is set on every call so that clearing knows this service owns the effect.
		if (current == null
				|| current.m_19564_() != RCT_EFFECT_AMPLIFIER
				|| current.m_19557_() < OUTPUT_EFFECT_DURATION) {
			summon.m_7292_(new MobEffectInstance(effect, RCT_EFFECT_DURATION,
					RCT_EFFECT_AMPLIFIER, true, false));
		}
		EntityPersistentData.set(summon, RCTEntityData.SUMMON_AUTO_RCT_MANAGED, true);
	}

	private static void clearManagedRct(LivingEntity summon) {
		if (EntityPersistentData.get(summon, RCTEntityData.SUMMON_AUTO_RCT_MANAGED)) {
			EntityPersistentData.clear(summon, RCTEntityData.SUMMON_AUTO_RCT_MANAGED);
			// The effect stays if the general entity auto-RCT service also manages the summon, so
			// one system never strips the other's effect.
			if (!RCTEntityAutoService.isManaged(summon)) {
				summon.m_21195_(JjcEffects.get(JjcEffect.REVERSE_CURSED_TECHNIQUE));
			}
		}
	}

	private static void applyOutput(LivingEntity summon, OutputTargets outputTargets) {
		for (LivingEntity target : outputTargets.healing()) {
			RCTOutputService.applyOutputFromCaster(summon, target);
		}
		for (Entity target : outputTargets.neutralization()) {
			// Ammo is removed outright. Any other target already passed the returnable managed
			// summon check and is released.
			if (target.m_6095_().m_204039_(RANGED_AMMO)) {
				target.m_146870_();
			} else {
				OwnedSummonReleaseService.release(
						target, SummonReleaseReason.POSITIVE_ENERGY_NEUTRALIZATION);
			}
		}
	}

	private static boolean supportsAutoRct(LivingEntity summon) {
		return JjcEntityKinds.is(summon, JjcEntityKind.RoundDeerEntity)
				|| JjcEntityKinds.is(summon, JjcEntityKind.MergedBeastAgitoEntity);
	}

	private static LivingEntity resolveLivingOwner(LivingEntity summon) {
		return JjcEntityRelations.rootLivingOwner(summon.m_9236_(), summon);
	}

	private static boolean shouldTargetOutput(LivingEntity summon, LivingEntity owner, LivingEntity target) {
		if (target == null || target == summon) {
			return false;
		}
		// Player-owned summons follow the shared summon targeting policy. The affinity rules below
		// apply only to non-player owners.
		if (owner instanceof Player) {
			return SummonTargetingPolicy.shouldTargetRctOutput(summon.m_9236_(), summon, target);
		}
		if (target == owner) {
			return true;
		}
		// Positive energy harms cursed spirits, so they are only targeted when hostile.
		boolean hostileToOwner = NonHostileAttackPolicy.canAttackByAffinity(
				summon.m_9236_(), target, owner);
		return RCTMath.isCursedSpirit(target) ? hostileToOwner : !hostileToOwner;
	}

	private static void orientToNearestExternalTarget(LivingEntity summon, @Nullable LivingEntity owner) {
		if (owner == null || !(summon instanceof Mob mob)) {
			return;
		}
		// Unlike output collection, allies here must also be below full health. The search spans
		// 16 blocks around the summon's bounding box, and the closest match by squared distance
		// wins.
		Entity nearest = summon.m_9236_().m_6249_(summon,
						summon.m_20191_().m_82400_(ORIENTATION_SEARCH_RADIUS),
						candidate -> candidate != summon
								&& (candidate instanceof LivingEntity living
										&& living.m_6084_()
										&& !RCTHealGate.isRctFullyHealed(living)
										&& RCTContextService.canReceiveRctOutput(living)
										&& shouldTargetOutput(summon, owner, living))
								|| isNeutralizationCandidate(summon, owner, candidate))
				.stream()
				.min(Comparator.comparingDouble(summon::m_20280_))
				.orElse(null);
		if (nearest != null) {
			mob.m_21563_().m_24960_(nearest, 90.0F, 90.0F);
			// The atan2 of the z and x offsets, minus 90 degrees, gives the game's yaw. For
			// example, a target straight along +z gives atan2(1, 0) = 90, so the yaw is 0.
			float yaw = (float) Math.toDegrees(Math.atan2(
					nearest.m_20189_() - summon.m_20189_(),
					nearest.m_20185_() - summon.m_20185_()))
					- 90.0F;
			summon.m_5618_(yaw);
			summon.m_5616_(yaw);
		}
	}

	private static boolean isNeutralizationCandidate(
			LivingEntity summon, LivingEntity owner, Entity candidate) {
		if (candidate == null
				|| candidate == summon
				|| !candidate.m_6084_()
				|| candidate.getPersistentData().m_128471_("domain_entity")
				|| candidate.getPersistentData().m_128471_("DomainAttack")) {
			return false;
		}
		// Ammo with no known shooter is always neutralized. Otherwise it is neutralized only if
		// the owner may attack the shooter, taken from the projectile or else from the root owner.
		if (candidate.m_6095_().m_204039_(RANGED_AMMO)) {
			Entity projectileOwner = candidate instanceof Projectile projectile
					? projectile.m_19749_()
					: JjcEntityRelations.rootOwner(candidate.m_9236_(), candidate);
			return projectileOwner == null
					|| JjcTargeting.canAttack(candidate.m_9236_(), owner, projectileOwner);
		}
		// Other entities qualify only as returnable managed summons whose direct owner is absent
		// or attackable by this summon's owner.
		if (!SummonReturnService.isReturnableManagedSummon(candidate)) {
			return false;
		}
		Entity candidateOwner = JjcEntityRelations.directOwner(candidate.m_9236_(), candidate);
		return candidateOwner == null
				|| JjcTargeting.canAttack(candidate.m_9236_(), owner, candidateOwner);
	}

	/**
	 * Entities found in the output area, split into allies to heal and entities to neutralize.
	 */
	private record OutputTargets(
			List<LivingEntity> healing, List<Entity> neutralization) {
		boolean isEmpty() {
			return healing.isEmpty() && neutralization.isEmpty();
		}
	}
}
