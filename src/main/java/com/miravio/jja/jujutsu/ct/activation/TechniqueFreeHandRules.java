/*
 * Decides whether a living entity has enough hands to start or continue a skill. Each public entry
 * point passes into one canUseSkill with a START or CONTINUE phase. The required count comes from
 * the skill's policy in TechniqueSkillPolicyCatalog, and the available count from PlayerHandState.
 * That count is usable arms when held items are ignored, and usable free hands otherwise. During
 * START, a twinned-body entity with a technique animation running has its extra arms reserved,
 * which can lower the count.
 */
package com.miravio.jja.jujutsu.ct.activation;

import com.miravio.jja.combat.hand.PlayerHandState;
import com.miravio.jja.jujutsu.ct.CursedTechniqueSettings;
import com.miravio.jja.jujutsu.trait.twinnedbody.TwinnedBodyRuntimeStateAccess;
import com.miravio.jja.jujutsu.trait.twinnedbody.TwinnedBodyTechniqueAnimationStateAccess;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Evaluates arm and optional held-item requirements for technique activation.
 */
final class TechniqueFreeHandRules {
    private static final int HIGURUMA_CT = 27;
    private static final int HIGURUMA_DE_SKILL_ID = 2720;

    private TechniqueFreeHandRules() {
    }

    public static boolean canUseSkill(@Nullable LivingEntity livingEntity, int skillId) {
        return canUseSkill(livingEntity, skillId, SkillUsePhase.START);
    }

    public static boolean canContinueSkill(@Nullable LivingEntity livingEntity, int skillId) {
        return canUseSkill(livingEntity, skillId, SkillUsePhase.CONTINUE);
    }

    private static boolean canUseSkill(
            @Nullable LivingEntity livingEntity,
            int skillId,
            SkillUsePhase phase) {
        if (livingEntity == null) {
            return false;
        }

        // A player for whom m_7500_ returns true skips the hand check.
        if (livingEntity instanceof Player player && player.m_7500_()) {
            return true;
        }

        // For example, a policy that needs 2 free hands and an entity with 1 usable free hand
        // gives 1 >= 2, which is false.
        int requiredFreeHands = TechniqueSkillPolicyCatalog.resolve(skillId).requiredFreeHands();
        return hasRequiredFreeHands(
                requiredFreeHands,
                resolveAvailableHandCount(livingEntity, skillId, phase));
    }

    /**
     * A null player is refused, and the check uses the player's currently selected skill.
     */
    public static boolean canUseSelectedSkill(@Nullable Player player) {
        return player != null && canUseSkill(player, TechniqueSkillResolver.resolveSelectedSkillId(player));
    }

    /**
     * This package-level overload always checks as a START.
     */
    static int resolveAvailableHandCount(LivingEntity livingEntity, int skillId) {
        return resolveAvailableHandCount(livingEntity, skillId, SkillUsePhase.START);
    }

    private static int resolveAvailableHandCount(
            LivingEntity livingEntity,
            int skillId,
            SkillUsePhase phase) {
        PlayerHandState handState = PlayerHandState.resolve(
                livingEntity,
                areTwinnedBodyExtraArmsReserved(livingEntity, phase));
        // When held items are ignored, an arm holding an item still counts as available.
        return shouldIgnoreHeldItems(livingEntity, skillId)
                ? handState.usableArmCount()
                : handState.usableFreeHandCount();
    }

    static boolean hasRequiredFreeHands(int requiredFreeHands, int availableHands) {
        // This enforces the same 0 to 2 range as TechniqueSkillPolicy. The available count itself
        // is not range-checked.
        if (requiredFreeHands < 0 || requiredFreeHands > 2) {
            throw new IllegalArgumentException("requiredFreeHands must be between 0 and 2");
        }
        return availableHands >= requiredFreeHands;
    }

    private static boolean shouldIgnoreHeldItems(LivingEntity livingEntity, int skillId) {
        return !CursedTechniqueSettings.heldItemRestrictionEnabled()
                || isHigurumaDomainHeldItemException(livingEntity, skillId);
    }

    private static boolean isHigurumaDomainHeldItemException(LivingEntity livingEntity, int skillId) {
        // Both the skill id and possession of technique HIGURUMA_CT are required, and non-players
        // never qualify.
        return skillId == HIGURUMA_DE_SKILL_ID
            && livingEntity instanceof Player player
            && TechniqueSkillResolver.hasTechnique(player, HIGURUMA_CT);
    }

    private static boolean areTwinnedBodyExtraArmsReserved(
            LivingEntity livingEntity,
            SkillUsePhase phase) {
        // Extra arms are never reserved while continuing, so a skill that is running can see more
        // hands than it had at start.
        return phase == SkillUsePhase.START
                && TwinnedBodyRuntimeStateAccess.isTwinnedBodyMarked(livingEntity)
                && TwinnedBodyTechniqueAnimationStateAccess.isTechniqueAnimationActive(livingEntity);
    }

    private enum SkillUsePhase {
        START,
        CONTINUE
    }
}
