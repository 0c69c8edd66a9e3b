/*
 * Decides whether the slash branch of a dismantle combo may go ahead, given the original allowance
 * and the entity's arm and hand-item state. Both public gates return true only when original is
 * true and the addon check does not reject. The addon check rejects only for skill ids 111 to 113
 * on living entities that are not creative players. It rejects when no normal or extra arm is
 * usable, or when the slash hand holds a meaningful item and the extra arms are not free. The hand
 * state counts extra arms as in use while the entity is twinned-body marked and a technique
 * animation is active.
 */
package com.miravio.jja.jujutsu.ct.activation;

import com.miravio.jja.combat.hand.HandItemState;
import com.miravio.jja.combat.hand.PlayerHandState;
import com.miravio.jja.combat.hand.PlayerHandStateRules;
import com.miravio.jja.jujutsu.trait.twinnedbody.TwinnedBodyRuntimeStateAccess;
import com.miravio.jja.jujutsu.trait.twinnedbody.TwinnedBodyTechniqueAnimationStateAccess;

import java.util.Set;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class SukunaComboSlashBranchGate {

    private static final Set<Integer> DISMANTLE_COMBO_SKILL_IDS = Set.of(
            Integer.valueOf(111),
            Integer.valueOf(112),
            Integer.valueOf(113)
    );

    private SukunaComboSlashBranchGate() {
    }

    public static boolean resolveSlashBranchGate(Entity entity, boolean original) {
        // When original is false, the short-circuit skips the addon check entirely.
        boolean reject = !original || shouldRejectAddonSlashBranch(entity);
        return !reject;
    }

    public static boolean resolveSlashBranchGate(Entity entity, ItemStack mainHandSnapshot, boolean original) {
        boolean reject = !original || shouldRejectAddonSlashBranch(entity, mainHandSnapshot);
        return !reject;
    }

    private static boolean shouldRejectAddonSlashBranch(Entity entity) {
        if (!(entity instanceof LivingEntity livingEntity) || isCreativePlayer(livingEntity)) {
            return false;
        }
        int currentSkillId = TechniqueSkillResolver.resolveCurrentSkillId(entity);
        if (!isDismantleComboSkill(currentSkillId)) {
            return false;
        }
        PlayerHandState handState = resolveHandState(livingEntity);
        // The live main hand is classified through the hand state. The snapshot overload below
        // classifies a given stack instead.
        return shouldRejectAddonSlashBranch(currentSkillId, handState, handState.mainHandState(livingEntity.m_5737_()));
    }

    private static boolean shouldRejectAddonSlashBranch(Entity entity, ItemStack mainHandSnapshot) {
        if (!(entity instanceof LivingEntity livingEntity) || isCreativePlayer(livingEntity)) {
            return false;
        }
        int currentSkillId = TechniqueSkillResolver.resolveCurrentSkillId(entity);
        if (!isDismantleComboSkill(currentSkillId)) {
            return false;
        }
        PlayerHandState handState = resolveHandState(livingEntity);
        // Non-player entities pass null to classifyHandItem.
        Player player = livingEntity instanceof Player resolvedPlayer ? resolvedPlayer : null;
        // When the main arm is not usable, the snapshot is ignored and EMPTY is used in its place.
        HandItemState mainHandState = handState.isMainArmUsable(livingEntity.m_5737_())
                ? PlayerHandStateRules.classifyHandItem(player, mainHandSnapshot)
                : HandItemState.EMPTY;
        return shouldRejectAddonSlashBranch(currentSkillId, handState, mainHandState);
    }

    static boolean shouldRejectSlashBranch(
            boolean jjcAllowsSlash,
            int currentSkillId,
            PlayerHandState handState,
            HandItemState slashHandState
    ) {
        // Combines the JJC allowance with the addon rule. true here means reject, the inverse of
        // the gate methods.
        return !jjcAllowsSlash || shouldRejectAddonSlashBranch(currentSkillId, handState, slashHandState);
    }

    static boolean shouldRejectAddonSlashBranch(
            int currentSkillId,
            PlayerHandState handState,
            HandItemState slashHandState
    ) {
        return isDismantleComboSkill(currentSkillId)
                && (lacksUsableSlashArm(handState) || isHeldItemBlockingSlash(handState, slashHandState));
    }

    static boolean isHeldItemBlockingSlash(PlayerHandState handState, HandItemState slashHandState) {
        // A null hand state counts as extra arms not free, so a meaningful item then blocks the
        // slash.
        return slashHandState != null
                && slashHandState.isMeaningfulHeldItem()
                && (handState == null || !handState.isExtraArmsFree());
    }

    static boolean lacksUsableSlashArm(PlayerHandState handState) {
        // A null hand state counts as having no usable arm. Any one of the four arms being usable
        // is enough to pass.
        return handState == null
                || (!handState.rightArmUsable()
                && !handState.leftArmUsable()
                && !handState.rightExtraArmUsable()
                && !handState.leftExtraArmUsable());
    }

    static boolean isDismantleComboSkill(int skillId) {
        return DISMANTLE_COMBO_SKILL_IDS.contains(skillId);
    }

    private static PlayerHandState resolveHandState(LivingEntity livingEntity) {
        boolean twinnedBodyExtraArmsUsed = TwinnedBodyRuntimeStateAccess.isTwinnedBodyMarked(livingEntity)
                && TwinnedBodyTechniqueAnimationStateAccess.isTechniqueAnimationActive(livingEntity);
        return PlayerHandState.resolve(livingEntity, twinnedBodyExtraArmsUsed);
    }

    private static boolean isCreativePlayer(LivingEntity livingEntity) {
        // Creative players are never rejected by the addon check.
        return livingEntity instanceof Player player && player.m_7500_();
    }
}
