/*
 * Keeps the star rage effect in step with the entity's passive gate. Each tick removes the effect
 * while JjcTechniqueRuntime.canStartPassive is false, and re-adds it at the remembered amplifier
 * once the gate reopens. Retention is stored as a flag and an amplifier in entity persistent data.
 * It is kept only while the active technique is the Tsukumo curse technique, or while a Kenjaku
 * deck owns that technique; otherwise retention is cleared and the effect removed. Removal events
 * reach recordSuspendedRemoval, which skips recording in a tick stamped by a manual disable or by
 * this service's own removals.
 */
package com.miravio.jja.jujutsu.ct.character.tsukumo;

import com.miravio.jja.jujutsu.ct.character.kenjaku.KenjakuVirtualDeckService;
import com.miravio.jja.jujutsu.ct.jjc.JjcTechniqueRuntime;
import com.miravio.jja.player.jjc.JjcPlayerStates;
import com.miravio.jja.world.jjc.content.JjcEffect;
import com.miravio.jja.world.jjc.content.JjcEffects;
import com.miravio.jja.world.persistence.EntityPersistentData;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class TsukumoStarRageLifecycleService {
	static final String KEY_RETAINED = "jjaTsukumoStarRageRetained";
	static final String KEY_AMPLIFIER = "jjaTsukumoStarRageAmplifier";
	private static final String KEY_MANUAL_DISABLE_TICK = "jjaTsukumoStarRageManualDisableTick";
	private static final String KEY_SUPPRESS_REMOVAL_RECORD_TICK = "jjaTsukumoStarRageSuppressRemovalRecordTick";

	private TsukumoStarRageLifecycleService() {
	}

	/**
	 * Writes the retained flag and the clamped amplifier only for an eligible entity. An
	 * ineligible entity has any earlier retention wiped instead, so a stale amplifier cannot be
	 * restored later.
	 */
	public static void recordEnabled(Entity entity, int amplifier) {
		if (entity == null) {
			return;
		}
		if (!isRetentionEligible(entity)) {
			clearRetained(entity);
			return;
		}
		CompoundTag data = entity.getPersistentData();
		EntityPersistentData.set(data, TsukumoEntityData.STAR_RAGE_RETAINED, true);
		EntityPersistentData.set(data, TsukumoEntityData.STAR_RAGE_AMPLIFIER, normalizeAmplifier(amplifier));
	}

	/**
	 * Does nothing for a non-living entity or when m_21124_ yields no star rage instance;
	 * otherwise the instance's m_19564_() value is stored as the amplifier.
	 */
	public static void recordCurrentEffect(Entity entity) {
		if (!(entity instanceof LivingEntity living)) {
			return;
		}
		MobEffectInstance instance = living.m_21124_(starRageEffect());
		if (instance != null) {
			recordEnabled(living, instance.m_19564_());
		}
	}

	/**
	 * Records the instance still on the entity as retained, unless the tick is suppressed or the
	 * entity is ineligible. This is why the removal listener must run while the effect is still
	 * present.
	 */
	public static void recordSuspended(Entity entity) {
		if (!(entity instanceof LivingEntity living)) {
			return;
		}
		boolean retentionEligible = isRetentionEligible(living);
		if (!shouldRecordSuspension(
				isManualDisableSuppressed(living),
				isRemovalRecordSuppressed(living),
				retentionEligible
		)) {
			// A suppressed but still eligible entity keeps whatever retention it already has; only
			// loss of eligibility wipes it here.
			if (!retentionEligible) {
				clearRetained(living);
			}
			return;
		}
		MobEffectInstance instance = living.m_21124_(starRageEffect());
		if (instance != null) {
			recordEnabled(living, instance.m_19564_());
		}
	}

	/**
	 * Filters removal events so that only star rage removals are recorded; every other effect is
	 * ignored.
	 */
	public static void recordSuspendedRemoval(Entity entity, MobEffect effect) {
		if (effect == starRageEffect()) {
			recordSuspended(entity);
		}
	}

	public static void clearRetained(Entity entity) {
		if (entity == null) {
			return;
		}
		CompoundTag data = entity.getPersistentData();
		EntityPersistentData.clear(data, TsukumoEntityData.STAR_RAGE_RETAINED);
		EntityPersistentData.clear(data, TsukumoEntityData.STAR_RAGE_AMPLIFIER);
	}

	/**
	 * Clears retention, then stamps the current time. recordSuspended then skips any star rage
	 * removal in that same tick, so the cleared retention is not written back.
	 */
	public static void clearRetainedOnManualDisable(Entity entity) {
		clearRetained(entity);
		if (entity != null && entity.m_9236_() != null) {
			EntityPersistentData.set(entity, TsukumoEntityData.STAR_RAGE_MANUAL_DISABLE_TICK, entity.m_9236_().m_46467_());
		}
	}

	/**
	 * The suppression stamp is set before the removal so that the removal event, which Forge fires
	 * in the same tick, does not record the effect as retained again.
	 */
	public static void clearForCharacterChange(Entity entity) {
		suppressRemovalRecordThisTick(entity);
		clearRetained(entity);
		if (entity instanceof LivingEntity living) {
			living.m_21195_(starRageEffect());
		}
	}

	public static void tick(Entity entity) {
		if (!(entity instanceof LivingEntity living) || living.m_9236_().m_5776_()) {
			return;
		}
		// When m_6084_() is false, the service stamps suppression first, then drops retention and
		// the effect, for the same reason as clearForCharacterChange.
		if (!living.m_6084_()) {
			suppressRemovalRecordThisTick(living);
			clearRetained(living);
			living.m_21195_(starRageEffect());
			return;
		}
		MobEffect effect = starRageEffect();
		MobEffectInstance current = living.m_21124_(effect);
		boolean passiveGateOpen = isPassiveGateOpen(living);
		boolean retentionEligible = isRetentionEligible(living);
		// With the effect present, an ineligible entity loses it outright. Otherwise the amplifier
		// is re-recorded every tick so that a later restore uses the latest level, and the effect
		// is removed while the gate is closed.
		if (current != null) {
			if (!retentionEligible) {
				clearRetained(living);
				living.m_21195_(effect);
				return;
			}
			recordEnabled(living, current.m_19564_());
			if (shouldSuspend(true, passiveGateOpen)) {
				living.m_21195_(effect);
			}
			return;
		}
		// With no effect and no eligibility, any stale retention is cleared so it cannot be
		// restored later.
		if (!retentionEligible) {
			clearRetained(living);
			return;
		}
		// Reapply the retained effect once the passive gate opens again
		if (shouldRestore(isRetained(living), false, passiveGateOpen, retentionEligible)) {
			// A duration of Integer.MAX_VALUE makes the effect last until this service removes it
			// again; the two false flags are the ambient and visible arguments.
			living.m_7292_(new MobEffectInstance(effect, Integer.MAX_VALUE, retainedAmplifier(living), false, false));
		}
	}

	static boolean shouldSuspend(boolean hasStarRageEffect, boolean passiveGateOpen) {
		return hasStarRageEffect && !passiveGateOpen;
	}

	/**
	 * Example: retained, no effect, gate open and eligible gives true; turning any one of these
	 * off gives false. tick only gets here with no effect and with eligibility already true.
	 */
	static boolean shouldRestore(boolean retained, boolean hasStarRageEffect, boolean passiveGateOpen, boolean retentionEligible) {
		return retained && !hasStarRageEffect && passiveGateOpen && retentionEligible;
	}

	static boolean shouldRecordSuspension(
			boolean manualDisableSuppressed,
			boolean removalRecordSuppressed,
			boolean retentionEligible
	) {
		// Example: no suppression stamp in this tick and eligible gives true; a matching
		// manual-disable stamp alone makes it false.
		return !manualDisableSuppressed && !removalRecordSuppressed && retentionEligible;
	}

	/**
	 * Example: Tsukumo is not active and the entity has the Kenjaku technique but does not own the
	 * curse technique, so the result is false; an active Tsukumo is enough on its own.
	 */
	static boolean isRetentionEligible(boolean activeTsukumo, boolean kenjakuTechnique, boolean kenjakuOwnsTsukumo) {
		return activeTsukumo || (kenjakuTechnique && kenjakuOwnsTsukumo);
	}

	/**
	 * Clamps negative values to zero: -3 becomes 0, and 2 stays 2.
	 */
	static int normalizeAmplifier(int amplifier) {
		return Math.max(amplifier, 0);
	}

	private static boolean isRetained(Entity entity) {
		return EntityPersistentData.get(entity, TsukumoEntityData.STAR_RAGE_RETAINED);
	}

	/**
	 * Clamps again on read, so a negative stored value is restored as 0.
	 */
	private static int retainedAmplifier(Entity entity) {
		return normalizeAmplifier(EntityPersistentData.get(entity, TsukumoEntityData.STAR_RAGE_AMPLIFIER));
	}

	private static boolean isPassiveGateOpen(Entity entity) {
		return JjcTechniqueRuntime.canStartPassive(entity);
	}

	private static boolean isRetentionEligible(Entity entity) {
		return isRetentionEligible(
				JjcPlayerStates.activeTechniqueId(entity) == TsukumoTechniqueSelectionService.CURSE_TECHNIQUE_ID,
				KenjakuVirtualDeckService.hasKenjakuTechnique(entity),
				KenjakuVirtualDeckService.hasOwnedTechnique(entity, TsukumoTechniqueSelectionService.CURSE_TECHNIQUE_ID)
		);
	}

	private static MobEffect starRageEffect() {
		return JjcEffects.get(JjcEffect.STAR_RAGE);
	}

	// True only during the same game tick the effect was manually disabled
	private static boolean isManualDisableSuppressed(Entity entity) {
		CompoundTag data = entity.getPersistentData();
		return entity.m_9236_() != null
				&& EntityPersistentData.contains(data, TsukumoEntityData.STAR_RAGE_MANUAL_DISABLE_TICK)
				&& EntityPersistentData.get(data, TsukumoEntityData.STAR_RAGE_MANUAL_DISABLE_TICK) == entity.m_9236_().m_46467_();
	}

	/**
	 * Stamps the current m_46467_() value; isRemovalRecordSuppressed matches it only in that same
	 * tick, and an older stamp is simply left in place.
	 */
	private static void suppressRemovalRecordThisTick(Entity entity) {
		if (entity != null && entity.m_9236_() != null) {
			EntityPersistentData.set(entity, TsukumoEntityData.STAR_RAGE_SUPPRESS_REMOVAL_RECORD_TICK, entity.m_9236_().m_46467_());
		}
	}

	/**
	 * Uses the same same-tick equality test as isManualDisableSuppressed, here against the stamp
	 * set by suppressRemovalRecordThisTick.
	 */
	private static boolean isRemovalRecordSuppressed(Entity entity) {
		CompoundTag data = entity.getPersistentData();
		return entity.m_9236_() != null
				&& EntityPersistentData.contains(data, TsukumoEntityData.STAR_RAGE_SUPPRESS_REMOVAL_RECORD_TICK)
				&& EntityPersistentData.get(data, TsukumoEntityData.STAR_RAGE_SUPPRESS_REMOVAL_RECORD_TICK) == entity.m_9236_().m_46467_();
	}
}
