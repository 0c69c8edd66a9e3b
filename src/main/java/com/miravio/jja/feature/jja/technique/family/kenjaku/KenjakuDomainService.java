/*
 * Lets an active Kenjaku run the domain of the technique picked in a domain skill slot.
 * onTechniqueStarted records the chosen technique and rewrites the skill to WOMB_PROFUSION_SKILL.
 * executeVirtualDomainActive later runs DomainActiveProcedure with skill_domain temporarily set to
 * that technique, and resolveRunningDomainId reports the recorded id.
 */
package com.miravio.jja.feature.jja.technique.family.kenjaku;

import com.miravio.jja.feature.jja.domain.JjaDomainApi;

import net.mcreator.jujutsucraft.procedures.DomainActiveProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public final class KenjakuDomainService {
	private static final String KEY_DOMAIN_ACTIVE_TECHNIQUE = "jjaKenjakuDomainActiveTechnique";
	private static final String KEY_SKILL = "skill";
	private static final String KEY_SKILL_DOMAIN = "skill_domain";
	private static final int GETO_CURSE_TECHNIQUE_ID = 18;
	private static final int KENJAKU_CURSE_TECHNIQUE_ID = 81;
	private static final int DOMAIN_SELECT = 20;
	private static final int WOMB_PROFUSION_SKILL = 1820;
	private static final ThreadLocal<Boolean> DOMAIN_OVERRIDE_ACTIVE = ThreadLocal.withInitial(() -> false);

	private KenjakuDomainService() {
	}

	public static boolean onTechniqueStarted(Entity entity) {
		if (entity == null || !KenjakuVirtualDeckService.isKenjakuActive(entity)) {
			return false;
		}
		// Skill ids are technique times 100 plus a slot; for example 2620 gives slot 20, which is
		// DOMAIN_SELECT, so technique 26 is stored and the skill becomes 1820.
		int skillId = (int) Math.round(entity.getPersistentData().m_128459_(KEY_SKILL));
		if (skillId % 100 != DOMAIN_SELECT) {
			return false;
		}
		int activeTechniqueId = skillId / 100;
		entity.getPersistentData().m_128405_(KEY_DOMAIN_ACTIVE_TECHNIQUE, activeTechniqueId);
		entity.getPersistentData().m_128347_(KEY_SKILL, WOMB_PROFUSION_SKILL);
		return true;
	}

	public static boolean executeVirtualDomainActive(LevelAccessor world, double x, double y, double z, Entity entity) {
		// The thread-local guard makes a nested call made while the procedure runs return false
		// instead of applying the override again.
		if (entity == null || DOMAIN_OVERRIDE_ACTIVE.get()) {
			return false;
		}
		int activeTechniqueId = entity.getPersistentData().m_128451_(KEY_DOMAIN_ACTIVE_TECHNIQUE);
		// Unset ids and ids 18 and 81 are not overridden.
		if (activeTechniqueId <= 0 || activeTechniqueId == GETO_CURSE_TECHNIQUE_ID || activeTechniqueId == KENJAKU_CURSE_TECHNIQUE_ID) {
			return false;
		}
		double originalSkillDomain = entity.getPersistentData().m_128459_(KEY_SKILL_DOMAIN);
		try {
			DOMAIN_OVERRIDE_ACTIVE.set(true);
			entity.getPersistentData().m_128347_(KEY_SKILL_DOMAIN, activeTechniqueId);
			JjaDomainApi.runDomainActiveInExecutionWorld(world, x, y, z, entity, DomainActiveProcedure::execute);
			return true;
		} finally {
			entity.getPersistentData().m_128347_(KEY_SKILL_DOMAIN, originalSkillDomain);
			DOMAIN_OVERRIDE_ACTIVE.set(false);
		}
	}

	public static int resolveRunningDomainId(Entity entity) {
		if (entity == null) {
			return 0;
		}
		int activeTechniqueId = entity.getPersistentData().m_128451_(KEY_DOMAIN_ACTIVE_TECHNIQUE);
		return activeTechniqueId > 0 ? activeTechniqueId : 0;
	}
}
