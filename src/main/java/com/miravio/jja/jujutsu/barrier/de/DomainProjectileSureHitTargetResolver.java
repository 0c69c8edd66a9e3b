/*
 * Turns a domain-marked projectile into the data for a sure-hit target: domain center, radius,
 * skill id, assignment key and session id. It reads the marks written by
 * DomainImbuedProjectileSupport and finds the owner through resolveStoredAttackOwner. It then
 * checks that levels match and, for player owners, that the assigned skill and session are still
 * active. Center and radius come from the owner's DomainStateView. Any failed check returns null,
 * and callers treat null as having no sure-hit target.
 */
package com.miravio.jja.jujutsu.barrier.de;

import com.miravio.jja.combat.damage.AttackOrigin;
import com.miravio.jja.combat.damage.JjaTechniqueAttackOrigin;
import com.miravio.jja.jujutsu.barrier.persistence.DomainEntityData;
import com.miravio.jja.world.persistence.EntityPersistentData;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

final class DomainProjectileSureHitTargetResolver {
    private DomainProjectileSureHitTargetResolver() {
    }

    @Nullable
    static DomainPrimitiveExecutionContext.ProjectileSureHitTarget resolveProjectileSureHitTarget(
            @Nullable Entity attackEntity,
            @Nullable Entity projectile
    ) {
        // The projectile is used when present; otherwise the attack entity is treated as the
        // projectile.
        final Entity projectileSource = projectile == null ? attackEntity : projectile;
        if (projectileSource == null) {
            return null;
        }
        if (!EntityPersistentData.get(projectileSource, DomainEntityData.IMBUED_PROJECTILE_SURE_HIT)
                || AttackOrigin.storedOrigin(projectileSource) != JjaTechniqueAttackOrigin.DOMAIN) {
            return null;
        }

        final int sourceSkillId = AttackOrigin.skillId(projectileSource);
        if (sourceSkillId <= 0) {
            return null;
        }

        final CompoundTag projectileData = projectileSource.getPersistentData();
        final String sessionId = EntityPersistentData.get(
                projectileData,
                DomainEntityData.IMBUED_PROJECTILE_SESSION_ID
        );
        final String assignmentKey = EntityPersistentData.get(
                projectileData,
                DomainEntityData.IMBUED_PROJECTILE_ASSIGNMENT_KEY
        );
        final Entity owner = DomainImbuedProjectileSupport.resolveStoredAttackOwner(projectileSource);
        // The owner must be in the same level as the source, and also as the attack entity when
        // one is given; otherwise there is no target.
        if (owner == null
                || owner.m_9236_() != projectileSource.m_9236_()
                || (attackEntity != null && owner.m_9236_() != attackEntity.m_9236_())) {
            return null;
        }
        // Only player owners get the session and assignment check; other owners, which includes
        // native marks with no session, skip it.
        if (owner instanceof ServerPlayer player
                && !DomainProjectileExecutionScope.isAssignedDomainSkillActive(
                player,
                sourceSkillId,
                assignmentKey,
                sessionId,
                DomainImbueMode.SURE_HIT
        )) {
            return null;
        }

        final DomainStateView state = DomainStateView.of(owner);
        final Vec3 center = state.center();
        if (!state.hasSureHit() || center == null) {
            return null;
        }

        // The radius is the domain's effective value worked out from the configured domain
        // expansion radius, not read from the projectile.
        final double radius = state.effectiveRadius(DomainExpansionRadiusService.configuredRadius());
        return new DomainPrimitiveExecutionContext.ProjectileSureHitTarget(
                center,
                radius,
                sourceSkillId,
                assignmentKey,
                sessionId
        );
    }
}
