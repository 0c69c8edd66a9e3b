/*
 * Rerolls a player's traits and talents after a new technique has been chosen. The order is
 * profession flags, CE pool, Six Eyes, Twinned Body, prodigy, then RCT output. Each roll writes
 * its result even when false, so a reroll also clears traits left from earlier. One cursed-spirit
 * check, read after the profession step, blocks all four trait and talent rolls.
 */
package com.miravio.jja.jujutsu.ct.selection;

import com.miravio.jja.jujutsu.ce.JjaCEAccountingService;
import com.miravio.jja.jujutsu.ct.jjc.selection.ForceRandomProfessionFlagService;
import com.miravio.jja.jujutsu.progression.PlayerAdvancementService;
import com.miravio.jja.jujutsu.rct.RCTProgressionService;
import com.miravio.jja.jujutsu.talent.JjaTalentService;
import com.miravio.jja.jujutsu.trait.twinnedbody.TwinnedBodyRuntimeStateAccess;
import com.miravio.jja.jujutsu.trait.twinnedbody.TwinnedBodySyncService;
import com.miravio.jja.player.jjc.JjcPlayerState;
import com.miravio.jja.player.jjc.JjcPlayerStates;
import com.miravio.jja.player.state.PlayerStates;
import com.miravio.jja.world.jjc.content.JjcEffect;
import com.miravio.jja.world.jjc.content.JjcEffects;

import java.util.Objects;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;

final class ForceRandomTraitTalentRollService {
	/**
	 * Each trait roll succeeds when Math.random(), which lies in [0, 1), is below 0.01, a 1%
	 * chance per reroll.
	 */
	private static final double SIX_EYES_ROLL_CHANCE = 0.01D;
	private static final double TWINNED_BODY_ROLL_CHANCE = 0.01D;
	/**
	 * A technique with this id, in either of the player's two technique slots, grants the prodigy
	 * talent without a random roll.
	 */
	private static final int HIGURUMA_TECHNIQUE_ID = 27;
	private static final ResourceLocation SIX_EYES_ADVANCEMENT_ID = ResourceLocation.fromNamespaceAndPath("jujutsucraft", "advancement_six_eyes");
	private static final ResourceLocation TWINNED_BODY_ADVANCEMENT_ID = ResourceLocation.fromNamespaceAndPath("jja", "twinned_body");

	private ForceRandomTraitTalentRollService() {
	}

	/**
	 * 应用后续随机特质和天赋
	 * @param player 目标玩家
	 */
	public static void applyPostCharacterRolls(ServerPlayer player) {
		// isCursedSpiritProfession is read only after ForceRandomProfessionFlagService.handle has
		// run for this player. Its single result is then reused for every roll below.
		ForceRandomProfessionFlagService.handle(player);
		rollCEPool(player);
		boolean cursedSpirit = ForceRandomProfessionFlagService.isCursedSpiritProfession(player);
		rollSixEyes(player, cursedSpirit);
		rollTwinnedBody(player, cursedSpirit);
		rollProdigyTalent(player, cursedSpirit);
		rollRctOutputTalent(player, cursedSpirit);
	}

	/**
	 * 随机化并设置 CE 池
	 * @param player 目标玩家
	 */
	private static void rollCEPool(ServerPlayer player) {
		// Stores a freshly rolled pool, syncs state, and only then asks the CE accounting service
		// to refresh this player.
		JjaTalentService.setCEPool(player, JjaTalentService.rollCEPool());
		PlayerStates.sync(player);
		JjaCEAccountingService.refreshPlayerCEFormer(player);
	}

	/**
	 * 随机化 SIX EYES 属性
	 * @param player 目标玩家
	 * @param cursedSpirit 是否是 CURSED SPIRIT
	 */
	private static void rollSixEyes(ServerPlayer player, boolean cursedSpirit) {
		// For cursed spirits the && short-circuits, so no random number is drawn and Six Eyes is
		// set to false.
		boolean selected = !cursedSpirit && Math.random() < SIX_EYES_ROLL_CHANCE;
		setSixEyes(player, selected);
	}

	/**
	 * 设置 SIX EYES 属性
	 * @param player 目标玩家
	 * @param value 值
	 **/
	private static void setSixEyes(ServerPlayer player, boolean value) {
		JjcPlayerState variables = JjcPlayerStates.find(player);
		if (variables == null) {
			return;
		}
		// A null effect lookup throws here, after the state check but before the flag is written.
		MobEffect sixEyesEffect = Objects.requireNonNull(JjcEffects.get(JjcEffect.SIX_EYES));

		variables.FlagSixEyes = value;
		variables.syncPlayerVariables(player);
		if (value) {
			// Granting applies the effect with Integer.MAX_VALUE duration and amplifier 0, then
			// awards the advancement. The false branch removes the effect and revokes the
			// advancement, so losing the trait undoes both.
			player.m_7292_(new MobEffectInstance(sixEyesEffect, Integer.MAX_VALUE, 0, false, false));
			PlayerAdvancementService.award(player, SIX_EYES_ADVANCEMENT_ID);
		} else {
			player.m_21195_(sixEyesEffect);
			PlayerAdvancementService.revoke(player, SIX_EYES_ADVANCEMENT_ID);
		}
	}

	/**
	 * 随机化 TWINNED BODY 属性
	 * @param player 目标玩家
	 * @param cursedSpirit 是否是 CURSED SPIRIT
	 */
	private static void rollTwinnedBody(ServerPlayer player, boolean cursedSpirit) {
		boolean selected = !cursedSpirit && Math.random() < TWINNED_BODY_ROLL_CHANCE;
		setTwinnedBody(player, selected);
	}

	/**
	 * 设置 TWINNED BODY 属性
	 * @param player 目标玩家
	 * @param value 值
	 */
	private static void setTwinnedBody(ServerPlayer player, boolean value) {
		// Unlike Six Eyes, this needs no JJC state lookup. The tracking state is synced in both
		// branches.
		if (value) {
			TwinnedBodyRuntimeStateAccess.markTwinnedBody(player);
			PlayerAdvancementService.award(player, TWINNED_BODY_ADVANCEMENT_ID);
		} else {
			TwinnedBodyRuntimeStateAccess.clearTwinnedBody(player);
			PlayerAdvancementService.revoke(player, TWINNED_BODY_ADVANCEMENT_ID);
		}
		TwinnedBodySyncService.syncTrackingState(player);
	}

	/**
	 * 随机化 RCT OUTPUT 属性
	 * @param player 目标玩家
	 * @param cursedSpirit 是否是 CURSED SPIRIT
	 */
	private static void rollRctOutputTalent(ServerPlayer player, boolean cursedSpirit) {
		boolean selected = !cursedSpirit && JjaTalentService.rollRctOutputTalent();
		JjaTalentService.setRctOutput(player, selected);
		PlayerStates.sync(player);
		RCTProgressionService.refresh(player);
	}

	/**
	 * 随机化 PRODIGY TALENT 属性
	 * @param player 目标玩家
	 * @param cursedSpirit 是否是 CURSED SPIRIT
	 */
	private static void rollProdigyTalent(ServerPlayer player, boolean cursedSpirit) {
		// Cursed spirits are excluded first. After that, the Higuruma check short-circuits, and
		// the random prodigy roll is drawn only when neither slot holds id 27.
		boolean selected = !cursedSpirit && (hasHigurumaTechnique(player) || JjaTalentService.rollProdigyTalent());
		JjaTalentService.setProdigy(player, selected);
		PlayerStates.sync(player);
		RCTProgressionService.refresh(player);
	}

	/**
	 * 判断是否拥有 HIGURUMA 技能
	 * @param player 目标玩家
	 * @return 是否拥有 HIGURUMA 技能
	 */
	private static boolean hasHigurumaTechnique(ServerPlayer player) {
		JjcPlayerState variables = JjcPlayerStates.find(player);
		if (variables == null) {
			return false;
		}
		// Technique ids are stored as doubles and rounded before the comparison. For example, 26.6
		// rounds to 27 and matches, while 27.5 rounds to 28 and does not.
		return Math.round(variables.PlayerCurseTechnique) == HIGURUMA_TECHNIQUE_ID
			|| Math.round(variables.PlayerCurseTechnique2) == HIGURUMA_TECHNIQUE_ID;
	}

}
