/*
 * Removes the cursed technique effect from a non-player living entity on the server when another
 * entity in the search area has a skill value that leaves 20 modulo 100. The search area grows
 * with the configured domain expansion radius. Nothing happens while the domain progression config
 * is off.
 */
package com.miravio.jja.feature.jja.domain.de;

import com.miravio.jja.config.JjaCommonConfig;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public final class DomainCounterStartCursedTechniqueReleaseService {
    private static final double DOMAIN_START_SELECT = 20.0D;

    private DomainCounterStartCursedTechniqueReleaseService() {
    }

    public static void releaseSelfIfNearbyDomainStart(Entity entity) {
        if (!JjaCommonConfig.DOMAIN_PROGRESSION.get() || !(entity instanceof LivingEntity livingEntity) || entity instanceof Player) {
            return;
        }

        Level level = livingEntity.m_9236_();
        if (level.m_5776_()) {
            return;
        }

        double radius = (double) JjaCommonConfig.DOMAIN_EXPANSION_RADIUS.get();
        AABB searchArea = livingEntity.m_20191_().m_82400_(radius);
        // The entity itself is excluded, so its own skill value never triggers the removal.
        boolean nearbyDomainStart = !level.m_6443_(
                Entity.class,
                searchArea,
                nearby -> nearby != livingEntity && isDomainStartSkill(nearby)
        ).isEmpty();

        if (!nearbyDomainStart) {
            return;
        }

        livingEntity.m_21195_((MobEffect) JujutsucraftModMobEffects.CURSED_TECHNIQUE.get());
    }

    private static boolean isDomainStartSkill(Entity entity) {
        if (entity == null) {
            return false;
        }

        // Example: a skill of 20 or 120 leaves 20 and matches, while 0 or 121 does not.
        return entity.getPersistentData().m_128459_("skill") % 100.0D == DOMAIN_START_SELECT;
    }
}
