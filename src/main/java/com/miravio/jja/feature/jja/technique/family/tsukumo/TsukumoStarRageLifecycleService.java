/*
 * Keeps Star Rage for entities whose active technique is 9, or who hold Kenjaku with technique 9
 * owned, by storing a retained flag and amplifier in persistent data. Each tick, a present effect
 * has its amplifier recorded and is removed while `LogicStartPassiveProcedure` reports the gate
 * closed. An absent but retained effect is re-applied with maximum duration once the gate reopens.
 * Removal events also record the amplifier, unless a manual disable or a character change stamped
 * the current level time, which mutes recording for that one tick. Ineligible entities lose
 * retention and the effect.
 */
package com.miravio.jja.feature.jja.technique.family.tsukumo;

import javax.annotation.Nullable;

import com.miravio.jja.compat.jujutsucraft.JjaJujutsucraftRuntimeApi;
import com.miravio.jja.feature.jja.technique.family.kenjaku.KenjakuVirtualDeckService;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.procedures.LogicStartPassiveProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/** Retains Star Rage for cursed-technique users while its passive gate is temporarily closed. */
public final class TsukumoStarRageLifecycleService {
	static final String KEY_RETAINED = "jjaTsukumoStarRageRetained";
	static final String KEY_AMPLIFIER = "jjaTsukumoStarRageAmplifier";
	/**
	 * These two keys hold a level time value. A stamp only matches during the tick it was written,
	 * so suppression expires by itself without any cleanup.
	 */
	private static final String KEY_MANUAL_DISABLE_TICK = "jjaTsukumoStarRageManualDisableTick";
	private static final String KEY_SUPPRESS_REMOVAL_RECORD_TICK = "jjaTsukumoStarRageSuppressRemovalRecordTick";

	private TsukumoStarRageLifecycleService() {
	}

	/**
	 * Ineligible entities have retention erased instead of stored, and a negative amplifier is
	 * stored as 0.
	 */
	public static void recordEnabled(@Nullable Entity entity, int amplifier) {
		if (entity == null)
			return;
		if (!isRetentionEligible(entity)) {
			clearRetained(entity);
			return;
		}

		CompoundTag data = entity.getPersistentData();
		data.m_128379_(KEY_RETAINED, true);
		data.m_128405_(KEY_AMPLIFIER, normalizeAmplifier(amplifier));
	}

	/** Records the currently applied Star Rage effect, if any. */
	public static void recordCurrentEffect(@Nullable Entity entity) {
		if (entity instanceof LivingEntity living) {
			MobEffectInstance current = living.m_21124_(starRageEffect());
			if (current != null)
				recordEnabled(living, current.m_19564_());
		}
	}

	public static void recordSuspended(@Nullable Entity entity) {
		if (entity instanceof LivingEntity living) {
			boolean eligible = isRetentionEligible(living);
			// Recording is skipped after a manual disable or character change in this tick, or
			// when the entity is ineligible, but only the ineligible case clears stored data.
			if (!shouldRecordSuspension(isManualDisableSuppressed(living), isRemovalRecordSuppressed(living), eligible)) {
				if (!eligible)
					clearRetained(living);
				return;
			}
			MobEffectInstance current = living.m_21124_(starRageEffect());
			if (current != null)
				recordEnabled(living, current.m_19564_());
		}
	}

	public static void recordSuspendedRemoval(@Nullable Entity entity, @Nullable MobEffect effect) {
		if (effect == starRageEffect())
			recordSuspended(entity);
	}

	public static void clearRetained(@Nullable Entity entity) {
		if (entity == null)
			return;
		CompoundTag data = entity.getPersistentData();
		data.m_128473_(KEY_RETAINED);
		data.m_128473_(KEY_AMPLIFIER);
	}

	/** Clears retention and ignores removal notifications for the rest of the current tick. */
	public static void clearRetainedOnManualDisable(@Nullable Entity entity) {
		clearRetained(entity);
		if (entity != null && entity.m_9236_() != null) {
			// Stamping the time makes `recordSuspended` ignore the removal events of this tick, so
			// the cleared retention is not re-recorded.
			entity.getPersistentData().m_128356_(KEY_MANUAL_DISABLE_TICK, entity.m_9236_().m_46467_());
		}
	}

	/** Clears retention and removes Star Rage without recording the removal. */
	public static void clearForCharacterChange(@Nullable Entity entity) {
		// The stamp is written before the effect is removed, so the resulting removal event cannot
		// restore the retention that is cleared next.
		suppressRemovalRecordThisTick(entity);
		clearRetained(entity);
		if (entity instanceof LivingEntity living)
			living.m_21195_(starRageEffect());
	}

	public static void tick(@Nullable Entity entity) {
		if (!(entity instanceof LivingEntity living) || living.m_9236_().m_5776_())
			return;

		// Suppression comes first here too, so this removal does not re-store retention.
		if (!living.m_6084_()) {
			suppressRemovalRecordThisTick(living);
			clearRetained(living);
			living.m_21195_(starRageEffect());
			return;
		}

		MobEffect effect = starRageEffect();
		MobEffectInstance current = living.m_21124_(effect);
		boolean gateOpen = isPassiveGateOpen(living);
		boolean eligible = isRetentionEligible(living);
		if (current != null) {
			if (!eligible) {
				clearRetained(living);
				living.m_21195_(effect);
				return;
			}
			// Re-recording every tick keeps the stored amplifier in step with the live effect
			// before a closed gate removes it.
			recordEnabled(living, current.m_19564_());
			if (shouldSuspend(true, gateOpen))
				living.m_21195_(effect);
			return;
		}

		if (!eligible) {
			clearRetained(living);
			return;
		}
		// `starRageActive` is passed as false because `current` is null on this path.
		if (shouldRestore(isRetained(living), false, gateOpen, eligible)) {
			// Restored with `Integer.MAX_VALUE` duration and the two boolean settings false, so it
			// lasts until this service or other code removes it.
			living.m_7292_(new MobEffectInstance(effect, Integer.MAX_VALUE, retainedAmplifier(living), false, false));
		}
	}

	static boolean shouldSuspend(boolean starRageActive, boolean passiveGateOpen) {
		return starRageActive && !passiveGateOpen;
	}

	static boolean shouldRestore(boolean retained, boolean starRageActive, boolean passiveGateOpen,
			boolean retentionEligible) {
		return retained && !starRageActive && passiveGateOpen && retentionEligible;
	}

	static boolean shouldRecordSuspension(boolean manuallyDisabled, boolean removalRecordSuppressed,
			boolean retentionEligible) {
		return !manuallyDisabled && !removalRecordSuppressed && retentionEligible;
	}

	static boolean isRetentionEligible(boolean activeTsukumo, boolean hasKenjaku, boolean kenjakuUsesTsukumo) {
		// `&&` binds tighter than `||`, so technique 9 being active suffices alone, while Kenjaku
		// needs both flags. For example, (false, true, false) is false.
		return activeTsukumo || hasKenjaku && kenjakuUsesTsukumo;
	}

	static int normalizeAmplifier(int amplifier) {
		// For example, -1 becomes 0 and 2 stays 2.
		return Math.max(amplifier, 0);
	}

	private static boolean isRetained(Entity entity) {
		return entity.getPersistentData().m_128471_(KEY_RETAINED);
	}

	private static int retainedAmplifier(Entity entity) {
		return normalizeAmplifier(entity.getPersistentData().m_128451_(KEY_AMPLIFIER));
	}

	private static boolean isPassiveGateOpen(Entity entity) {
		return LogicStartPassiveProcedure.execute(entity);
	}

	private static boolean isRetentionEligible(Entity entity) {
		// 9 equals `TsukumoTechniqueSelectionService.CURSE_TECHNIQUE_ID`.
		return isRetentionEligible(
				JjaJujutsucraftRuntimeApi.jjaGetActiveCurseTechniqueId(entity) == 9,
				KenjakuVirtualDeckService.hasKenjakuTechnique(entity),
				KenjakuVirtualDeckService.hasOwnedTechnique(entity, 9));
	}

	private static MobEffect starRageEffect() {
		return JujutsucraftModMobEffects.STAR_RAGE.get();
	}

	private static boolean isManualDisableSuppressed(Entity entity) {
		CompoundTag data = entity.getPersistentData();
		// Suppression requires a tag of type 4 under the key whose value equals the current level
		// time, so a stamp from any earlier tick is ignored.
		return entity.m_9236_() != null
				&& data.m_128425_(KEY_MANUAL_DISABLE_TICK, 4)
				&& data.m_128454_(KEY_MANUAL_DISABLE_TICK) == entity.m_9236_().m_46467_();
	}

	private static void suppressRemovalRecordThisTick(@Nullable Entity entity) {
		if (entity == null || entity.m_9236_() == null)
			return;
		entity.getPersistentData().m_128356_(KEY_SUPPRESS_REMOVAL_RECORD_TICK, entity.m_9236_().m_46467_());
	}

	private static boolean isRemovalRecordSuppressed(Entity entity) {
		CompoundTag data = entity.getPersistentData();
		return entity.m_9236_() != null
				&& data.m_128425_(KEY_SUPPRESS_REMOVAL_RECORD_TICK, 4)
				&& data.m_128454_(KEY_SUPPRESS_REMOVAL_RECORD_TICK) == entity.m_9236_().m_46467_();
	}
}
