package com.miravio.jja.jujutsu.ct.jjc.selection;

import com.miravio.jja.player.jjc.JjcPlayerState;
import com.miravio.jja.player.jjc.JjcPlayerStates;
import com.miravio.jja.world.jjc.entity.JjcEntityState;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

/**
 * Writes the profession flags JJC reads from persistent data so they follow the player's
 * profession value after a forced random selection: exactly one of sorcerer, curse user and
 * cursed spirit is set. An unknown profession value leaves the flags as they are.
 */
public final class ForceRandomProfessionFlagService {
	static final int JUJUTSU_SORCERER_PROFESSION = 1;
	static final int CURSE_USER_PROFESSION = 2;
	static final int CURSED_SPIRIT_PROFESSION = 3;
	private static final String JUJUTSU_SORCERER = "JujutsuSorcerer";
	private static final String CURSE_USER = "CurseUser";
	private static final String CURSED_SPIRIT = "CursedSpirit";

	private ForceRandomProfessionFlagService() {
	}

	public static void handle(ServerPlayer player) {
		JjcPlayerState state = JjcPlayerStates.find(player);
		if (state == null) {
			return;
		}
		int profession = (int) Math.round(state.PlayerProfession);
		if (profession < JUJUTSU_SORCERER_PROFESSION || profession > CURSED_SPIRIT_PROFESSION) {
			return;
		}
		CompoundTag data = player.getPersistentData();
		data.m_128379_(JUJUTSU_SORCERER, profession == JUJUTSU_SORCERER_PROFESSION);
		data.m_128379_(CURSE_USER, profession == CURSE_USER_PROFESSION);
		data.m_128379_(CURSED_SPIRIT, profession == CURSED_SPIRIT_PROFESSION);
	}

	public static boolean isCursedSpiritProfession(ServerPlayer player) {
		return JjcEntityState.isCursedSpirit(player);
	}
}
