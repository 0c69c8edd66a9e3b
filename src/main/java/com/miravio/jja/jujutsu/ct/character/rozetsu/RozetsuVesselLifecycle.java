/*
 * Handles the start of a skill for family 43 and forwards the other vessel events.
 * onTechniqueStarted splits the current skill id into family and select and finds the stored entry
 * for that select. It then summons the entry through RozetsuSummonControl and, on success, moves
 * the entry to active and syncs player state. The remaining public methods pass their arguments
 * unchanged to RozetsuVesselStateTransitions, RozetsuVesselRuntime or RozetsuItemVesselService and
 * return their results.
 */
package com.miravio.jja.jujutsu.ct.character.rozetsu;

import com.miravio.jja.jujutsu.ct.character.rozetsu.state.RozetsuPlayerState;
import com.miravio.jja.jujutsu.ct.character.rozetsu.state.RozetsuStateRepository;
import com.miravio.jja.jujutsu.ct.jjc.JjcTechniqueState;
import com.miravio.jja.player.state.PlayerStates;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public final class RozetsuVesselLifecycle {
    private static final int ROZETSU_SKILL_FAMILY = 43;
    private static final int RESERVED_SELECT_ID = 10;

    private RozetsuVesselLifecycle() {
    }

    /**
     * Returns false, leaving the current skill set, for another family, for select 10 or for a
     * select with no stored entry. Otherwise it returns true and resets the current skill to 0.
     */
    public static boolean onTechniqueStarted(Entity entity) {
        // Skill ids are encoded as technique family * 100 + select id.
        int skillId = JjcTechniqueState.currentSkillId(entity);
        // Example: 4305 / 100 = 43 passes with select 5, while 4310 passes the family check but is
        // stopped by select 10.
        if (skillId / 100 != ROZETSU_SKILL_FAMILY) {
            return false;
        }
        int selectId = skillId % 100;
        if (selectId == RESERVED_SELECT_ID) {
            return false;
        }
        RozetsuPlayerState.Entry entry = RozetsuSnatchSelection.resolveEntryForSelect(entity, selectId);
        if (entry == null) {
            return false;
        }
        // Stored entries can still hold a combo id, so technique 1 with skill 111 is summoned as
        // 105.
        int normalizedSkill = RozetsuTechniqueProfileCatalog.normalizeSkillId(entry.curseTechniqueId(), entry.profileSkillId());
        UUID summonId = RozetsuSummonControl.handleSnatchedVesselSummon(
                entity,
                entry.curseTechniqueId(),
                normalizedSkill,
                entry.sourceId(),
                entry.origin(),
                entry.sourceName(),
                entry.sourceEntityTypeId());
        // A null summon id leaves the entry in its current state and skips the sync, yet the
        // method still clears the skill and reports true.
        if (summonId != null) {
            RozetsuStateRepository.moveToActive(entity, entry.sourceId(), summonId);
            PlayerStates.sync(entity);
        }
        JjcTechniqueState.setCurrentSkill(entity, 0.0D);
        return true;
    }

    public static void removeSourceFromAllPlayers(LivingEntity source) {
        RozetsuVesselStateTransitions.removeSourceFromAllPlayers(source);
    }

    public static void removeInheritedVesselOnDeath(LivingEntity entity) {
        RozetsuVesselStateTransitions.removeInheritedVesselOnDeath(entity);
    }

    public static boolean prepareRecallWithoutDeath(Entity recallUser) {
        return RozetsuVesselStateTransitions.prepareRecallWithoutDeath(recallUser);
    }

    public static void restoreActiveForRecall(Entity recallUser) {
        RozetsuVesselStateTransitions.restoreActiveForRecall(recallUser);
    }

    public static void refreshWeakness(ServerPlayer rozetsu) {
        RozetsuVesselRuntime.refreshWeakness(rozetsu);
    }

    public static void tickSnatchedVessel(Entity summonEntity) {
        RozetsuVesselRuntime.tick(summonEntity);
    }

    public static boolean tryGrantItemTechnique(ServerPlayer rozetsu, Entity target, ItemStack itemStack) {
        return RozetsuItemVesselService.tryGrant(rozetsu, target, itemStack);
    }

    public static boolean canGrantItemTechnique(ServerPlayer rozetsu, Entity target, ItemStack itemStack) {
        return RozetsuItemVesselService.canGrant(rozetsu, target, itemStack);
    }
}
