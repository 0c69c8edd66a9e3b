package com.miravio.jja.integration.jjc.combat;

import com.miravio.jja.combat.damage.DamageExecutionContext;
import com.miravio.jja.integration.jjc.player.JjcPlayerVariablesAdapter;
import com.miravio.jja.world.jjc.entity.JjcEntityState;

import javax.annotation.Nullable;

import net.mcreator.jujutsucraft.entity.ItadoriYujiEntity;
import net.mcreator.jujutsucraft.entity.ItadoriYujiShibuyaEntity;
import net.mcreator.jujutsucraft.entity.ItadoriYujiShinjukuEntity;
import net.mcreator.jujutsucraft.entity.KenjakuEntity;
import net.mcreator.jujutsucraft.init.JujutsucraftModItems;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsucraft.procedures.ReturnInsideItemProcedure;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Applies the damage of JJC hostile effects (Cursed Poison, Death Painting Blood) and tracks the attack
 * context that decides whether effect payloads may be applied to a target.
 */
public final class JjcPoisonEffectDamageService {
	/**
	 * Damage lands when the remaining duration is a positive multiple of 25, so a 100-tick effect
	 * hits at 100, 75, 50 and 25; 0 never counts.
	 */
	static final int EFFECT_DAMAGE_INTERVAL_TICKS = 25;

	/**
	 * Scales by amplifier plus one: amplifier 0 deals 1.125, amplifier 2 deals 3.375.
	 */
	static final float CURSED_POISON_DAMAGE_PER_LEVEL = 1.125F;
	/**
	 * Amplifier 0 deals 0.75, amplifier 3 deals 3.0.
	 */
	static final float DEATH_PAINTING_BLOOD_DAMAGE_PER_STAGE = 0.75F;

	private static final TagKey<EntityType<?>> NO_CURSE_POWER = TagKey.m_203882_(Registries.f_256939_,
			ResourceLocation.fromNamespaceAndPath("forge", "no_curse_power"));
	private static final TagKey<EntityType<?>> DEATH_PAINTING = TagKey.m_203882_(Registries.f_256939_,
			ResourceLocation.fromNamespaceAndPath("jujutsucraft", "death_painting"));

	/**
	 * Held per thread; entering saves the previous value and leaving restores it, so nested
	 * attacks stack correctly.
	 */
	private static final ThreadLocal<AttackApplicationContext> ATTACK_APPLICATION_CONTEXT = new ThreadLocal<>();

	private record AttackApplicationContext(@Nullable Entity attacker, @Nullable Entity target, double effectiveDamage) {}

	@FunctionalInterface
	public interface AttackApplicationScope extends AutoCloseable {
		@Override
		void close();
	}

	private JjcPoisonEffectDamageService() {}

	/** Returns whether the remaining effect duration falls on a damage interval boundary. */
	public static boolean isDurationEffectTick(int duration) {
		return duration > 0 && (duration % EFFECT_DAMAGE_INTERVAL_TICKS) == 0;
	}

	/** Applies Cursed Poison damage unless the target is immune. */
	public static void applyCursedPoisonDamage(@Nullable LivingEntity target, int amplifier) {
		if (canApply(target) && !isCursedPoisonImmune(target)) {
			// Negative amplifiers are clamped, so they deal the same as amplifier 0.
			hurtNonlethally(target, CURSED_POISON_DAMAGE_PER_LEVEL * (Math.max(0, amplifier) + 1));
		}
	}

	/** Applies Death Painting Blood damage unless the target is immune. */
	public static void applyDeathPaintingBloodDamage(@Nullable LivingEntity target, int amplifier) {
		if (!canApply(target) || isDeathPaintingBloodImmune(target)) {
			return;
		}
		hurtNonlethally(target, DEATH_PAINTING_BLOOD_DAMAGE_PER_STAGE * (Math.max(0, amplifier) + 1));
	}

	/**
	 * Runs the action with the final attack context set for the target.
	 *
	 * <p>A zero effective damage value means the attack was fully blocked, so effect payloads for that target are
	 * suppressed while the action runs. Non-finite damage counts as zero.
	 */
	public static void runWithAttackApplicationContext(@Nullable Entity attacker, @Nullable Entity target,
			double effectiveDamage, Runnable action) {
		if (action == null) {
			return;
		}
		AttackApplicationContext previous = ATTACK_APPLICATION_CONTEXT.get();
		// NaN and infinite damage become 0, which suppresses payloads; negative damage also clamps
		// to 0.
		ATTACK_APPLICATION_CONTEXT.set(new AttackApplicationContext(attacker, target,
				Double.isFinite(effectiveDamage) ? Math.max(0.0, effectiveDamage) : 0.0));
		try {
			action.run();
		} finally {
			// Restoring rather than always clearing keeps an enclosing context active after a
			// nested call returns.
			if (previous == null) {
				ATTACK_APPLICATION_CONTEXT.remove();
			} else {
				ATTACK_APPLICATION_CONTEXT.set(previous);
			}
		}
	}

	/**
	 * Opens the final attack context until the returned scope is closed, which restores the previous context.
	 */
	public static AttackApplicationScope enterAttackApplicationContext(@Nullable Entity attacker, @Nullable Entity target,
			double effectiveDamage) {
		AttackApplicationContext previous = ATTACK_APPLICATION_CONTEXT.get();
		ATTACK_APPLICATION_CONTEXT.set(new AttackApplicationContext(attacker, target,
				Double.isFinite(effectiveDamage) ? Math.max(0.0, effectiveDamage) : 0.0));
		// Close each scope once, in reverse order of entry; a late or repeated close would
		// reinstate a stale context over a newer one.
		return () -> {
			if (previous == null) {
				ATTACK_APPLICATION_CONTEXT.remove();
			} else {
				ATTACK_APPLICATION_CONTEXT.set(previous);
			}
		};
	}

	/** Returns whether effect payload application is allowed for this target. */
	public static boolean shouldApplyAttackPayload(@Nullable Entity target) {
		AttackApplicationContext context = ATTACK_APPLICATION_CONTEXT.get();
		// Payloads are blocked only by a zero-damage context for this exact target (reference
		// equality); no context or another target allows them.
		return context == null || context.target() != target || context.effectiveDamage() > 0.0;
	}

	private static void hurtNonlethally(LivingEntity target, float amount) {
		try (DamageExecutionContext.ScopeGroup ignored =
				DamageExecutionContext.enterEffectPoisonDamage(true, true)) {
			target.m_6469_(target.m_269291_().m_269425_(), amount);
		}
	}

	private static boolean canApply(@Nullable LivingEntity target) {
		// Damage applies only when the target's level has f_46443_ false.
		return target != null && !target.m_9236_().f_46443_;
	}

	private static boolean isCursedPoisonImmune(LivingEntity target) {
		return isItadori(target)
				|| isPlayerWithTechnique(target, 21)
				|| hasNoFormerCursePower(target)
				|| target.m_6095_().m_204039_(NO_CURSE_POWER);
	}

	/**
	 * Technique 21 is immune to both effects, while technique 10 is immune only to this one.
	 */
	private static boolean isDeathPaintingBloodImmune(LivingEntity target) {
		// KenjakuEntity is immune only to Death Painting Blood.
		return target instanceof KenjakuEntity
				|| isItadori(target)
				|| isPlayerWithTechnique(target, 10)
				|| isPlayerWithTechnique(target, 21)
				|| hasNoFormerCursePower(target)
				|| hasDeathPaintingItem(target)
				|| target.m_6095_().m_204039_(DEATH_PAINTING)
				|| target.m_6095_().m_204039_(NO_CURSE_POWER)
				|| JjcEntityState.isCursedSpirit(target);
	}

	private static boolean isItadori(LivingEntity target) {
		return target instanceof ItadoriYujiEntity
				|| target instanceof ItadoriYujiShibuyaEntity
				|| target instanceof ItadoriYujiShinjukuEntity;
	}

	private static boolean isPlayerWithTechnique(LivingEntity target, int technique) {
		if (!(target instanceof Player)) {
			return false;
		}
		JujutsucraftModVariables.PlayerVariables variables = JjcPlayerVariablesAdapter.findOrDefault(target);
		return variables.PlayerCurseTechnique == technique || variables.PlayerCurseTechnique2 == technique;
	}

	private static boolean hasNoFormerCursePower(LivingEntity target) {
		// Non-players never match; players match only when their former curse power is exactly
		// 0.0.
		return target instanceof Player && JjcPlayerVariablesAdapter.findOrDefault(target).PlayerCursePowerFormer == 0.0;
	}

	private static boolean hasDeathPaintingItem(LivingEntity target) {
		ItemStack inside = ReturnInsideItemProcedure.execute(target);
		return !inside.m_41619_() && inside.m_150930_(JujutsucraftModItems.DEATH_PAINTING.get());
	}
}
