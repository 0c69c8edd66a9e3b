/*
 * Filters the random technique candidates picked by Sukuna-kind entity AI. A Cleave candidate (6)
 * becomes the no-op candidate (8) unless the target is an Itadori kind or the last Dismantle on
 * that target did less than 1 damage. An Open candidate (7) is allowed only when the owner's
 * "TenShadowsTechnique14" value is exactly -1. Damage and contact hooks feed two static maps keyed
 * by owner and target UUIDs. The per-tick map lets a contact reported after a damage event in the
 * same game tick reuse that damage instead of recording zero.
 */
package com.miravio.jja.jujutsu.ct.jjc.character.sukuna;

import com.miravio.jja.world.jjc.entity.JjcEntityKind;
import com.miravio.jja.world.jjc.entity.JjcEntityKinds;
import com.miravio.jja.world.jjc.entity.JjcEntityRelations;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.LevelAccessor;

public final class SukunaEntityAiTechniquePolicy {
	private static final int DISMANTLE_SKILL = 105;
	private static final int CLEAVE_CANDIDATE = 6;
	private static final int OPEN_CANDIDATE = 7;
	private static final int NOOP_CANDIDATE = 8;
	private static final double MIN_EFFECTIVE_DISMANTLE_DAMAGE = 1.0D;
	/**
	 * Prune drops per-tick entries more than this many ticks old: at tick 100 an entry from tick
	 * 97 is removed and one from tick 98 is kept.
	 */
	private static final long DAMAGE_TICK_TTL = 2L;
	/**
	 * Prune does not touch this map; each contact or damage event overwrites the pair's entry.
	 */
	private static final Map<OwnerTargetKey, Double> LAST_DISMANTLE_DAMAGE_BY_TARGET = new HashMap<>();
	private static final Map<OwnerTargetTickKey, Double> DISMANTLE_DAMAGE_TICKS = new HashMap<>();

	private SukunaEntityAiTechniquePolicy() {
	}

	/**
	 * Non-Sukuna owners and candidates other than 6 and 7 pass through unchanged.
	 */
	public static int resolveRandomTechniqueCandidate(@Nullable Entity owner, int candidate) {
		if (!isEntitySukuna(owner)) {
			return candidate;
		}
		if (candidate == CLEAVE_CANDIDATE && !canUseCleave(owner)) {
			return NOOP_CANDIDATE;
		}
		if (candidate == OPEN_CANDIDATE && !shouldAllowRandomOpenCandidate(owner)) {
			return NOOP_CANDIDATE;
		}
		return candidate;
	}

	public static void recordDismantleTargetContact(@Nullable LevelAccessor world, @Nullable Entity projectile,
			@Nullable Entity target, boolean acceptedTarget) {
		if (!acceptedTarget || target == null) {
			return;
		}
		Entity owner = resolveDismantleSukunaOwner(world, projectile);
		if (owner == null) {
			return;
		}
		long gameTime = projectile.m_9236_().m_46467_();
		prune(gameTime);
		OwnerTargetKey key = new OwnerTargetKey(owner.m_20148_(), target.m_20148_());
		// With 4.0 damage recorded at tick 200, a contact at tick 200 stores 4.0; with no damage
		// that tick it stores 0.0, which then allows Cleave.
		OwnerTargetTickKey tickKey = new OwnerTargetTickKey(owner.m_20148_(), target.m_20148_(), gameTime);
		// A contact without damage recorded in the same tick counts as zero damage dealt
		LAST_DISMANTLE_DAMAGE_BY_TARGET.put(key, DISMANTLE_DAMAGE_TICKS.getOrDefault(tickKey, 0.0D));
	}

	public static void recordReceivedDamage(@Nullable LivingEntity target, @Nullable DamageSource damageSource,
			double amount) {
		if (target == null || damageSource == null) {
			return;
		}
		Entity owner = resolveDismantleSukunaOwner(target.m_9236_(), damageSource);
		if (owner == null) {
			return;
		}
		long gameTime = target.m_9236_().m_46467_();
		prune(gameTime);
		// Negative amounts are clamped to 0, so they count as an ineffective Dismantle.
		double sanitizedAmount = Math.max(amount, 0.0D);
		LAST_DISMANTLE_DAMAGE_BY_TARGET
				.put(new OwnerTargetKey(owner.m_20148_(), target.m_20148_()), sanitizedAmount);
		// This per-tick copy is what a later contact in the same tick reads back.
		DISMANTLE_DAMAGE_TICKS
				.put(new OwnerTargetTickKey(owner.m_20148_(), target.m_20148_(), gameTime), sanitizedAmount);
	}

	// Cleave is allowed against Itadori, or once the last Dismantle on the target proved ineffective
	private static boolean canUseCleave(Entity owner) {
		// Without a resolvable target, Cleave is never allowed.
		Entity target = resolveCurrentTarget(owner);
		if (target == null) {
			return false;
		}
		if (isItadoriEntity(target)) {
			return true;
		}
		long gameTime = owner.m_9236_().m_46467_();
		prune(gameTime);
		Double lastDismantleDamage = LAST_DISMANTLE_DAMAGE_BY_TARGET
				.get(new OwnerTargetKey(owner.m_20148_(), target.m_20148_()));
		// A pair with no recorded Dismantle blocks Cleave; 0.5 allows it, 1.0 does not.
		return lastDismantleDamage != null && lastDismantleDamage < MIN_EFFECTIVE_DISMANTLE_DAMAGE;
	}

	private static boolean shouldAllowRandomOpenCandidate(Entity owner) {
		return owner.getPersistentData().m_128459_("TenShadowsTechnique14") == -1.0D;
	}

	@Nullable
	private static Entity resolveCurrentTarget(Entity owner) {
		// The mob's own m_5448_ target is preferred; otherwise the target UUID from
		// JjcEntityRelations is used, and a blank UUID means no target.
		if (owner instanceof Mob mob && mob.m_5448_() != null) {
			return mob.m_5448_();
		}
		String targetUuid = JjcEntityRelations.targetUuid(owner);
		return targetUuid.isBlank() ? null : JjcEntityRelations.resolve(owner.m_9236_(), targetUuid);
	}

	@Nullable
	private static Entity resolveDismantleSukunaOwner(@Nullable LevelAccessor world,
			@Nullable DamageSource damageSource) {
		if (damageSource == null) {
			return null;
		}
		// The source's m_7639_ entity is tried first, then its m_7640_ entity.
		Entity owner = resolveDismantleSukunaOwner(world, damageSource.m_7639_());
		return owner != null ? owner : resolveDismantleSukunaOwner(world, damageSource.m_7640_());
	}

	@Nullable
	private static Entity resolveDismantleSukunaOwner(@Nullable LevelAccessor world, @Nullable Entity projectile) {
		if (!JjcEntityKinds.is(projectile, JjcEntityKind.ProjectileSlashEntity)) {
			return null;
		}
		// The skill value is read as a double and rounded, so 105.0 or 104.6 both match Dismantle.
		if (Math.round(projectile.getPersistentData().m_128459_("skill")) != DISMANTLE_SKILL) {
			return null;
		}
		// The owner is looked up from the projectile's "OWNER_UUID" and must itself be one of the
		// Sukuna kinds.
		Entity owner = JjcEntityRelations.resolve(world, projectile.getPersistentData().m_128461_("OWNER_UUID"));
		return isEntitySukuna(owner) ? owner : null;
	}

	private static boolean isEntitySukuna(@Nullable Entity entity) {
		return JjcEntityKinds.is(entity, JjcEntityKind.SukunaEntity)
				|| JjcEntityKinds.is(entity, JjcEntityKind.SukunaFushiguroEntity)
				|| JjcEntityKinds.is(entity, JjcEntityKind.SukunaPerfectEntity);
	}

	private static boolean isItadoriEntity(@Nullable Entity entity) {
		return JjcEntityKinds.is(entity, JjcEntityKind.ItadoriYujiEntity)
				|| JjcEntityKinds.is(entity, JjcEntityKind.ItadoriYujiShibuyaEntity)
				|| JjcEntityKinds.is(entity, JjcEntityKind.ItadoriYujiShinjukuEntity);
	}

	private static void prune(long gameTime) {
		// Only the per-tick map is pruned, based on the age of each key's stored game time.
		DISMANTLE_DAMAGE_TICKS.keySet().removeIf(key -> gameTime - key.gameTime() > DAMAGE_TICK_TTL);
	}

	/**
	 * Records compare by value, so a freshly built key finds the entry stored under an equal key.
	 */
	private record OwnerTargetKey(UUID ownerId, UUID targetId) {
	}

	private record OwnerTargetTickKey(UUID ownerId, UUID targetId, long gameTime) {
	}
}
