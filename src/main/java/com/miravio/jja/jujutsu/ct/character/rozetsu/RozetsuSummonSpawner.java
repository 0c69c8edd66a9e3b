/*
 * Spawns Rozetsu's shikigami against a six-point budget counted from the owner's live summons
 * through RozetsuActiveSummonIndex. spawn checks the budget first, creates the entity, then stamps
 * owner, friend number, summon time and any snatched technique into its persistent data before
 * spawning particles. countActivePoints, countActive and availableCount share kindOf, which prices
 * every summon that is not a normal shikigami as a vessel.
 */
package com.miravio.jja.jujutsu.ct.character.rozetsu;

import com.miravio.jja.world.jjc.entity.JjcEntityKind;
import com.miravio.jja.world.jjc.entity.JjcEntityKinds;
import com.miravio.jja.world.jjc.entity.JjcEntityRelations;
import com.miravio.jja.world.jjc.entity.JjcEntityType;
import com.miravio.jja.world.jjc.entity.JjcEntityTypes;
import com.miravio.jja.world.persistence.EntityPersistentData;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.Vec3;

/**
 * Spawns Rozetsu's shikigami within the owner's summon points: a normal shikigami costs one point,
 * a vessel three, out of six.
 */
final class RozetsuSummonSpawner {
    /**
     * Points shared between both kinds; the owner can hold six normal summons, two vessels, or a
     * mix such as three normal and one vessel.
     */
    static final int MAX_POINTS = 6;

    /**
     * Each kind pairs its entity type with the points one summon of it holds.
     */
    enum Kind {
        NORMAL(JjcEntityType.ROZETSU_SHIKIGAMI, 1),
        VESSEL(JjcEntityType.ROZETSU_SHIKIGAMI_VESSEL, 3);

        private final JjcEntityType entityType;
        private final int points;

        Kind(JjcEntityType entityType, int points) {
            this.entityType = entityType;
            this.points = points;
        }

        int points() {
            return points;
        }
    }

    private RozetsuSummonSpawner() {
    }

    /**
     * Empty when the world is not a server level, the owner is missing, or the owner has no
     * points left for this kind. A snatched technique is written onto the new vessel.
     */
    static List<UUID> spawn(LevelAccessor world, double x, double y, double z, @Nullable Entity owner, Kind kind,
            RozetsuCEMode ceMode, @Nullable RozetsuSnatchedTechnique snatched) {
        // Example: one vessel already out holds 3 points, so (6 - 3) / 3 = 1 more vessel or (6 -
        // 3) / 1 = 3 more normal summons may spawn.
        if (!(world instanceof ServerLevel level) || owner == null
                || availableCount(kind, countActivePoints(level, owner)) <= 0) {
            return List.of();
        }
        Entity summon = JjcEntityTypes.get(kind.entityType).m_262451_(level, null, null,
                BlockPos.m_274561_(x, y, z), MobSpawnType.MOB_SUMMONED, false, false);
        // A null entity from the factory yields an empty list with no owner data written.
        if (summon == null) {
            return List.of();
        }
        JjcEntityRelations.setOwner(summon, owner);
        // The owner's friend number is copied to the summon's worker key so the friend-number
        // checks treat the summon as being on the owner's side.
        summon.getPersistentData().m_128347_("friend_num_worker", JjcEntityRelations.friendNumber(owner));
        EntityPersistentData.set(summon, RozetsuEntityData.SUMMONED_GAME_TIME, level.m_46467_());
        if (snatched != null) {
            // The source id is optional; the other snatched fields are always written when a
            // snatched technique is given.
            if (snatched.sourceId() != null) {
                EntityPersistentData.set(summon, RozetsuEntityData.SNATCHED_SOURCE_UUID, snatched.sourceId());
            }
            EntityPersistentData.set(summon, RozetsuEntityData.SNATCHED_CURSE_TECHNIQUE, snatched.curseTechniqueId());
            EntityPersistentData.set(summon, RozetsuEntityData.SNATCHED_PROFILE_SKILL, snatched.profileSkillId());
            EntityPersistentData.set(summon, RozetsuEntityData.SNATCHED_ORIGIN, snatched.origin());
            EntityPersistentData.set(summon, RozetsuEntityData.SNATCHED_SOURCE_NAME, snatched.sourceName());
            EntityPersistentData.set(summon, RozetsuEntityData.SNATCHED_SOURCE_ENTITY_TYPE_ID, snatched.sourceEntityTypeId());
        }
        spawnParticles(level, summon.m_20182_());
        // A successful spawn returns exactly one id, the new summon's.
        return List.of(summon.m_20148_());
    }

    static void spawnParticles(ServerLevel level, Vec3 position) {
        level.m_8767_(ParticleTypes.f_123808_, position.f_82479_, position.f_82480_ + 1.0D, position.f_82481_,
                20, 0.4D, 0.8D, 0.4D, 0.02D);
    }

    /** Points held by the owner's live summons across every level. */
    static int countActivePoints(ServerLevel level, Entity owner) {
        int points = 0;
        for (RozetsuActiveSummonIndex.Candidate candidate : RozetsuActiveSummonIndex.collect(level, owner)) {
            // Each summon adds its kind's points, so a vessel adds 3 and a normal shikigami 1.
            points += kindOf(candidate.entity()).points();
        }
        return points;
    }

    static int countActive(ServerLevel level, Entity owner, Kind kind) {
        int count = 0;
        for (RozetsuActiveSummonIndex.Candidate candidate : RozetsuActiveSummonIndex.collect(level, owner)) {
            if (kindOf(candidate.entity()) == kind) {
                count++;
            }
        }
        return count;
    }

    static int availableCount(Kind kind, int currentPoints) {
        // Integer division floors the count, and the max clamps an over-budget owner. Example: 7
        // points held gives (6 - 7) / 1 = -1 for normal, clamped to 0.
        return Math.max(0, (MAX_POINTS - currentPoints) / kind.points());
    }

    private static Kind kindOf(Entity summon) {
        // Anything that is not a normal shikigami, including unexpected entities returned by the
        // index, is priced as a vessel.
        return JjcEntityKinds.is(summon, JjcEntityKind.RozetsuShikigamiEntity) ? Kind.NORMAL : Kind.VESSEL;
    }
}
