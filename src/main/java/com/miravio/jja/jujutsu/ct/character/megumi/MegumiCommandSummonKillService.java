/*
 * Kills the given player's own summons of one type in every server level, but only when that
 * player has the type tamed. killTamedSummons walks each level's entities, filters them through
 * isOwnedSummon, ends each match with killSummon and returns how many it ended.
 */
package com.miravio.jja.jujutsu.ct.character.megumi;

import com.miravio.jja.jujutsu.ct.jjc.character.megumi.MegumiSummonBranchResolver;
import com.miravio.jja.world.jjc.entity.JjcEntityRelations;

import net.mcreator.jujutsucraft.procedures.ReturnTenShadowsNumProcedure;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class MegumiCommandSummonKillService {
	private MegumiCommandSummonKillService() {
	}

	public static int killTamedSummons(ServerPlayer player, int summonEntityType) {
		if (player == null || player.f_8924_ == null || !MegumiSummonBranchResolver.isTamed(player, summonEntityType)) {
			// Returns 0 when there is no player or server, or when the type is not tamed, so no
			// level is scanned.
			return 0;
		}

		int killed = 0;
		for (ServerLevel level : player.f_8924_.m_129785_()) {
			for (Entity entity : level.m_8583_()) {
				if (!isOwnedSummon(player, entity, summonEntityType)) {
					continue;
				}
				killSummon(entity);
				killed++;
			}
		}
		return killed;
	}

	private static boolean isOwnedSummon(ServerPlayer player, Entity entity, int summonEntityType) {
		if (entity == player || !entity.m_6084_() || entity.m_213877_()) {
			return false;
		}
		// The procedure returns a double, so the value is rounded before it is compared with the
		// int type.
		int entityType = (int) Math.round(ReturnTenShadowsNumProcedure.execute(entity));
		if (entityType != summonEntityType) {
			return false;
		}

		// Prefer the owner UUID; without one, fall back to a matching non-zero friend_num.
		String ownerUuid = JjcEntityRelations.ownerUuid(entity);
		if (!ownerUuid.isEmpty()) {
			return player.m_20149_().equals(ownerUuid);
		}
		double actorFriend = JjcEntityRelations.friendNumber(player);
		return actorFriend != 0 && actorFriend == JjcEntityRelations.friendNumber(entity);
	}

	private static void killSummon(Entity entity) {
		if (entity instanceof LivingEntity living) {
			// A maximum-damage generic kill lets the normal death handling run, and kill() follows
			// only if the entity is still alive afterward.
			living.m_6469_(living.m_269291_().m_287172_(), Float.MAX_VALUE);
			if (living.m_6084_()) {
				living.m_6074_();
			}
			return;
		}
		entity.m_6074_();
	}
}
