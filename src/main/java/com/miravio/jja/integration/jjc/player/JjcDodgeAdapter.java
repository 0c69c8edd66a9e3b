/*
 * Gates dodge starts, runs one avoidance frame through the JJC procedure, and stacks a back-step
 * cooldown effect whose amplifier rises by one each time a cooldown is applied. canStart and
 * applyCooldown both read nextCooldownLevel, so the stacking cap and the final-level flags follow
 * the same amplifier.
 */
package com.miravio.jja.integration.jjc.player;

import com.miravio.jja.player.mobility.dodge.DodgeService;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.procedures.AvoidanceProcedure;
import net.mcreator.jujutsucraft.procedures.OverlayHaveTechniqueProcedure;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;

/** Bridges dodge rules to JJC procedures. */
public final class JjcDodgeAdapter implements DodgeService.Access {
	private static final int COOLDOWN_DURATION_TICKS = 100;
	private static final int COOLDOWN_LIMIT = 5;

	@Override
	public boolean canStart(ServerPlayer player) {
		if (player == null
				|| !OverlayHaveTechniqueProcedure.execute(player)
				|| player.m_21023_(JujutsucraftModMobEffects.CURSED_TECHNIQUE.get())
				|| player.m_21023_(JujutsucraftModMobEffects.DAMAGE_EFFECT.get()))
			return false;
		MobEffectInstance jumpBoost = player.m_21124_(MobEffects.f_19603_);
		int levelJumpBoost = jumpBoost == null ? 0 : jumpBoost.m_19564_();
		// Starting needs the jump-boost level below 7 and the next cooldown level below 5. An
		// existing amplifier of 4 gives a next level of 5, which refuses the dodge.
		return levelJumpBoost < 7 && nextCooldownLevel(player) < COOLDOWN_LIMIT;
	}

	@Override
	public void runAvoidanceFrame(ServerPlayer player) {
		AvoidanceProcedure.execute(player.m_9236_(), player.m_20185_(), player.m_20186_(), player.m_20189_(), player);
	}

	@Override
	public void applyCooldown(ServerPlayer player) {
		int level = nextCooldownLevel(player);
		// Level 4 and above sets both boolean flags of the new effect. An existing amplifier of 3
		// gives level 4 here.
		boolean finalLevel = level >= COOLDOWN_LIMIT - 1;
		player.m_7292_(new MobEffectInstance(JujutsucraftModMobEffects.COOLDOWN_TIME_BACK_STEP.get(),
				COOLDOWN_DURATION_TICKS, level, finalLevel, finalLevel));
	}

	private static int nextCooldownLevel(ServerPlayer player) {
		MobEffectInstance cooldown = player.m_21124_(JujutsucraftModMobEffects.COOLDOWN_TIME_BACK_STEP.get());
		return cooldown == null ? 0 : cooldown.m_19564_() + 1;
	}
}
