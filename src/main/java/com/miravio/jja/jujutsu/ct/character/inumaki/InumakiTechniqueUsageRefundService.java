/*
 * Records how much a cursed speech or return cast added to a server player's technique usage
 * count, so that amount can be taken back later. recordPendingUsageDelta stores the skill id and
 * delta in persistent data. refundPendingNoHitUsage reads and clears them, then subtracts the
 * delta only if the player is still on that same refundable skill.
 */
package com.miravio.jja.jujutsu.ct.character.inumaki;

import com.miravio.jja.jujutsu.ct.jjc.JjcTechniqueState;
import com.miravio.jja.jujutsu.progression.mastery.JjaMasteryProgressionService;
import com.miravio.jja.player.jjc.JjcPlayerState;
import com.miravio.jja.world.persistence.EntityPersistentData;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public final class InumakiTechniqueUsageRefundService {
    private static final String KEY_PENDING_USAGE_DELTA = "jjaInumakiPendingTechniqueUsageDelta";
    private static final String KEY_PENDING_USAGE_SKILL = "jjaInumakiPendingTechniqueUsageSkill";

    private InumakiTechniqueUsageRefundService() {
    }

    /**
     * Every call that does not store a new pair clears the old one. A rejected call (an entity
     * that isn't a server player, a delta of zero or less, or a skill that isn't refundable)
     * therefore leaves no stale delta for a later refund.
     */
    public static void recordPendingUsageDelta(Entity entity, double delta) {
        if (!(entity instanceof ServerPlayer) || delta <= 0.0D) {
            clearPendingUsage(entity);
            return;
        }

        int skillId = JjcTechniqueState.currentSkillId(entity);
        if (!isRefundableNoHitSkill(skillId)) {
            clearPendingUsage(entity);
            return;
        }

        EntityPersistentData.set(entity, InumakiEntityData.PENDING_TECHNIQUE_USAGE_SKILL, skillId);
        EntityPersistentData.set(entity, InumakiEntityData.PENDING_TECHNIQUE_USAGE_DELTA, delta);
    }

    public static void refundPendingNoHitUsage(Entity entity, JjcPlayerState playerVariables) {
        if (!(entity instanceof ServerPlayer) || playerVariables == null) {
            clearPendingUsage(entity);
            return;
        }

        int currentSkillId = JjcTechniqueState.currentSkillId(entity);
        int pendingSkillId = EntityPersistentData.get(entity, InumakiEntityData.PENDING_TECHNIQUE_USAGE_SKILL);
        double pendingDelta = EntityPersistentData.get(entity, InumakiEntityData.PENDING_TECHNIQUE_USAGE_DELTA);
        // Clearing before the check means each recorded delta is used at most once, whether or not
        // it is refunded.
        clearPendingUsage(entity);

        if (!shouldRefundPendingUsage(currentSkillId, pendingSkillId, pendingDelta)) {
            return;
        }

        // The result is clamped at zero: usage 4.0 with a pending delta of 5.0 becomes 0.0, not
        // -1.0. The change is then synced, and mastery is refreshed from the new count.
        playerVariables.PlayerTechniqueUsedNumber = Math.max(0.0D, playerVariables.PlayerTechniqueUsedNumber - pendingDelta);
        playerVariables.syncPlayerVariables(entity);
        JjaMasteryProgressionService.refreshAfterMasteryChanged(entity);
    }

    /**
     * Example: current 306, pending 306 and delta 2.0 gives a refund. Switching to 307, or a delta
     * of 0, does not.
     */
    public static boolean shouldRefundPendingUsage(int currentSkillId, int pendingSkillId, double pendingDelta) {
        return isRefundableNoHitSkill(currentSkillId)
                && pendingSkillId == currentSkillId
                && pendingDelta > 0.0D;
    }

    public static boolean isRefundableNoHitSkill(int skillId) {
        return InumakiCursedSpeechSkillService.isCursedSpeechSkill(skillId)
                || InumakiTechniqueSelectionService.isReturnSkill(skillId);
    }

    /**
     * A null entity is skipped, because both record and refund reach this method on rejection
     * paths that can pass null.
     */
    static void clearPendingUsage(Entity entity) {
        if (entity == null) {
            return;
        }
        EntityPersistentData.clear(entity, InumakiEntityData.PENDING_TECHNIQUE_USAGE_SKILL);
        EntityPersistentData.clear(entity, InumakiEntityData.PENDING_TECHNIQUE_USAGE_DELTA);
    }
}
