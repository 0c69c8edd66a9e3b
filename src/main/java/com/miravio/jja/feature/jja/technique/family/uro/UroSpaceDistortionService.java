/*
 * Runs a short counter window for a defender. runCounterInThinIceWindow stamps a deadline in the
 * defender's persistent data and sets a thread-local scope flag while the wrapped call runs.
 * Inside that scope, markNearbyActiveMeleeAttackers gives each qualifying melee attacker nearby a
 * temporary BETRAYAL_KEY flag with its own deadline. cleanupExpiredBetrayal, driven per tick,
 * later restores the attacker's earlier flag. Every deadline is m_46467_() plus
 * COUNTER_WINDOW_TICKS.
 */
package com.miravio.jja.feature.jja.technique.family.uro;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import javax.annotation.Nullable;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.procedures.LogicAttackProcedure;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class UroSpaceDistortionService {
	static final String BETRAYAL_KEY = "betrayal";
	static final String DAMAGE_KEY = "Damage";
	static final String DOMAIN_ATTACK_KEY = "DomainAttack";
	static final String NAME_RANGED_RANGED_KEY = "NameRanged_ranged";
	static final String SKILL_KEY = "skill";
	static final String ATTACK_KEY = "attack";
	static final String KEY_COUNTER_WINDOW_UNTIL = "jjaUroCounterWindowUntil";
	static final String KEY_BETRAYAL_RESTORE = "jjaUroBetrayalRestore";
	static final String KEY_BETRAYAL_UNTIL = "jjaUroBetrayalUntil";

	private static final long COUNTER_WINDOW_TICKS = 2L;
	private static final double BASE_COUNTER_RADIUS = 12.0D;
	/**
	 * Defaults to false and is true only between the set and the remove in
	 * runCounterInThinIceWindow, so markNearbyActiveMeleeAttackers does nothing when called on
	 * this thread outside that scope.
	 */
	private static final ThreadLocal<Boolean> THIN_ICE_COUNTER_SCOPE = ThreadLocal.withInitial(() -> false);
	private static final TagKey<EntityType<?>> RANGED_AMMO_TAG = TagKey.m_203882_(Registries.f_256939_,
			ResourceLocation.fromNamespaceAndPath("forge", "ranged_ammo"));

	private UroSpaceDistortionService() {
	}

	public static void runCounterInThinIceWindow(LevelAccessor world, Entity defender, Operation<Void> original) {
		markCounterWindow(defender);
		THIN_ICE_COUNTER_SCOPE.set(true);
		// The finally block clears the flag even if the wrapped call throws, so later calls on
		// this thread never stay inside the scope.
		try {
			original.call(world, defender);
		} finally {
			THIN_ICE_COUNTER_SCOPE.remove();
		}
	}

	public static void markNearbyActiveMeleeAttackers(LevelAccessor world, Entity defender) {
		if (!Boolean.TRUE.equals(THIN_ICE_COUNTER_SCOPE.get()) || defender == null) {
			return;
		}
		if (world instanceof Level level && level.m_5776_()) {
			return;
		}
		if (isNeutralized(defender)) {
			return;
		}
		Vec3 center = defender.m_20182_().m_82520_(0.0D, defender.m_20206_() * 0.5D, 0.0D);
		double radius = counterRadius(defender);
		AABB area = new AABB(center, center).m_82400_(radius * 0.5D);
		// The predicate accepts every entity, including the defender;
		// isReflectableActiveMeleeTechnique does all the filtering.
		for (Entity attacker : world.m_6443_(Entity.class, area, candidate -> true)) {
			if (isReflectableActiveMeleeTechnique(world, attacker, defender)) {
				markTemporaryBetrayal(attacker);
			}
		}
	}

	public static boolean allowUroPassiveRangedCancel(boolean originalGuardCheck, Entity defender) {
		// True only when the caller's own guard check passed and the defender's counter window has
		// not yet expired.
		return originalGuardCheck && isCounterWindowActive(defender);
	}

	public static boolean shouldRunCounterFromGuardStart(Entity entity) {
		return false;
	}

	public static void cleanupExpiredBetrayal(@Nullable Entity entity) {
		if (entity == null || entity.m_9236_().m_5776_()) {
			return;
		}
		CompoundTag data = entity.getPersistentData();
		// Acts only once m_46467_() is strictly past the deadline: marked at tick 100, the flag
		// survives ticks 101 and 102 and is cleared on tick 103.
		if (!data.m_128441_(KEY_BETRAYAL_UNTIL) || entity.m_9236_().m_46467_() <= data.m_128454_(KEY_BETRAYAL_UNTIL)) {
			return;
		}
		// BETRAYAL_KEY is turned off only when the saved value is false, so an attacker that
		// already had the flag keeps it.
		if (!data.m_128471_(KEY_BETRAYAL_RESTORE)) {
			data.m_128379_(BETRAYAL_KEY, false);
		}
		data.m_128473_(KEY_BETRAYAL_RESTORE);
		data.m_128473_(KEY_BETRAYAL_UNTIL);
	}

	static boolean isReflectableActiveMeleeTechnique(LevelAccessor world, Entity attacker, Entity defender) {
		if (attacker == null || defender == null || attacker == defender || !(attacker instanceof LivingEntity) || !attacker.m_6084_()) {
			return false;
		}
		CompoundTag data = attacker.getPersistentData();
		// Entity state is reduced to plain values for the overload below;
		// LogicAttackProcedure.execute runs only if that rule passes, since && short-circuits.
		boolean candidate = isReflectableActiveMeleeTechnique(
				attacker instanceof Projectile,
				attacker.m_6095_().m_204039_(RANGED_AMMO_TAG),
				data.m_128459_(NAME_RANGED_RANGED_KEY) != 0.0D,
				data.m_128471_(DOMAIN_ATTACK_KEY),
				data.m_128459_(SKILL_KEY),
				data.m_128459_(DAMAGE_KEY),
				data.m_128471_(ATTACK_KEY));
		return candidate && LogicAttackProcedure.execute(world, attacker, defender);
	}

	/**
	 * Rejects projectiles, ranged ammo, nonzero NameRanged_ranged and domain attacks, and requires
	 * a nonzero skill, strictly positive damage and the attack flag; damage 0 fails whatever the
	 * other values are.
	 */
	static boolean isReflectableActiveMeleeTechnique(boolean projectile, boolean rangedAmmo, boolean nameRanged,
			boolean domainAttack, double skill, double damage, boolean attack) {
		return !projectile
				&& !rangedAmmo
				&& !nameRanged
				&& !domainAttack
				&& skill != 0.0D
				&& damage > 0.0D
				&& attack;
	}

	private static void markCounterWindow(@Nullable Entity defender) {
		if (defender == null || defender.m_9236_().m_5776_()) {
			return;
		}
		// Because isCounterWindowActive compares with <=, the window spans m_46467_() through
		// m_46467_() + 2 inclusive; a repeat call moves the deadline instead of extending it
		// further.
		defender.getPersistentData().m_128356_(KEY_COUNTER_WINDOW_UNTIL, defender.m_9236_().m_46467_() + COUNTER_WINDOW_TICKS);
	}

	private static boolean isCounterWindowActive(@Nullable Entity defender) {
		if (defender == null) {
			return false;
		}
		CompoundTag data = defender.getPersistentData();
		return data.m_128441_(KEY_COUNTER_WINDOW_UNTIL)
				&& defender.m_9236_().m_46467_() <= data.m_128454_(KEY_COUNTER_WINDOW_UNTIL);
	}

	private static boolean isNeutralized(Entity defender) {
		if (!(defender instanceof LivingEntity livingEntity)) {
			return false;
		}
		MobEffect neutralization = (MobEffect) JujutsucraftModMobEffects.NEUTRALIZATION.get();
		return neutralization != null && livingEntity.m_21023_(neutralization);
	}

	/**
	 * With m_20205_() 0.6 and m_20206_() 1.8 this gives 12 + max(1.2, 3.6) * 2 = 19.2, so the
	 * search box uses m_82400_(9.6).
	 */
	private static double counterRadius(Entity defender) {
		return BASE_COUNTER_RADIUS + Math.max(defender.m_20205_() * 2.0F, defender.m_20206_() * 2.0F) * 2.0D;
	}

	// Remembers the attacker's own betrayal flag once, so cleanup can restore it after expiry.
	private static void markTemporaryBetrayal(Entity attacker) {
		CompoundTag data = attacker.getPersistentData();
		// Checking the deadline key keeps the forced true from being saved as the value to
		// restore.
		if (!data.m_128441_(KEY_BETRAYAL_UNTIL)) {
			data.m_128379_(KEY_BETRAYAL_RESTORE, data.m_128471_(BETRAYAL_KEY));
		}
		data.m_128379_(BETRAYAL_KEY, true);
		// Each mark pushes the deadline to now + 2, so an attacker hit again before cleanup keeps
		// the flag without a gap.
		data.m_128356_(KEY_BETRAYAL_UNTIL, attacker.m_9236_().m_46467_() + COUNTER_WINDOW_TICKS);
	}
}
