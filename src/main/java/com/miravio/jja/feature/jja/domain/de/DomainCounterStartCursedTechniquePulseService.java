/*
 * Gives a non-player living entity a one-tick, amplifier-0 cursed technique effect whenever
 * another entity within the configured domain expansion radius has a skill value that selects
 * domain start. It returns early when the domain progression config is off, for players, and when
 * the level passes the m_5776_ check, so callers can invoke it on any entity.
 */
package com.miravio.jja.feature.jja.domain.de;

import com.miravio.jja.config.JjaCommonConfig;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public final class DomainCounterStartCursedTechniquePulseService {
	private static final int PULSE_DURATION_TICKS = 1;
	/**
	 * Compared against skill % 100, so skill 1520 and 20 both match, while 21 or -80 do not.
	 */
	private static final double DOMAIN_START_SELECT = 20.0D;

	private DomainCounterStartCursedTechniquePulseService() {
	}

	public static void pulseSelfIfNearbyDomainStart(Entity entity) {
		if (!JjaCommonConfig.DOMAIN_PROGRESSION.get() || !(entity instanceof LivingEntity living) || entity instanceof Player) {
			return;
		}
		Level level = living.m_9236_();
		if (level.m_5776_()) {
			return;
		}

		double radius = (double)JjaCommonConfig.DOMAIN_EXPANSION_RADIUS.get().intValue();
		AABB aabb = living.m_20191_().m_82400_(radius);
		// The predicate excludes the entity itself, so its own skill never triggers the pulse; a
		// single matching neighbour is enough.
		boolean nearbyDomainStart = !level.m_6443_(Entity.class, aabb,
				nearby -> nearby != living && isDomainStartSkill(nearby)).isEmpty();
		if (!nearbyDomainStart) {
			return;
		}

		// Because the effect lasts one tick, it stays present only while calls keep renewing it.
		living.m_7292_(new MobEffectInstance(JujutsucraftModMobEffects.CURSED_TECHNIQUE.get(), PULSE_DURATION_TICKS, 0, false, false));
	}

	// The low two digits of the "skill" value select the technique slot; 20 is domain start.
	private static boolean isDomainStartSkill(Entity entity) {
		if (entity == null) {
			return false;
		}
		return entity.getPersistentData().m_128459_("skill") % 100.0D == DOMAIN_START_SELECT;
	}
}
