/*
 * Entry points for Rozetsu summoning, snatched-technique bookkeeping and displayed summon counts,
 * with spawning and counting handed to RozetsuSummonSpawner. The summon handlers choose a kind and
 * a CE mode, and only snatched vessel summons pass a RozetsuSnatchedTechnique. Snatched data lives
 * on each entity as persistent keys: applyItemTechnique writes them, clearSnatchedTechnique
 * removes them and also resets the skill and the cursed technique effect, and
 * clearSnatchedTechniqueForSource sweeps loaded entities for one source. tryCancelSummon recalls
 * one summon and then resets the owner's technique state.
 */
package com.miravio.jja.jujutsu.ct.character.rozetsu;

import com.miravio.jja.jujutsu.ct.jjc.JjcTechniqueState;
import com.miravio.jja.world.jjc.content.JjcEffect;
import com.miravio.jja.world.jjc.content.JjcEffects;
import com.miravio.jja.world.persistence.EntityPersistentData;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;

public final class RozetsuSummonControl {
    private RozetsuSummonControl() {
    }

    public static void handleMixedSummon(LevelAccessor world, double x, double y, double z, Entity entity) {
        // The guard comes before resolveMixedKind because that method branches on the entity's
        // type; the normal and vessel handlers below have no such guard.
        if (entity == null) {
            return;
        }
        RozetsuSummonSpawner.spawn(world, x, y, z, entity, resolveMixedKind(entity), RozetsuCEMode.NONE, null);
    }

    public static void handleNormalSummon(LevelAccessor world, double x, double y, double z, Entity entity) {
        RozetsuSummonSpawner.spawn(world, x, y, z, entity, RozetsuSummonSpawner.Kind.NORMAL, RozetsuCEMode.NORMAL_DIRECT, null);
    }

    public static void handleVesselSummon(LevelAccessor world, double x, double y, double z, Entity entity) {
        RozetsuSummonSpawner.spawn(
                world, x, y, z, entity, RozetsuSummonSpawner.Kind.VESSEL, RozetsuCEMode.FULL, null);
    }

    @Nullable
    public static UUID handleSnatchedVesselSummon(
            Entity caster,
            int copiedCurseTechniqueId,
            int profileSkillId,
            UUID sourceId,
            String origin,
            Component sourceName,
            String sourceEntityTypeId) {
        // Spawns at the caster's own position and level. Returns the first spawned UUID, or null
        // when the caster is null or nothing was spawned.
        if (caster == null) {
            return null;
        }
        List<UUID> summoned = RozetsuSummonSpawner.spawn(
                caster.m_9236_(),
                caster.m_20185_(),
                caster.m_20186_(),
                caster.m_20189_(),
                caster,
                RozetsuSummonSpawner.Kind.VESSEL,
                RozetsuCEMode.FULL,
                new RozetsuSnatchedTechnique(
                        copiedCurseTechniqueId, profileSkillId, sourceId, origin, sourceName, sourceEntityTypeId));
        return summoned.isEmpty() ? null : summoned.get(0);
    }

    public static double resolveDisplayedBaseCost(Entity caster, double techniqueId, double select, double defaultCost) {
        // Both ids arrive as doubles and are rounded, so 42.6 counts as 43. Technique 43 at select
        // 5 always shows 240.0, and every other pair keeps defaultCost.
        int technique = (int) Math.round(techniqueId);
        int selected = (int) Math.round(select);
        if (technique == 43
                && selected == 5) {
            return 240.0;
        }
        return defaultCost;
    }

    public static void clearSnatchedTechniqueForSource(MinecraftServer server, UUID sourceId) {
        // Visits every entity the server's levels yield and clears those whose stored source UUID
        // equals sourceId, so the work grows with the loaded entity count. sourceId must be
        // non-null because equals is called on it.
        for (ServerLevel level : server.m_129785_()) {
            for (Entity entity : level.m_8583_()) {
                if (EntityPersistentData.contains(entity, RozetsuEntityData.SNATCHED_SOURCE_UUID)
                        && sourceId.equals(EntityPersistentData.get(entity, RozetsuEntityData.SNATCHED_SOURCE_UUID))) {
                    clearSnatchedTechnique(entity);
                }
            }
        }
    }

    public static void clearSnatchedTechnique(Entity entity) {
        // Removes all seven snatched keys, then zeroes the raw "skill" value. Living entities also
        // lose the cursed technique effect.
        EntityPersistentData.clear(entity, RozetsuEntityData.SNATCHED_SOURCE_UUID);
        EntityPersistentData.clear(entity, RozetsuEntityData.SNATCHED_CURSE_TECHNIQUE);
        EntityPersistentData.clear(entity, RozetsuEntityData.SNATCHED_PROFILE_SKILL);
        EntityPersistentData.clear(entity, RozetsuEntityData.SNATCHED_ORIGIN);
        EntityPersistentData.clear(entity, RozetsuEntityData.SNATCHED_PROFILE_SKILL_INDEX);
        EntityPersistentData.clear(entity, RozetsuEntityData.SNATCHED_SOURCE_NAME);
        EntityPersistentData.clear(entity, RozetsuEntityData.SNATCHED_SOURCE_ENTITY_TYPE_ID);
        entity.getPersistentData().m_128347_("skill", 0.0);
        if (entity instanceof LivingEntity living) {
            living.m_21195_(JjcEffects.get(JjcEffect.CURSED_TECHNIQUE));
        }
    }

    public static boolean hasSnatchedTechnique(Entity entity) {
        // Presence is judged by the curse technique key alone; the other snatched keys are not
        // checked.
        return entity != null && EntityPersistentData.contains(entity, RozetsuEntityData.SNATCHED_CURSE_TECHNIQUE);
    }

    /**
     * Records the snatch with origin "item". Unlike clearing, this leaves the "skill" value and
     * the effects untouched.
     */
    public static void applyItemTechnique(
            Entity entity,
            UUID sourceId,
            Component sourceName,
            String sourceEntityTypeId,
            int copiedCurseTechniqueId,
            int profileSkillId) {
        EntityPersistentData.set(entity, RozetsuEntityData.SNATCHED_SOURCE_UUID, sourceId);
        EntityPersistentData.set(entity, RozetsuEntityData.SNATCHED_CURSE_TECHNIQUE, copiedCurseTechniqueId);
        EntityPersistentData.set(entity, RozetsuEntityData.SNATCHED_PROFILE_SKILL, profileSkillId);
        EntityPersistentData.set(entity, RozetsuEntityData.SNATCHED_ORIGIN, "item");
        EntityPersistentData.set(entity, RozetsuEntityData.SNATCHED_SOURCE_NAME, sourceName);
        EntityPersistentData.set(entity, RozetsuEntityData.SNATCHED_SOURCE_ENTITY_TYPE_ID, sourceEntityTypeId);
    }

    public static boolean tryCancelSummon(LevelAccessor world, Entity entity) {
        // Only skill 4310 cancels; for any other skill the caller gets false and nothing changes.
        if (JjcTechniqueState.currentSkillId(entity) != 4310) {
            return false;
        }
        if (world instanceof ServerLevel level && entity != null) {
            // Prefers the summon the entity is looking at and falls back to the oldest one. The
            // owner's technique is cleared and true is returned even when no target is found or
            // the world is not a server level.
            Entity target = RozetsuActiveSummonIndex.findLookedAt(level, entity);
            if (target == null) {
                target = RozetsuActiveSummonIndex.findOldest(level, entity);
            }
            if (target != null) {
                recallSummonWithoutDeath(target);
                RozetsuSummonSpawner.spawnParticles(level, target.m_20182_());
            }
        }
        clearOwnerTechnique(entity);
        return true;
    }

    /** Normal shikigami still summonable, and whether a vessel still fits. */
    static RozetsuSummonAvailability resolveLiveAvailability(ServerPlayer player) {
        int points = RozetsuSummonSpawner.countActivePoints(player.m_284548_(), player);
        return new RozetsuSummonAvailability(
                RozetsuSummonSpawner.availableCount(RozetsuSummonSpawner.Kind.NORMAL, points),
                RozetsuSummonSpawner.availableCount(RozetsuSummonSpawner.Kind.VESSEL, points) > 0);
    }

    /**
     * Select 5 counts normal shikigami, any other select vessels: live ones out of live plus
     * still summonable.
     */
    public static RozetsuSummonCount resolveDisplaySummonCount(ServerPlayer player, int selectTechniqueId) {
        // Select 5 counts NORMAL summons; every other select counts VESSEL summons.
        RozetsuSummonSpawner.Kind kind = selectTechniqueId == 5 ? RozetsuSummonSpawner.Kind.NORMAL : RozetsuSummonSpawner.Kind.VESSEL;
        ServerLevel level = player.m_284548_();
        int current = RozetsuSummonSpawner.countActive(level, player, kind);
        int available = RozetsuSummonSpawner.availableCount(kind, RozetsuSummonSpawner.countActivePoints(level, player));
        return new RozetsuSummonCount(current, current + available);
    }

    private static RozetsuSummonSpawner.Kind resolveMixedKind(Entity entity) {
        // Players follow RozetsuBehaviorQuery's branch; any other entity gets NORMAL or VESSEL
        // with equal odds.
        if (entity instanceof Player) {
            return RozetsuBehaviorQuery.useMixedSummonBranch(entity) ? RozetsuSummonSpawner.Kind.VESSEL : RozetsuSummonSpawner.Kind.NORMAL;
        }
        return Math.random() < 0.5
                ? RozetsuSummonSpawner.Kind.NORMAL
                : RozetsuSummonSpawner.Kind.VESSEL;
    }

    private static void recallSummonWithoutDeath(Entity entity) {
        // Restores the vessel's lifecycle state for the recall before the entity itself is acted
        // on.
        RozetsuVesselLifecycle.restoreActiveForRecall(entity);
        entity.m_146870_();
    }

    private static void clearOwnerTechnique(Entity entity) {
        // Resets the owner through JjcTechniqueState, unlike clearSnatchedTechnique, which writes
        // the raw "skill" value.
        JjcTechniqueState.setCurrentSkill(entity, 0.0);
        if (entity instanceof LivingEntity living) {
            living.m_21195_(JjcEffects.get(JjcEffect.CURSED_TECHNIQUE));
        }
    }
}
