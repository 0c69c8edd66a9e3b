/*
 * Turns a taken-over body's type id into one of three fixed skill numbers and, on a match, starts
 * that skill on the player. triggerAfterTakeover resolves the number through resolveGetoSetSkill
 * and then resolveGetoSetSkillPath, where 0 means no match. On a match it resets counters, stores
 * the number as the "skill" persistent value and applies an endless hidden CURSED_TECHNIQUE
 * effect.
 */
package com.miravio.jja.feature.jja.technique.family.kenjaku;

import java.util.Objects;

import javax.annotation.Nullable;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.procedures.ResetCounterProcedure;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;

public final class KenjakuGetoCursedSpiritSetService {
	static final int SCHOOL_GETO_SET_SKILL = 1817;
	static final int GETO_SET_SKILL = 1818;
	static final int KENJAKU_SET_SKILL = 1819;

	private KenjakuGetoCursedSpiritSetService() {
	}

	public static void triggerAfterTakeover(ServerPlayer player, @Nullable ResourceLocation bodyTypeId) {
		// The id is resolved before the player null check, so a result of 0 or a null player both
		// make the call a no-op.
		int skillId = resolveGetoSetSkill(bodyTypeId);
		if (player == null || skillId == 0) {
			return;
		}
		ResetCounterProcedure.execute(player);
		player.getPersistentData().m_128347_("skill", skillId);
		// The effect lasts Integer.MAX_VALUE ticks at amplifier 0, with both the ambient and
		// visible flags false.
		player.m_7292_(new MobEffectInstance(
				Objects.requireNonNull(JujutsucraftModMobEffects.CURSED_TECHNIQUE.get()),
				Integer.MAX_VALUE,
				0,
				false,
				false));
	}

	static int resolveGetoSetSkill(@Nullable ResourceLocation bodyTypeId) {
		// Returns 0 for a null id or for an id whose m_135827_ value is not "jujutsucraft", so
		// only that mod's body types can match.
		if (bodyTypeId == null || !"jujutsucraft".equals(bodyTypeId.m_135827_())) {
			return 0;
		}
		return resolveGetoSetSkillPath(bodyTypeId.m_135815_());
	}

	static int resolveGetoSetSkillPath(@Nullable String path) {
		// A null path becomes an empty string, so the switch never throws and falls to 0. For
		// example, "kenjaku" gives 1819.
		return switch (path == null ? "" : path) {
			case "geto_suguru" -> SCHOOL_GETO_SET_SKILL;
			case "geto_suguru_curse_user" -> GETO_SET_SKILL;
			case "kenjaku" -> KENJAKU_SET_SKILL;
			default -> 0;
		};
	}
}
