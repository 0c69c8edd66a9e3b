/*
 * Marks entities spawned during domain activity as domain sure-hit projectiles, and removes that
 * marking. recordDirectProjectileEmission first clears old domain marks on the new entity. It then
 * copies marks from a source that already has them, or else works from the source's root living
 * owner. A server player marks it only through a live imbue session with a matching sure-hit
 * assignment; any other owner marks it only while its domain tick is active with sure-hit. A mark
 * is a DOMAIN attack origin with skill id and owner UUID, plus the sure-hit flag, session id and
 * assignment key in persistent data. resolveStoredAttackOwner reads the owner back for the target
 * resolver.
 */
package com.miravio.jja.jujutsu.barrier.de;

import com.miravio.jja.combat.damage.AttackOrigin;
import com.miravio.jja.combat.damage.JjaTechniqueAttackOrigin;
import com.miravio.jja.jujutsu.barrier.persistence.DomainEntityData;
import com.miravio.jja.jujutsu.ct.jjc.JjcTechniqueState;
import com.miravio.jja.world.jjc.entity.JjcEntityKind;
import com.miravio.jja.world.jjc.entity.JjcEntityKinds;
import com.miravio.jja.world.jjc.entity.JjcEntityRelations;
import com.miravio.jja.world.persistence.EntityPersistentData;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Projectile;

final class DomainImbuedProjectileSupport {
    /**
     * A persistent-data double under this key that is not zero makes an entity count as a sure-hit
     * carrier, even when it is not a Projectile.
     */
    private static final String KEY_NAME_RANGED_RANGED = "NameRanged_ranged";
    /**
     * Entity-type tag forge:ranged_ammo, the second of isSureHitCarrier's four tests.
     */
    private static final TagKey<EntityType<?>> RANGED_AMMO_TAG = TagKey.m_203882_(
            Registries.f_256939_,
            ResourceLocation.fromNamespaceAndPath("forge", "ranged_ammo")
    );

    private DomainImbuedProjectileSupport() {
    }

    /**
     * A null entity is never ranged ammo.
     */
    static boolean isRangedAmmo(Entity entity) {
        return entity != null && entity.m_6095_().m_204039_(RANGED_AMMO_TAG);
    }

    static void recordRangedAmmoEmission(@Nullable Entity source, @Nullable Entity spawnedEntity) {
        recordDirectProjectileEmission(source, spawnedEntity);
    }

    static void recordDirectProjectileEmission(@Nullable Entity source, @Nullable Entity spawnedEntity) {
        // A missing source or spawned entity, or a failed level check on the source, ends the call
        // before anything is cleared or written.
        if (source == null || spawnedEntity == null || source.m_9236_().m_5776_()) {
            return;
        }

        // Clearing first means an entity that no branch below marks keeps no domain flags and no
        // DOMAIN origin from before.
        clearExplicitDomainProjectile(spawnedEntity);

        // A source that is already marked, such as a projectile spawning another, passes its mark
        // on and owner lookup is skipped; a false result falls through.
        if (copyDomainProjectileProvenance(source, spawnedEntity)) {
            return;
        }

        // The source itself stands in as owner when no root living owner is found.
        Entity owner = JjcEntityRelations.rootLivingOwner(source.m_9236_(), source);
        if (owner == null) {
            owner = source;
        }

        // Players always return here, marked or not, so they never reach the native path below.
        if (owner instanceof ServerPlayer player) {
            final DomainImbueCandidate candidate = resolveCurrentDomainImbuedEmissionCandidate(player);
            if (candidate != null) {
                markExplicitDomainProjectile(player, spawnedEntity, candidate);
            }
            return;
        }

        if (DomainActiveTickContext.isActive(owner) && DomainStateView.of(owner).hasSureHit()) {
            // The current technique skill id is used first; if it is 0 or less, the domain's
            // skillDomain is used, and if that is also 0 or less nothing is marked.
            int skillDomain = JjcTechniqueState.currentSkillId(owner);
            if (skillDomain <= 0) {
                skillDomain = DomainStateView.of(owner).skillDomain();
            }
            markNativeDomainProjectile(owner, spawnedEntity, skillDomain);
        }
    }

    @Nullable
    static Entity resolveStoredAttackOwner(@Nullable Entity attackEntity) {
        if (attackEntity == null) {
            return null;
        }

        final UUID ownerUuid = AttackOrigin.ownerUuid(attackEntity);
        if (ownerUuid != null) {
            final Entity owner = JjcEntityRelations.resolve(attackEntity.m_9236_(), ownerUuid.toString());
            if (owner != null) {
                return owner;
            }
        }

        if (attackEntity instanceof Projectile projectile) {
            final Entity projectileOwner = projectile.m_19749_();
            if (projectileOwner != null) {
                return projectileOwner;
            }
        }

        return JjcEntityRelations.directOwner(attackEntity.m_9236_(), attackEntity);
    }

    static void markExplicitDomainProjectile(
            ServerPlayer player,
            Entity spawnedEntity,
            DomainImbueCandidate candidate
    ) {
        // Entities that fail isSureHitCarrier are never marked, whatever the candidate.
        if (player == null || spawnedEntity == null || candidate == null || !isSureHitCarrier(spawnedEntity)) {
            return;
        }
        if (AttackOrigin.storedOrigin(player) != JjaTechniqueAttackOrigin.DOMAIN) {
            return;
        }

        // The session must be non-blank and still the active one, and the skill is looked up again
        // under that session. A candidate from an earlier session or a removed assignment
        // therefore writes nothing.
        final String sessionId = DomainImbueSessionRegistry.activeId(player);
        if (sessionId.isBlank() || !DomainImbueSessionRegistry.matchesActive(player, sessionId)) {
            return;
        }

        final DomainImbueCandidate currentCandidate = DomainImbueAssignmentQuery.findSessionSkill(
                player,
                candidate.skillId(),
                candidate.assignmentKey(),
                sessionId,
                DomainImbueMode.SURE_HIT
        );
        if (currentCandidate == null) {
            return;
        }

        // The origin's owner is the player's UUID, so resolveStoredAttackOwner can find the player
        // again from the projectile.
        AttackOrigin.write(
                spawnedEntity,
                JjaTechniqueAttackOrigin.DOMAIN,
                candidate.skillId(),
                player.m_20148_()
        );
        EntityPersistentData.set(
                spawnedEntity,
                DomainEntityData.IMBUED_PROJECTILE_SURE_HIT,
                true
        );
        EntityPersistentData.set(
                spawnedEntity,
                DomainEntityData.IMBUED_PROJECTILE_SESSION_ID,
                sessionId
        );
        EntityPersistentData.set(
                spawnedEntity,
                DomainEntityData.IMBUED_PROJECTILE_ASSIGNMENT_KEY,
                candidate.assignmentKey()
        );

        // The emission is recorded only after all four writes, never for an entity that failed a
        // check.
        DomainVirtualExecutionScope.recordDomainOwnedAttackEmission(player);
    }

    private static void markNativeDomainProjectile(
            Entity owner,
            Entity spawnedEntity,
            int skillId
    ) {
        // A skill id of 0 or less or a non-carrier means nothing is written.
        if (owner == null || spawnedEntity == null || skillId <= 0 || !isSureHitCarrier(spawnedEntity)) {
            return;
        }

        AttackOrigin.write(
                spawnedEntity,
                JjaTechniqueAttackOrigin.DOMAIN,
                skillId,
                owner.m_20148_()
        );
        EntityPersistentData.set(
                spawnedEntity,
                DomainEntityData.IMBUED_PROJECTILE_SURE_HIT,
                true
        );
        // Native marks keep no session or assignment. The target resolver checks those only for
        // player owners, so these marks pass that check.
        EntityPersistentData.set(
                spawnedEntity,
                DomainEntityData.IMBUED_PROJECTILE_SESSION_ID,
                ""
        );
        EntityPersistentData.set(
                spawnedEntity,
                DomainEntityData.IMBUED_PROJECTILE_ASSIGNMENT_KEY,
                ""
        );
    }

    /**
     * Returns true only after writing a full copy. It needs a carrier, a source with the sure-hit
     * flag and a DOMAIN origin, a non-null owner UUID and a positive skill id; otherwise the
     * caller goes on to owner-based marking.
     */
    private static boolean copyDomainProjectileProvenance(Entity source, Entity spawnedEntity) {
        if (!isSureHitCarrier(spawnedEntity)) {
            return false;
        }
        if (!EntityPersistentData.get(source, DomainEntityData.IMBUED_PROJECTILE_SURE_HIT)
                || AttackOrigin.storedOrigin(source) != JjaTechniqueAttackOrigin.DOMAIN) {
            return false;
        }

        final UUID ownerUuid = AttackOrigin.ownerUuid(source);
        final int skillId = AttackOrigin.skillId(source);
        if (ownerUuid == null || skillId <= 0) {
            return false;
        }

        AttackOrigin.write(
                spawnedEntity,
                JjaTechniqueAttackOrigin.DOMAIN,
                skillId,
                ownerUuid
        );
        EntityPersistentData.set(
                spawnedEntity,
                DomainEntityData.IMBUED_PROJECTILE_SURE_HIT,
                true
        );
        // Session id and assignment key are copied exactly from the source, so a chained
        // projectile stays tied to the same session check as its source.
        EntityPersistentData.set(
                spawnedEntity,
                DomainEntityData.IMBUED_PROJECTILE_SESSION_ID,
                EntityPersistentData.get(
                        source.getPersistentData(),
                        DomainEntityData.IMBUED_PROJECTILE_SESSION_ID
                )
        );
        EntityPersistentData.set(
                spawnedEntity,
                DomainEntityData.IMBUED_PROJECTILE_ASSIGNMENT_KEY,
                EntityPersistentData.get(
                        source.getPersistentData(),
                        DomainEntityData.IMBUED_PROJECTILE_ASSIGNMENT_KEY
                )
        );
        return true;
    }

    /**
     * The three domain keys are always removed, but the attack origin is removed only when it is
     * DOMAIN, so origins of any other kind stay.
     */
    static void clearExplicitDomainProjectile(@Nullable Entity entity) {
        if (entity == null) {
            return;
        }

        EntityPersistentData.clear(
                entity,
                DomainEntityData.IMBUED_PROJECTILE_SURE_HIT
        );
        EntityPersistentData.clear(
                entity,
                DomainEntityData.IMBUED_PROJECTILE_SESSION_ID
        );
        EntityPersistentData.clear(
                entity,
                DomainEntityData.IMBUED_PROJECTILE_ASSIGNMENT_KEY
        );

        if (AttackOrigin.storedOrigin(entity) == JjaTechniqueAttackOrigin.DOMAIN) {
            AttackOrigin.clear(entity);
        }
    }

    @Nullable
    private static DomainImbueCandidate resolveCurrentDomainImbuedEmissionCandidate(ServerPlayer player) {
        if (player == null || AttackOrigin.storedOrigin(player) != JjaTechniqueAttackOrigin.DOMAIN) {
            return null;
        }
        if (!DomainAssignedExecutionScope.isDomainOwnedExecutionActive(player)
                && !DomainProjectileExecutionScope.isDomainTechniqueAttackScopeActive(player)) {
            return null;
        }

        final int skillDomain = AttackOrigin.skillId(player);
        if (skillDomain <= 0) {
            return null;
        }

        final DomainStateView state = DomainStateView.of(player);
        if (!state.hasSureHit()) {
            return null;
        }

        // ensureActive runs before the id is read, so the blank check sees the session state after
        // that call.
        DomainImbueSessionRegistry.ensureActive(player);
        if (DomainImbueSessionRegistry.activeId(player).isBlank()) {
            return null;
        }

        return DomainImbueAssignmentQuery.findSkill(player, skillDomain, DomainImbueMode.SURE_HIT);
    }

    /**
     * Four ways to qualify: a vanilla Projectile, the ranged-ammo tag, the BlueEntity kind, or a
     * NameRanged_ranged value that is not zero. Callers only pass non-null entities.
     */
    private static boolean isSureHitCarrier(Entity entity) {
        return entity instanceof Projectile
                || isRangedAmmo(entity)
                || JjcEntityKinds.is(entity, JjcEntityKind.BlueEntity)
                || entity.getPersistentData().m_128459_(KEY_NAME_RANGED_RANGED) != 0.0D;
    }
}
