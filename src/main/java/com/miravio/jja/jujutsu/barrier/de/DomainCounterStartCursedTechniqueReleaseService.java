/*
 * Removes the CURSED_TECHNIQUE effect from a non-player living entity when another entity within
 * the configured domain expansion radius has a skill value that reduces to 20 modulo 100. This
 * only happens while staged domain progression is enabled.
 */
package com.miravio.jja.jujutsu.barrier.de;

import com.miravio.jja.jujutsu.barrier.BarrierSettings;
import com.miravio.jja.world.jjc.content.JjcEffect;
import com.miravio.jja.world.jjc.content.JjcEffects;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public final class DomainCounterStartCursedTechniqueReleaseService {
	private static final double DOMAIN_START_SELECT = 20D;

	private DomainCounterStartCursedTechniqueReleaseService() {}

	public static void releaseSelfIfNearbyDomainStart(Entity entity) {
		// Players, non-living entities and the unstaged mode are left untouched.
		if (!BarrierSettings.stagedDomainProgression() || !(entity instanceof LivingEntity livingEntity) || entity instanceof Player) {
			return;
		}
		Level level = livingEntity.m_9236_();
		if (level.m_5776_()) {
			return;
		}
		double radius = BarrierSettings.domainExpansionRadius();
		AABB searchArea = livingEntity.m_20191_().m_82400_(radius);
		// The predicate skips the entity itself, so its own skill value never triggers the
		// release.
		boolean nearbyDomainStart = !level.m_6443_(Entity.class, searchArea, nearby -> nearby != livingEntity && isDomainStartSkill(nearby)).isEmpty();
		if (nearbyDomainStart) {
			livingEntity.m_21195_(JjcEffects.get(JjcEffect.CURSED_TECHNIQUE));
		}
	}

	private static boolean isDomainStartSkill(Entity entity) {
		if (entity == null) {
			return false;
		}
		// Java's remainder keeps the dividend's sign and the comparison is exact: 120 gives 20 and
		// matches, while -80 gives -80 and 120.5 gives 20.5, so neither of those matches.
		return entity.getPersistentData().m_128459_("skill") % 100D == DOMAIN_START_SELECT;
	}
}
