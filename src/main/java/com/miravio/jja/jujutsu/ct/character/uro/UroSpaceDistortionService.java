/*
 * Runs a short counter window for a defender. enterCounterInThinIceWindow stamps the window end
 * and sets a thread-local scope. Inside that scope, markNearbyActiveMeleeAttackers temporarily
 * sets the "betrayal" flag on nearby entities whose persistent data marks an active melee
 * technique. exitCounterInThinIceWindow must follow on the same thread to end the scope. The
 * stamped window also gates allowUroPassiveRangedCancel. cleanupExpiredBetrayal, run each living
 * tick, reverts the betrayal flag once its stored end has passed.
 */
package com.miravio.jja.jujutsu.ct.character.uro;

import com.miravio.jja.combat.targeting.JjcTargeting;
import com.miravio.jja.world.jjc.content.JjcEffect;
import com.miravio.jja.world.jjc.content.JjcEffects;
import com.miravio.jja.world.persistence.EntityPersistentData;

import javax.annotation.Nullable;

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
	/**
	 * Raw NBT key names read from or written to an entity's persistent data tag directly, unlike
	 * the typed UroEntityData keys.
	 */
	static final String BETRAYAL_KEY = "betrayal";
	static final String DAMAGE_KEY = "Damage";
	static final String DOMAIN_ATTACK_KEY = "DomainAttack";
	static final String NAME_RANGED_RANGED_KEY = "NameRanged_ranged";
	static final String SKILL_KEY = "skill";
	static final String ATTACK_KEY = "attack";

	static final String KEY_COUNTER_WINDOW_UNTIL = "jjaUroCounterWindowUntil";
	static final String KEY_BETRAYAL_RESTORE = "jjaUroBetrayalRestore";
	static final String KEY_BETRAYAL_UNTIL = "jjaUroBetrayalUntil";

	/**
	 * Added to the current time for both the counter window and the betrayal end. With time 100
	 * the end is 102: the window is active at 100, 101 and 102, and the betrayal is reverted from
	 * 103 on.
	 */
	private static final long COUNTER_WINDOW_TICKS = 2;
	private static final double BASE_COUNTER_RADIUS = 12.0;
	// Set while a thin-ice counter is running on the current thread
	private static final ThreadLocal<Boolean> THIN_ICE_COUNTER_SCOPE = ThreadLocal.withInitial(() -> false);
	private static final TagKey<EntityType<?>> RANGED_AMMO_TAG = TagKey.m_203882_(
			Registries.f_256939_,
			ResourceLocation.fromNamespaceAndPath("forge", "ranged_ammo")
	);

	private UroSpaceDistortionService() {
	}

	/**
	 * markCounterWindow does nothing for a null defender or when m_5776_() is true, but the scope
	 * flag is set in every case.
	 */
	public static void enterCounterInThinIceWindow(Entity defender) {
		markCounterWindow(defender);
		THIN_ICE_COUNTER_SCOPE.set(true);
	}

	/**
	 * remove() puts the flag back to its false initial value. Without this call the flag stays
	 * true on the thread, and later scans would run outside a counter.
	 */
	public static void exitCounterInThinIceWindow() {
		THIN_ICE_COUNTER_SCOPE.remove();
	}

	/**
	 * Returns early outside the scope, for a null or neutralized defender, or when world is a
	 * Level whose m_5776_() is true. A LevelAccessor that is not a Level passes that last check.
	 */
	public static void markNearbyActiveMeleeAttackers(LevelAccessor world, Entity defender) {
		if (!Boolean.TRUE.equals(THIN_ICE_COUNTER_SCOPE.get())
				|| defender == null
				|| world instanceof Level level && level.m_5776_()
				|| isNeutralized(defender)) {
			return;
		}
		// The box is centred at half the defender's m_20206_() above its position and inflated by
		// half the radius. With a radius of 19.2, it spans 19.2 along each axis.
		Vec3 center = defender.m_20182_().m_82520_(0.0, defender.m_20206_() * 0.5, 0.0);
		double radius = counterRadius(defender);
		AABB area = new AABB(center, center).m_82400_(radius * 0.5);
		// The query accepts every entity; isReflectableActiveMeleeTechnique does the filtering and
		// rejects the defender itself.
		for (Entity attacker : world.m_6443_(Entity.class, area, entity -> true)) {
			if (isReflectableActiveMeleeTechnique(world, attacker, defender)) {
				markTemporaryBetrayal(attacker);
			}
		}
	}

	/**
	 * Passes the caller's guard result through only while the counter window is active; outside
	 * the window or for a null defender the result is false.
	 */
	public static boolean allowUroPassiveRangedCancel(boolean originalGuardCheck, Entity defender) {
		return originalGuardCheck && isCounterWindowActive(defender);
	}

	public static boolean shouldRunCounterFromGuardStart(Entity entity) {
		return false;
	}

	/**
	 * Acts once the current time exceeds BETRAYAL_UNTIL. It resets "betrayal" to false unless the
	 * saved original was true, then drops both keys so that the next mark saves a fresh original.
	 */
	public static void cleanupExpiredBetrayal(@Nullable Entity entity) {
		if (entity == null || entity.m_9236_().m_5776_()) {
			return;
		}
		CompoundTag data = entity.getPersistentData();
		if (EntityPersistentData.contains(data, UroEntityData.BETRAYAL_UNTIL)
				&& entity.m_9236_().m_46467_() > EntityPersistentData.get(data, UroEntityData.BETRAYAL_UNTIL)) {
			if (!EntityPersistentData.get(data, UroEntityData.BETRAYAL_RESTORE)) {
				data.m_128379_(BETRAYAL_KEY, false);
			}
			EntityPersistentData.clear(data, UroEntityData.BETRAYAL_RESTORE);
			EntityPersistentData.clear(data, UroEntityData.BETRAYAL_UNTIL);
		}
	}

	static boolean isReflectableActiveMeleeTechnique(LevelAccessor world, Entity attacker, Entity defender) {
		// Cheap rejections come first: null, same as the defender, non-living, or m_6084_() false.
		// The NBT reads follow, and the targeting check runs last.
		if (attacker == null || defender == null || attacker == defender || !(attacker instanceof LivingEntity) || !attacker.m_6084_()) {
			return false;
		}
		CompoundTag data = attacker.getPersistentData();
		if (!isReflectableActiveMeleeTechnique(
				attacker instanceof Projectile,
				attacker.m_6095_().m_204039_(RANGED_AMMO_TAG),
				data.m_128459_(NAME_RANGED_RANGED_KEY) != 0.0,
				data.m_128471_(DOMAIN_ATTACK_KEY),
				data.m_128459_(SKILL_KEY),
				data.m_128459_(DAMAGE_KEY),
				data.m_128471_(ATTACK_KEY)
		)) {
			return false;
		}
		return JjcTargeting.canAttack(world, attacker, defender);
	}

	/**
	 * Example: skill 3, damage 5 and attack true, with every other flag false, gives true. Damage
	 * 0, skill 0, or any ranged or domain marker gives false.
	 */
	static boolean isReflectableActiveMeleeTechnique(
			boolean projectile,
			boolean rangedAmmo,
			boolean nameRanged,
			boolean domainAttack,
			double skill,
			double damage,
			boolean attack
	) {
		return !projectile
				&& !rangedAmmo
				&& !nameRanged
				&& !domainAttack
				&& skill != 0.0
				&& damage > 0.0
				&& attack;
	}

	/**
	 * Overwrites any earlier end, so re-entering the window moves the end forward rather than
	 * stacking.
	 */
	private static void markCounterWindow(@Nullable Entity defender) {
		if (defender == null || defender.m_9236_().m_5776_()) {
			return;
		}
		EntityPersistentData.set(
				defender,
				UroEntityData.COUNTER_WINDOW_UNTIL,
				defender.m_9236_().m_46467_() + COUNTER_WINDOW_TICKS
		);
	}

	/**
	 * The end is inclusive: the window is active while the current time is at most the stored end.
	 */
	private static boolean isCounterWindowActive(@Nullable Entity defender) {
		if (defender == null) {
			return false;
		}
		CompoundTag data = defender.getPersistentData();
		return EntityPersistentData.contains(data, UroEntityData.COUNTER_WINDOW_UNTIL)
				&& defender.m_9236_().m_46467_() <= EntityPersistentData.get(data, UroEntityData.COUNTER_WINDOW_UNTIL);
	}

	/**
	 * Returns false for a non-living defender or when the NEUTRALIZATION effect resolves to null.
	 */
	private static boolean isNeutralized(Entity defender) {
		if (!(defender instanceof LivingEntity living)) {
			return false;
		}
		MobEffect neutralization = JjcEffects.get(JjcEffect.NEUTRALIZATION);
		return neutralization != null && living.m_21023_(neutralization);
	}

	/**
	 * Example: with m_20205_() 0.6 and m_20206_() 1.8, max(1.2, 3.6) * 2 = 7.2, so the radius is
	 * 12 + 7.2 = 19.2.
	 */
	private static double counterRadius(Entity defender) {
		return BASE_COUNTER_RADIUS + Math.max(defender.m_20205_() * 2.0F, defender.m_20206_() * 2.0F) * 2.0;
	}

	// Remembers the original betrayal flag only on the first mark so it can be restored on expiry
	private static void markTemporaryBetrayal(Entity attacker) {
		CompoundTag data = attacker.getPersistentData();
		if (!EntityPersistentData.contains(data, UroEntityData.BETRAYAL_UNTIL)) {
			EntityPersistentData.set(data, UroEntityData.BETRAYAL_RESTORE, data.m_128471_(BETRAYAL_KEY));
		}
		data.m_128379_(BETRAYAL_KEY, true);
		// The end is refreshed on every mark, so an attacker marked again keeps the flag until two
		// ticks past the latest mark, while the first saved original stays in place.
		EntityPersistentData.set(data, UroEntityData.BETRAYAL_UNTIL, attacker.m_9236_().m_46467_() + COUNTER_WINDOW_TICKS);
	}
}
