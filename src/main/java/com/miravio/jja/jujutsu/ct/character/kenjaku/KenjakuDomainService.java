/*
 * Reroutes domain selection while Kenjaku is active. A skill value encodes a technique number
 * times 100 plus an action. When the action is DOMAIN_SELECT, the technique number is stored and
 * the skill is rewritten to WOMB_PROFUSION_SKILL. Later reads of the skill_domain key then report
 * the stored technique.
 */
package com.miravio.jja.jujutsu.ct.character.kenjaku;

import com.miravio.jja.world.persistence.EntityPersistentData;

import net.minecraft.world.entity.Entity;

public final class KenjakuDomainService {
	private static final String KEY_DOMAIN_ACTIVE_TECHNIQUE = "jjaKenjakuDomainActiveTechnique";
	private static final String KEY_SKILL = "skill";
	private static final String KEY_SKILL_DOMAIN = "skill_domain";
	private static final int GETO_CURSE_TECHNIQUE_ID = 18;
	private static final int KENJAKU_CURSE_TECHNIQUE_ID = 81;
	private static final int DOMAIN_SELECT = 20;
	private static final int WOMB_PROFUSION_SKILL = 1820;

	private KenjakuDomainService() {
	}

	public static boolean onTechniqueStarted(Entity entity) {
		if (entity == null || !KenjakuVirtualDeckService.isKenjakuActive(entity)) {
			return false;
		}
		// Example: a stored 620.0 rounds to 620, and 620 % 100 is 20, so technique 6 is saved and
		// the skill becomes 1820. Negative values never match, because Java's remainder keeps the
		// sign.
		int skillId = (int) Math.round(entity.getPersistentData().m_128459_(KEY_SKILL));
		if (skillId % 100 != DOMAIN_SELECT) {
			return false;
		}
		int activeTechniqueId = skillId / 100;
		EntityPersistentData.set(entity, KenjakuEntityData.DOMAIN_ACTIVE_TECHNIQUE, activeTechniqueId);
		entity.getPersistentData().m_128347_(KEY_SKILL, WOMB_PROFUSION_SKILL);
		return true;
	}

	public static double resolveNativeDomainActiveId(Entity entity, String key, double original) {
		if (entity == null || !KEY_SKILL_DOMAIN.equals(key)) {
			return original;
		}
		int activeTechniqueId = EntityPersistentData.get(entity, KenjakuEntityData.DOMAIN_ACTIVE_TECHNIQUE).intValue();
		return resolveNativeDomainActiveId(activeTechniqueId, original);
	}

	/**
	 * Zero, negatives, GETO_CURSE_TECHNIQUE_ID and KENJAKU_CURSE_TECHNIQUE_ID keep the original
	 * value. Any other stored number replaces it.
	 */
	static double resolveNativeDomainActiveId(int activeTechniqueId, double original) {
		return activeTechniqueId <= 0 || activeTechniqueId == GETO_CURSE_TECHNIQUE_ID
				|| activeTechniqueId == KENJAKU_CURSE_TECHNIQUE_ID
				? original
				: activeTechniqueId;
	}

	/**
	 * Does not check whether Kenjaku is active, and reads a stored value of 0 or below as 0.
	 */
	public static int resolveRunningDomainId(Entity entity) {
		if (entity == null) {
			return 0;
		}
		int activeTechniqueId = EntityPersistentData.get(entity, KenjakuEntityData.DOMAIN_ACTIVE_TECHNIQUE).intValue();
		return activeTechniqueId > 0 ? activeTechniqueId : 0;
	}
}
