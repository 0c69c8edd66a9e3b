/*
 * Gathers combat-damage queries and scoped damage flags behind static methods, most of which
 * forward directly to JjaAttackDamageTypeResolver, JjaTechniqueAttackContext, JjaDamageContext or
 * LogicalAttackHitGate. The logic added here decides whether a hit comes from Hanami wood, which,
 * together with slash attacks, lets damage skip guard mitigation. Continuous technique hits run
 * inside a thread-local scope, so code called from within the hit, such as the range cooldown
 * bypass, can see that state. Scopes returned here must be closed on the thread that opened them,
 * usually with try-with-resources.
 */
package com.miravio.jja.feature.combat.damage;

import com.miravio.jja.compat.jujutsucraft.JjaJujutsucraftRuntimeApi;
import com.miravio.jja.feature.jja.technique.JjaTechniqueApi;

import javax.annotation.Nullable;

import net.mcreator.jujutsucraft.entity.WoodenBall1Entity;
import net.mcreator.jujutsucraft.entity.WoodenSpear1Entity;
import net.mcreator.jujutsucraft.entity.WoodenSpear2Entity;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

@SuppressWarnings("null")
public final class JjaCombatDamageApi {
	private JjaCombatDamageApi() {
	}

	public static boolean isSlashAttack(@Nullable DamageSource source, @Nullable Entity directEntity, @Nullable Entity attacker) {
		return JjaAttackDamageTypeResolver.isSlashAttack(source, directEntity, attacker);
	}

	public static boolean bypassesDomainAmplificationReduction(@Nullable DamageSource source) {
		// Passes an entity read from the source as the attacker so the resolver can check both,
		// and a null source gives a null attacker.
		return JjaAttackDamageTypeResolver.bypassesDomainAmplificationReduction(source, source == null ? null : source.m_7639_());
	}

	public static boolean bypassesDomainAmplificationReduction(@Nullable Entity attacker) {
		return JjaAttackDamageTypeResolver.bypassesDomainAmplificationReduction(attacker);
	}

	public static boolean isDomainAmplificationBypassingSkill(int skillId, boolean rikaPureLoveSource, boolean nonTechniqueEnergyWaveSource) {
		return JjaAttackDamageTypeResolver.isDomainAmplificationBypassingSkill(skillId, rikaPureLoveSource, nonTechniqueEnergyWaveSource);
	}

	public static boolean bypassesGuardMitigation(@Nullable DamageSource source, @Nullable Entity directEntity, @Nullable Entity attacker) {
		// Either test alone is enough, and the Hanami lookups run only when the slash test fails.
		return isSlashAttack(source, directEntity, attacker) || isHanamiWoodAttack(source, directEntity, attacker);
	}

	public static boolean isHanamiWoodAttack(@Nullable DamageSource source, @Nullable Entity directEntity, @Nullable Entity attacker) {
		// Explicit arguments win, and an entity is read from the source only when the matching
		// argument is null, staying null when the source is also null. Each resulting entity is
		// tested both directly and through its root owner, so an entity whose root owner is a
		// wooden spear or ball, or is using a Hanami wood skill, also counts.
		Entity hanamiDirectEntity = directEntity == null ? source == null ? null : source.m_7640_() : directEntity;
		Entity hanamiAttacker = attacker == null ? source == null ? null : source.m_7639_() : attacker;
		return isHanamiWoodAttackSource(hanamiDirectEntity)
			|| isHanamiWoodAttackSource(hanamiAttacker)
			|| isHanamiWoodRootOwner(hanamiDirectEntity)
			|| isHanamiWoodRootOwner(hanamiAttacker);
	}

	public static JjaTechniqueAttackOrigin resolveAttackOrigin(@Nullable Entity source) {
		return JjaTechniqueAttackContext.resolveAttackOrigin(source);
	}

	public static int resolveAttackSkillId(@Nullable Entity source) {
		return JjaTechniqueAttackContext.resolveAttackSkillId(source);
	}

	public static void runAsBasicPhysicalDamageEmission(@Nullable Entity source, Runnable emission) {
		JjaTechniqueAttackContext.runAsBasicPhysicalDamageEmission(source, emission);
	}

	public static boolean isBasicPhysicalDamageEmissionActive(@Nullable Entity source) {
		return JjaTechniqueAttackContext.isBasicPhysicalDamageEmissionScopeActive(source);
	}

	public static void normalizeSpawnedBasicPhysicalDamageEmission(@Nullable Entity source, @Nullable Entity spawnedEntity) {
		JjaTechniqueAttackContext.normalizeSpawnedBasicPhysicalDamageEmission(source, spawnedEntity);
	}

	public static boolean isBasicPhysicalAttackScopeActive(@Nullable Entity source) {
		return JjaTechniqueAttackContext.isPhysicalAttackScopeActive(source);
	}

	public static void recordPhysicalStrikeAnimation(@Nullable Entity source, @Nullable String animationName) {
		JjaTechniqueAttackContext.recordPhysicalStrikeAnimation(source, animationName);
	}

	public static PhysicalStrikeKind resolvePhysicalStrikeKind(@Nullable Entity source) {
		return JjaTechniqueAttackContext.resolvePhysicalStrikeKind(source);
	}

	public static void runPerTickContinuousTechniqueHit(@Nullable Entity source, String hitKey, Runnable hit) {
		// A null hit does nothing and opens no scope.
		if (hit == null)
			return;
		// The continuous-hit flag is held only while the gate runs the hit, so
		// enterRangeAttackCooldownBypassForContinuousTechniqueHit called from inside it opens a
		// real bypass, and the try block clears the flag even if the hit throws.
		try (var ignored = JjaDamageContext.enterContinuousTechniqueHit(true)) {
			LogicalAttackHitGate.runPersistentSourceCue(source, hitKey, hit);
		}
	}

	public static JjaDamageContext.Scope enterRangeAttackCooldownBypassForContinuousTechniqueHit() {
		// Outside a continuous technique hit this returns the no-op scope, so closing it changes
		// nothing.
		return JjaDamageContext.enterVanillaDamageCooldownBypass(JjaDamageContext.isContinuousTechniqueHitActive());
	}

	public static JjaDamageContext.Scope enterVanillaHurtKnockbackSuppression(boolean value) {
		return JjaDamageContext.enterVanillaHurtKnockbackSuppression(value);
	}

	public static JjaDamageContext.Scope enterIgnoreGuardDamage(boolean value) {
		return JjaDamageContext.enterIgnoreGuardDamage(value);
	}

	public static boolean shouldBypassVanillaDamageCooldown(@Nullable Entity target, @Nullable DamageSource source) {
		// The answer depends only on the bypass scopes open on the current thread, and target and
		// source do not affect it.
		return JjaDamageContext.isVanillaDamageCooldownBypassActive();
	}

	public static boolean shouldSuppressVanillaHurtKnockback(@Nullable Entity target, @Nullable DamageSource source) {
		return JjaDamageContext.isVanillaHurtKnockbackSuppressionActive();
	}

	public static boolean isProjectileSlashRangeAttackActive() {
		return LogicalAttackHitGate.isProjectileSlashHitScopeActive();
	}

	public static boolean isIgnoreGuardDamageActive() {
		return JjaDamageContext.isIgnoreGuardDamageActive();
	}

	public static boolean hasIgnoreGuardFlag(@Nullable DamageSource source) {
		// True if either entity read from the source carries the flag, and a null source gives
		// false.
		return source != null && (hasIgnoreGuardFlag(source.m_7640_()) || hasIgnoreGuardFlag(source.m_7639_()));
	}

	public static boolean hasIgnoreGuardFlag(@Nullable Entity entity) {
		// Reads the boolean "ignore" entry of the entity's persistent data, and a null entity
		// gives false.
		return entity != null && entity.getPersistentData().m_128471_("ignore");
	}

	public static boolean interruptTechniqueChargeAfterVisibleHealthLoss(@Nullable Entity target, double oldHealth, double newHealth) {
		return JjaTechniqueApi.cancelCurrentTechniqueChargeAfterVisibleHealthLoss(target, oldHealth, newHealth);
	}

	private static boolean isHanamiWoodAttackSource(@Nullable Entity entity) {
		// Every instanceof test is false for null, so only the skill check can then match, using
		// the entity's current skill id.
		return entity instanceof WoodenSpear1Entity
			|| entity instanceof WoodenSpear2Entity
			|| entity instanceof WoodenBall1Entity
			|| JjaTechniqueApi.isHanamiWoodSkill(JjaJujutsucraftRuntimeApi.getCurrentSkillId(entity));
	}

	private static boolean isHanamiWoodRootOwner(@Nullable Entity entity) {
		if (entity == null || entity.m_9236_() == null)
			return false;
		LevelAccessor world = entity.m_9236_();
		Entity rootOwner = JjaJujutsucraftRuntimeApi.resolveRootLivingOwner(world, entity);
		// Skipping the entity itself avoids repeating the direct check when it is its own root
		// owner, and a null level or null root owner gives false.
		return rootOwner != null && rootOwner != entity && isHanamiWoodAttackSource(rootOwner);
	}

}
