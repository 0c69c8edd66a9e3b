/*
 * Runs a per-tick idle transfiguration recovery channel for a player whose stored skill rounds to
 * 1517 and whose primary or secondary curse technique rounds to 15. Each tick, holding the
 * technique branch input heals nearby living entities and drives a hand-channel animation through
 * the cnt1 counter; otherwise the player heals their own health and then brain damage. Each
 * successful heal spends a fixed curse power cost, which is checked before the attempt and spent
 * only when the heal counted. Activation particles appear every fifth tick when at least one heal
 * succeeded. Decisions are delegated to MahitoTransfigurationRules, and release clears the
 * persistent skill, cnt1 and PRESS_Z values and the cursed technique effect.
 */
package com.miravio.jja.jujutsu.ct.character.mahito;

import com.miravio.jja.jujutsu.body.BodyHealthAccess;
import com.miravio.jja.jujutsu.body.BodyHealthHealContext;
import com.miravio.jja.jujutsu.ce.CEColorService;
import com.miravio.jja.jujutsu.ce.JjaCEAccountingService;
import com.miravio.jja.jujutsu.ct.jjc.JjcTechniqueVisuals;
import com.miravio.jja.jujutsu.rct.RCTBrainService;
import com.miravio.jja.jujutsu.rct.RCTEffectSupport;
import com.miravio.jja.jujutsu.rct.RCTMath;
import com.miravio.jja.jujutsu.rct.state.RCTStateRepository;
import com.miravio.jja.jujutsu.soul.SoulRecoveryContext;
import com.miravio.jja.jujutsu.soul.SoulRecoveryCoordinator;
import com.miravio.jja.player.input.TechniqueBranchInput;
import com.miravio.jja.player.jjc.JjcPlayerState;
import com.miravio.jja.player.jjc.JjcPlayerStates;
import com.miravio.jja.world.content.GameContentRegistry;
import com.miravio.jja.world.jjc.content.JjcAttribute;
import com.miravio.jja.world.jjc.content.JjcAttributes;
import com.miravio.jja.world.jjc.content.JjcEffect;
import com.miravio.jja.world.jjc.content.JjcEffects;
import com.miravio.jja.world.jjc.content.JjcParticle;
import com.miravio.jja.world.jjc.content.JjcParticles;
import com.miravio.jja.world.jjc.entity.JjcEntityMetrics;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class MahitoTransfigurationChannel {
	public static final int CURSE_TECHNIQUE_ID = 15;
	public static final int SELF_IDLE_TRANSFIGURATION_SELECT = 17;
	public static final int SELF_IDLE_TRANSFIGURATION_SKILL = 1517;
	public static final String RECOVERY_NAME_KEY = "jujutsu.technique.idle_transfiguration: jujutsu.technique.jja.recovery";
	public static final String SELF_NAME_KEY = "jujutsu.technique.idle_transfiguration: jujutsu.technique.jja.recovery";
	/**
	 * Charged once per successful heal, so a self tick can cost up to 4.0 (health plus brain) and
	 * an other tick 2.0 per healed target.
	 */
	static final double TICK_CURSE_POWER_COST = 2.0;
	/**
	 * Particles appear only on ticks whose count is a multiple of 5, e.g. 0, 5, 10.
	 */
	static final int PARTICLE_INTERVAL_TICKS = 5;
	/**
	 * Passed when no zone effect is active; the rules return 0 in that case whatever this value
	 * is.
	 */
	static final int BASE_RCT_LEVEL = 0;
	/**
	 * A heal counts only if effective health rose by more than this, so a call that reports
	 * success but raises health by 0.00005 spends nothing.
	 */
	static final double HEALTH_EPSILON = 0.0001;
	static final double IDLE_TRANSFIGURATION_ANIMATION_1 = 618.0;
	/**
	 * The cnt1 value on which the main-hand swing and the one-tick ATTACKING effect fire.
	 */
	static final double IDLE_TRANSFIGURATION_ACTIVE_FRAME = 6.0;
	/**
	 * cnt1 stops at this cap while the branch is held, so the start sound at 1 and the active
	 * frame at 6 fire once until release resets cnt1.
	 */
	static final double IDLE_TRANSFIGURATION_CHANNEL_COUNTER_CAP = 12.0;

	private MahitoTransfigurationChannel() {
	}

	public static void tick(ServerPlayer player) {
		// Returns early for a null player, when either of the two built-in player or level checks
		// fails, or when the player is not a Mahito player with the self idle transfiguration
		// skill stored.
		if (player == null || player.m_9236_().m_5776_() || !player.m_6084_() || !shouldRunSelfTransfiguration(player)) {
			return;
		}
		JjcPlayerState variables = JjcPlayerStates.find(player);
		if (variables == null) {
			return;
		}
		// Branch held selects healing others and not held selects healing self, so the two modes
		// never run in the same tick.
		boolean branch = TechniqueBranchInput.isHeld(player);
		int successfulRecoveries = 0;
		boolean otherRecovery = false;
		if (MahitoTransfigurationRules.shouldAttemptOtherRecovery(branch)) {
			playBranchRecoveryAnimation(player);
			successfulRecoveries += recoverNearbyTargets(player, variables);
			otherRecovery = true;
		} else if (MahitoTransfigurationRules.shouldAttemptSelfRecovery(branch)) {
			// Affordability is checked before healing, so a player without enough curse power is
			// not healed at all, and the cost is spent only when the heal actually raised health.
			boolean canSpendForHealth = canSpendTickCost(player, variables);
			boolean healed = canSpendForHealth && recoverHealthWithSelfTransfiguration(player);
			if (MahitoTransfigurationRules.shouldSpendTickCost(canSpendForHealth, healed)) {
				spendTickCost(player, variables);
				successfulRecoveries++;
			}

			// Re-checked rather than reused, because the health step may already have spent a cost
			// this tick.
			boolean canSpendForBrain = canSpendTickCost(player, variables);
			boolean brainHealed = canSpendForBrain && recoverBrainDamage(player);
			if (MahitoTransfigurationRules.shouldSpendTickCost(canSpendForBrain, brainHealed)) {
				spendTickCost(player, variables);
				successfulRecoveries++;
			}
		}
		// successfulRecoveries counts only paid heals; zero suppresses particles even on a fifth
		// tick.
		if (MahitoTransfigurationRules.shouldSpawnActivationParticle(successfulRecoveries, player.f_19797_)) {
			if (otherRecovery) {
				spawnOtherRecoveryActivationParticle(player);
			} else {
				spawnActivationParticle(player);
			}
		}
	}

	/**
	 * Reports the activation as handled exactly when the self idle transfiguration skill is
	 * stored.
	 */
	public static boolean handleActivation(LevelAccessor world, Entity entity) {
		return isSelfIdleTransfigurationSkill(entity);
	}

	public static void release(Entity entity) {
		if (!isSelfIdleTransfigurationSkill(entity)) {
			return;
		}
		// Resetting cnt1 to 0 lets the next branch channel replay its start sound and active
		// frame.
		entity.getPersistentData().m_128347_("skill", 0.0);
		entity.getPersistentData().m_128347_("cnt1", 0.0);
		entity.getPersistentData().m_128379_("PRESS_Z", false);
		if (entity instanceof LivingEntity livingEntity) {
			livingEntity.m_21195_(JjcEffects.get(JjcEffect.CURSED_TECHNIQUE));
		}
	}

	static boolean shouldRunSelfTransfiguration(ServerPlayer player) {
		return player != null
				&& isSelfIdleTransfigurationSkill(player)
				&& isMahitoPlayer(player);
	}

	private static boolean recoverHealthWithSelfTransfiguration(ServerPlayer player) {
		// Health is sampled before and after, so success is judged by the actual change and not
		// only by the applier's return value.
		double healthBefore = BodyHealthAccess.getEffectiveHealth(player);
		double rawAmount = resolveSelfHealAmount(player);
		// The raw RCT amount is capped by the soul recovery rules; a cap of zero or below aborts
		// with no heal and no cost.
		double amount = SoulRecoveryCoordinator.capHealAmount(player, rawAmount, SoulRecoveryContext.mahitoSelfIdleTransfiguration());
		if (amount <= 0.0) {
			return false;
		}
		boolean applied = RCTEffectSupport.applyJjcHealthDelta(player, amount, BodyHealthHealContext.mahitoSelfIdleTransfiguration());
		return MahitoTransfigurationRules.shouldTreatSelfHealAsApplied(applied, healthBefore, BodyHealthAccess.getEffectiveHealth(player));
	}

	private static int recoverNearbyTargets(ServerPlayer player, JjcPlayerState variables) {
		List<LivingEntity> targets = resolveNearbyRecoveryTargets(player);
		if (targets.isEmpty()) {
			return 0;
		}
		int successfulRecoveries = 0;
		// Each target is filtered, checked for affordability and healed on its own; a failing
		// target is skipped and the loop moves on to the next.
		for (LivingEntity target : targets) {
			if (!shouldTargetOtherRecoveryTarget(player, target)
					|| !canSpendTickCost(player, variables)
					|| !recoverOtherTarget(player, target)) {
				continue;
			}
			spendTickCost(player, variables);
			successfulRecoveries++;
		}
		return successfulRecoveries;
	}

	private static boolean recoverOtherTarget(ServerPlayer player, LivingEntity target) {
		double healthBefore = BodyHealthAccess.getEffectiveHealth(target);
		// The amount comes from the caster's zone-based RCT level, but the cap and the health
		// comparison use the target.
		double rawAmount = resolveSelfHealAmount(player);
		double amount = SoulRecoveryCoordinator.capHealAmount(target, rawAmount, SoulRecoveryContext.mahitoSelfIdleTransfiguration());
		if (amount <= 0.0) {
			return false;
		}
		boolean applied = RCTEffectSupport.applyJjcHealthDelta(target, amount, BodyHealthHealContext.mahitoSelfIdleTransfiguration());
		return MahitoTransfigurationRules.shouldTreatSelfHealAsApplied(applied, healthBefore, BodyHealthAccess.getEffectiveHealth(target));
	}

	private static List<LivingEntity> resolveNearbyRecoveryTargets(ServerPlayer player) {
		// The box is centered distance d along m_20154_() from the player, raised by 0.9 times
		// m_20206_(), and grown by 1.5·d; for d = 0.6 that growth is 0.9. Only living entities
		// other than the caster that pass m_6084_() are returned.
		double distance = player.m_20205_();
		Vec3 center = new Vec3(
				player.m_20185_() + player.m_20154_().f_82479_ * distance,
				player.m_20186_() + player.m_20206_() * 0.9 + player.m_20154_().f_82480_ * distance,
				player.m_20189_() + player.m_20154_().f_82481_ * distance);
		return player.m_9236_().m_6443_(LivingEntity.class,
				new AABB(center, center).m_82400_(distance * 3.0 / 2.0),
				entity -> entity != player && entity.m_6084_());
	}

	private static boolean recoverBrainDamage(ServerPlayer player) {
		// Brain regeneration uses the same zone-based RCT level as health healing.
		return RCTBrainService.applyBrainRegenerationWithoutFatigue(player, resolveSelfHealRctMultiplier(player));
	}

	private static void playBranchRecoveryAnimation(ServerPlayer player) {
		CompoundTag data = player.getPersistentData();
		// cnt1 rises by one per held tick, a negative value restarts from 1, and the counter stops
		// at 12.
		double channelCounter = MahitoTransfigurationRules.resolveBranchAnimationCounter(data.m_128459_("cnt1"));
		data.m_128347_("cnt1", channelCounter);
		applyIdleTransfigurationChannelEffects(player);
		Vec3 handPosition = resolveIdleTransfigurationHandPosition(player);
		spawnIdleTransfigurationChannelParticles(player, handPosition);
		setIdleTransfigurationAnimation(player);
		JjcTechniqueVisuals.startAnimation(player.m_9236_(), player);
		// Exact-value checks on cnt1 make the sound fire on the first held tick and the active
		// frame on the sixth.
		if (MahitoTransfigurationRules.shouldPlayBranchAnimationStartSound(channelCounter)) {
			playIdleTransfigurationStartSound(player, handPosition);
		}
		if (MahitoTransfigurationRules.shouldPlayBranchAnimationActiveFrame(channelCounter)) {
			player.m_21011_(InteractionHand.MAIN_HAND, true);
			player.m_7292_(new MobEffectInstance(JjcEffects.get(JjcEffect.ATTACKING), 1, 1, false, false));
		}
	}

	private static void applyIdleTransfigurationChannelEffects(ServerPlayer player) {
		// The stored double is truncated, e.g. 40.9 gives a 40-tick COOLDOWN_TIME effect.
		int cooldownTicks = (int) player.getPersistentData().m_128459_("COOLDOWN_TICKS");
		player.m_7292_(new MobEffectInstance(JjcEffects.get(JjcEffect.COOLDOWN_TIME), cooldownTicks, 0, false, false));
		// Lasts only two ticks at amplifier 3, so the effect runs out shortly after the channel
		// stops reapplying it.
		player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 2, 3, false, false));
	}

	private static Vec3 resolveIdleTransfigurationHandPosition(ServerPlayer player) {
		// Adding 90 degrees to m_146908_() gives the angle fed to cos and sin. For example, with
		// m_146908_() at -90 and m_146909_() at 0, the point lies 2 + m_20205_() along +x, at 0.75
		// of m_20206_() above the player's y.
		double yawRadians = Math.toRadians(player.m_146908_() + 90.0F);
		double pitchRadians = Math.toRadians(player.m_146909_());
		double distance = 2.0 + player.m_20205_();
		return new Vec3(
				player.m_20185_() + Math.cos(yawRadians) * Math.cos(pitchRadians) * distance,
				player.m_20186_() + player.m_20206_() * 0.75 + Math.sin(pitchRadians) * -1.0 * distance,
				player.m_20189_() + Math.sin(yawRadians) * Math.cos(pitchRadians) * distance);
	}

	private static void spawnIdleTransfigurationChannelParticles(ServerPlayer player, Vec3 handPosition) {
		if (player.m_9236_() instanceof ServerLevel level) {
			double entitySize = JjcEntityMetrics.size(player);
			// The count is entitySize truncated, so a size of 2.7 gives 2 and a size below 1 gives
			// 0; the spread also scales with size.
			level.m_8767_(
					JjcParticles.get(JjcParticle.PARTICLE_CURSE_POWER_PURPLE),
					handPosition.f_82479_,
					handPosition.f_82480_,
					handPosition.f_82481_,
					(int) (1.0 * entitySize),
					0.1 * entitySize,
					0.1 * entitySize,
					0.1 * entitySize,
					0.1);
		}
	}

	private static void setIdleTransfigurationAnimation(ServerPlayer player) {
		// The attribute lookup may return null, so 618 is written only when an instance exists.
		if (player.m_21051_(JjcAttributes.get(JjcAttribute.ANIMATION_1)) != null) {
			player.m_21051_(JjcAttributes.get(JjcAttribute.ANIMATION_1)).m_22100_(IDLE_TRANSFIGURATION_ANIMATION_1);
		}
	}

	private static void playIdleTransfigurationStartSound(ServerPlayer player, Vec3 handPosition) {
		if (player.m_9236_() instanceof ServerLevel level) {
			SoundEvent sound = GameContentRegistry.findSound(ResourceLocation.fromNamespaceAndPath("jujutsucraft", "slow_motion_end"));
			// Skipped without effect when the sound is not registered.
			if (sound != null) {
				level.m_5594_(
						null,
						BlockPos.m_274561_(handPosition.f_82479_, handPosition.f_82480_, handPosition.f_82481_),
						sound,
						SoundSource.NEUTRAL,
						1.0F,
						1.2F);
			}
		}
	}

	private static boolean canSpendTickCost(ServerPlayer player, JjcPlayerState variables) {
		// The cost is adjusted per player before the comparison, while spendTickCost queues the
		// unadjusted 2.0.
		double spendCost = JjaCEAccountingService.resolveAdjustedSpendCost(player, variables, TICK_CURSE_POWER_COST);
		return JjaCEAccountingService.resolveEffectivePower(player, 0.0) >= spendCost;
	}

	private static boolean isSelfIdleTransfigurationSkill(@Nullable Entity entity) {
		// The stored skill is a double that is rounded first, so 1516.6 still matches 1517.
		return entity != null && Math.round(entity.getPersistentData().m_128459_("skill")) == SELF_IDLE_TRANSFIGURATION_SKILL;
	}

	private static void spendTickCost(ServerPlayer player, JjcPlayerState variables) {
		JjaCEAccountingService.queueRawSpend(variables, TICK_CURSE_POWER_COST);
		// Called once per paid heal, so a self tick with two heals queues a spend and syncs twice.
		variables.syncPlayerVariables(player);
	}

	private static void spawnActivationParticle(ServerPlayer player) {
		// Checks the five-tick interval again, and spawns nothing when no current CE particle
		// resolves.
		if (player.m_9236_() instanceof ServerLevel level && MahitoTransfigurationRules.shouldSpawnActivationParticle(player.f_19797_)) {
			SimpleParticleType particle = CEColorService.resolveCurrentCEParticle(player);
			if (particle != null) {
				level.m_8767_(
						particle,
						player.m_20185_(),
						player.m_20186_() + player.m_20206_() * 0.5,
						player.m_20189_(),
						1,
						player.m_20205_() * 0.25,
						player.m_20206_() * 0.25,
						player.m_20205_() * 0.25,
						0.1);
			}
		}
	}

	private static void spawnOtherRecoveryActivationParticle(ServerPlayer player) {
		// Uses the purple hand-channel particles at the hand position instead of the CE-colored
		// burst around the body.
		if (!MahitoTransfigurationRules.shouldSpawnActivationParticle(player.f_19797_)) {
			return;
		}
		Vec3 handPosition = resolveIdleTransfigurationHandPosition(player);
		spawnIdleTransfigurationChannelParticles(player, handPosition);
	}

	private static double resolveSelfHealAmount(LivingEntity player) {
		return RCTMath.getSelfRctFinalAmount(player, resolveSelfHealRctLevel(player), false);
	}

	private static int resolveSelfHealRctLevel(LivingEntity player) {
		MobEffect zoneEffect = JjcEffects.get(JjcEffect.ZONE);
		// Without an active zone effect the level is 0; with one, it is 1 plus the amplifier, e.g.
		// amplifier 2 gives level 3.
		if (zoneEffect == null || !player.m_21023_(zoneEffect) || player.m_21124_(zoneEffect) == null) {
			return MahitoTransfigurationRules.resolveSelfHealRctLevel(false, BASE_RCT_LEVEL);
		}
		int zoneAmplifier = player.m_21124_(zoneEffect).m_19564_();
		return MahitoTransfigurationRules.resolveSelfHealRctLevel(true, zoneAmplifier);
	}

	private static double resolveSelfHealRctMultiplier(LivingEntity player) {
		return RCTMath.getRctMultiplier(player, resolveSelfHealRctLevel(player), false);
	}

	static boolean shouldTargetOtherRecoveryTarget(ServerPlayer caster, LivingEntity entity) {
		// Rejects null, the caster itself, and entities failing m_6084_().
		if (caster == null || entity == null || entity == caster || !entity.m_6084_()) {
			return false;
		}
		if (entity instanceof Player) {
			// Players go through the shared RCT output policy with a flag for whether the caster
			// has them recorded as an attack target; non-players use the entity policy.
			return MahitoTransfigurationRules.shouldTargetOtherRecoveryPlayer(RCTStateRepository.hasAttackTarget(caster, entity.m_20148_()));
		}
		return MahitoTransfigurationRules.shouldTargetOtherRecoveryEntity();
	}

	private static boolean isMahitoPlayer(ServerPlayer player) {
		JjcPlayerState variables = JjcPlayerStates.find(player);
		// Either technique slot may hold the ID, and values are rounded, so 14.6 matches 15.
		return variables != null
				&& (Math.round(variables.PlayerCurseTechnique) == CURSE_TECHNIQUE_ID
				|| Math.round(variables.PlayerCurseTechnique2) == CURSE_TECHNIQUE_ID);
	}
}
