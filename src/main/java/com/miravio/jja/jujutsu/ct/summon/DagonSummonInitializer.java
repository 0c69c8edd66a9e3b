/*
 * Prepares a new summon from its owner. It first gives the owner random friend and ranged-identity
 * numbers if they are unset, then links the summon to the owner. It copies those numbers, player
 * ownership and the sorcerer or curse-user flags into the summon's persistent data. Finally it
 * stores a strength value derived from the owner and, on the server only, gives a living summon a
 * permanent damage boost, without particles, whose level follows that strength.
 */
package com.miravio.jja.jujutsu.ct.summon;

import com.miravio.jja.world.jjc.entity.JjcEntityRelations;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Copies the owner's identity and affiliation data onto a Dagon summon and
 * applies a strength-scaled damage boost to it.
 */
final class DagonSummonInitializer {
	private DagonSummonInitializer() {
	}

	/**
	 * Returns true only when the damage boost was applied. A non-living summon, or a call on the
	 * client side, still gets all its data written but yields false. A null owner or summon writes
	 * nothing.
	 */
	static boolean initialize(Entity owner, Entity summon,
			double originalStrengthCap, int indomitableSpiritBaseAmplifier,
			double indomitableSpiritWin) {
		if (owner == null || summon == null) {
			return false;
		}

		// These must run before the copies below, so the summon never inherits an unset 0.0 value.
		ensureFriendNumber(owner);
		ensureRangedIdentity(owner);
		JjcEntityRelations.setOwner(summon, owner);
		summon.getPersistentData().m_128347_("NameRanged_ranged",
				owner.getPersistentData().m_128459_("NameRanged"));
		summon.getPersistentData().m_128347_("friend_num",
				owner.getPersistentData().m_128459_("friend_num"));
		summon.getPersistentData().m_128347_("friend_num_worker",
				owner.getPersistentData().m_128459_("friend_num"));
		// An owner that is itself flagged as player-owned, not only a real player, makes the
		// summon player-owned.
		boolean playerOwned = owner instanceof Player
				|| owner.getPersistentData().m_128471_("Player");
		summon.getPersistentData().m_128379_("jjkChara", true);
		summon.getPersistentData().m_128379_("Player", playerOwned);
		if (playerOwned) {
			summon.getPersistentData().m_128359_("PlayerName",
					owner.m_7755_().getString());
		}
		summon.getPersistentData().m_128379_("JujutsuSorcerer",
				owner.getPersistentData().m_128471_("JujutsuSorcerer"));
		summon.getPersistentData().m_128379_("CurseUser",
				owner.getPersistentData().m_128471_("CurseUser"));
		summon.getPersistentData().m_128379_("Shikigami", true);

		double strength = SummonStrengthScaling.resolveStrengthRoot(
				owner, originalStrengthCap);
		summon.getPersistentData().m_128347_("Strength", strength);
		if (summon instanceof LivingEntity livingSummon
				&& !livingSummon.m_9236_().m_5776_()) {
			livingSummon.m_7292_(new MobEffectInstance(
					MobEffects.f_19600_,
					Integer.MAX_VALUE,
					SummonStrengthScaling.resolveDamageBoostAmplifier(
							strength, indomitableSpiritBaseAmplifier,
							indomitableSpiritWin),
					false,
					false));
			return true;
		}
		return false;
	}

	private static void ensureFriendNumber(Entity owner) {
		// A stored 0.0 counts as unset, because reading a missing numeric key yields 0.0. The
		// owner keeps the random value, so later summons share it.
		if (owner.getPersistentData().m_128459_("friend_num") == 0.0) {
			owner.getPersistentData().m_128347_("friend_num", Math.random());
		}
	}

	private static void ensureRangedIdentity(Entity owner) {
		if (owner.getPersistentData().m_128459_("NameRanged") == 0.0) {
			owner.getPersistentData().m_128347_("NameRanged", Math.random());
		}
	}
}
