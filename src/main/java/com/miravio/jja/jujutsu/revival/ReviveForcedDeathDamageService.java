/*
 * Builds and recognizes the revive-forced-death damage source; the revive death gate checks for it
 * and does not enter the revive waiting state when it is the cause.
 */
package com.miravio.jja.jujutsu.revival;

import com.miravio.jja.combat.damage.CombatDamageSources;
import com.miravio.jja.combat.damage.JjaDamageTypes;
import com.miravio.jja.jujutsu.body.BodyRevivalSupport;

import javax.annotation.Nullable;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/**
 * Builds the forced-death damage that passes through the revive death gate.
 */
public final class ReviveForcedDeathDamageService {
    private ReviveForcedDeathDamageService() {
    }

    public static boolean hurt(@Nullable Entity entity) {
        if (entity instanceof LivingEntity living) {
            BodyRevivalSupport.projectDeath(living);
        }
        // Body death is projected first for living entities, then the forced source is applied
        // with Float.MAX_VALUE; null gives false, otherwise the result of the entity's damage
        // call.
        return entity != null && entity.m_6469_(create(entity), Float.MAX_VALUE);
    }

    public static DamageSource create(Entity entity) {
        return CombatDamageSources.create(entity.m_9236_(), JjaDamageTypes.REVIVE_FORCED_DEATH, null, null);
    }

    public static boolean isForcedDeath(@Nullable DamageSource damageSource) {
        // Null yields false; otherwise the source's damage type is matched, so every source built
        // by create qualifies.
        return damageSource != null && damageSource.m_276093_(JjaDamageTypes.REVIVE_FORCED_DEATH);
    }
}
