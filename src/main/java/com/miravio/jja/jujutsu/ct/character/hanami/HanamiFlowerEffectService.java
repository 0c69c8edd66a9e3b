/*
 * Stuns living entities inside a sphere around a flower scatter point, skipping the owner. Each
 * target is stripped of protective effects and given movement, technique and cooldown lockouts
 * that all last the shared stun duration. Whether a target may be hit is decided by the targeting
 * check, which runs inside a domain bracket only while the owner's domain counts as a sure-hit
 * domain.
 */
package com.miravio.jja.jujutsu.ct.character.hanami;

import com.miravio.jja.combat.damage.AttackExecution;
import com.miravio.jja.combat.damage.DomainAttackExecution;
import com.miravio.jja.combat.targeting.JjcTargeting;
import com.miravio.jja.world.jjc.content.JjcEffect;
import com.miravio.jja.world.jjc.content.JjcEffects;

import java.util.Objects;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

final class HanamiFlowerEffectService {
    private HanamiFlowerEffectService() {
    }

    /**
     * Candidates come from a cube grown by radius around the center and are then cut down to the
     * sphere by squared distance. With radius 6 the threshold is 36, so an entity at offset (4, 4,
     * 4), squared distance 48, is skipped even though it sits in the box. Only entities that pass
     * the alive filter are gathered.
     */
    static void applyStun(ServerLevel level, Entity owner, Vec3 center, double radius) {
        AABB area = new AABB(center, center).m_82400_(radius);
        double radiusSq = radius * radius;
        for (LivingEntity target : level.m_6443_(LivingEntity.class, area, LivingEntity::m_6084_)) {
            if (target == owner || target.m_20275_(center.f_82479_, center.f_82480_, center.f_82481_) > radiusSq) {
                continue;
            }
            if (canStun(level, owner, target)) {
                applyMechanicalDontMove(target);
            }
        }
    }

    /**
     * All five conditions must hold, so a failed or cover domain, a missing stored center, or a
     * caster standing outside the domain each turn the sure-hit path off.
     */
    static boolean shouldUseDomainSureHit(boolean hasDomainExpansionEffect,
                                          boolean failed,
                                          boolean cover,
                                          boolean hasDomainCenter,
                                          boolean casterInsideDomain) {
        return hasDomainExpansionEffect
                && !failed
                && !cover
                && hasDomainCenter
                && casterInsideDomain;
    }

    /**
     * The enter/exit pair wraps the targeting check in try/finally so the domain state is always
     * left again, even when the check throws.
     */
    private static boolean canStun(ServerLevel level, Entity owner, LivingEntity target) {
        if (!shouldUseDomainSureHit(owner)) {
            return JjcTargeting.canAttack(level, owner, target);
        }

        AttackExecution.enterDomain(owner);
        try {
            return JjcTargeting.canAttack(level, owner, target);
        } finally {
            AttackExecution.exitDomain(owner);
        }
    }

    private static boolean shouldUseDomainSureHit(Entity entity) {
        return entity instanceof LivingEntity living
                && shouldUseDomainSureHit(
                living.m_21023_(Objects.requireNonNull(JjcEffects.get(JjcEffect.DOMAIN_EXPANSION))),
                entity.getPersistentData().m_128471_("Failed"),
                entity.getPersistentData().m_128471_("Cover"),
                hasDomainCenter(entity),
                DomainAttackExecution.isWithinActiveDomain(entity));
    }

    /**
     * The stored domain center counts only when all three coordinate keys are present.
     */
    private static boolean hasDomainCenter(Entity entity) {
        return entity.getPersistentData().m_128441_("x_pos_doma")
                && entity.getPersistentData().m_128441_("y_pos_doma")
                && entity.getPersistentData().m_128441_("z_pos_doma");
    }

    /**
     * Protective effects are removed first so they cannot soften the stun, and velocity is zeroed
     * so the target stops at once. Every applied effect lasts stunDurationTicks, and the two false
     * flags keep each one non-ambient and hidden.
     */
    private static void applyMechanicalDontMove(LivingEntity target) {
        target.m_21195_(JjcEffects.get(JjcEffect.GUARD));
        target.m_21195_(JjcEffects.get(JjcEffect.SIMPLE_DOMAIN));
        int duration = HanamiFlowerRootProperties.stunDurationTicks();
        target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, duration, 9, false, false));
        target.m_7292_(new MobEffectInstance(MobEffects.f_19599_, duration, 9, false, false));
        target.m_20256_(Vec3.f_82478_);
        target.m_21195_(JjcEffects.get(JjcEffect.CURSED_TECHNIQUE));
        target.getPersistentData().m_128347_("skill", -1000.0D);
        target.m_7292_(new MobEffectInstance(JjcEffects.get(JjcEffect.CURSED_TECHNIQUE), duration, 0, false, false));
        target.getPersistentData().m_128347_("skill", -1000.0D);
        target.m_7292_(new MobEffectInstance(JjcEffects.get(JjcEffect.COOLDOWN_TIME), duration, 0, false, false));
        target.m_7292_(new MobEffectInstance(JjcEffects.get(JjcEffect.COOLDOWN_TIME_COMBAT), duration, 1, false, false));
    }
}
