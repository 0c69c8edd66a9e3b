/*
 * Decides whether a hand or arm may be used by mapping it to the matching arm BodyPart and asking
 * BodyHealthAccess whether that part is usable.
 */
package com.miravio.jja.feature.player.health.body;

import javax.annotation.Nullable;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;

public final class BodyHealthHeldItemService {
    private BodyHealthHeldItemService() {
    }

    /**
     * A null player or hand maps to no part and counts as usable, so the result is false only when
     * a resolved arm part is unusable.
     */
    public static boolean isInteractionHandUsable(@Nullable Player player, @Nullable InteractionHand hand) {
        BodyPart part = resolveHandPart(player, hand);
        return part == null || BodyHealthAccess.isPartUsable(player, part);
    }

    public static boolean isHumanoidArmUsable(@Nullable Player player, @Nullable HumanoidArm arm) {
        BodyPart part = resolveArmPart(arm);
        return part == null || BodyHealthAccess.isPartUsable(player, part);
    }

    @Nullable
    private static BodyPart resolveHandPart(@Nullable Player player, @Nullable InteractionHand hand) {
        if (player == null || hand == null) {
            return null;
        }
        // The main hand takes the arm from m_5737_, and the off hand takes m_20828_ of that arm.
        HumanoidArm arm = hand == InteractionHand.MAIN_HAND
            ? player.m_5737_()
            : player.m_5737_().m_20828_();
        return resolveArmPart(arm);
    }

    @Nullable
    private static BodyPart resolveArmPart(@Nullable HumanoidArm arm) {
        if (arm == null) {
            return null;
        }
        // Only RIGHT maps to the right arm; any other arm value gives the left arm.
        return arm == HumanoidArm.RIGHT ? BodyPart.RIGHT_ARM : BodyPart.LEFT_ARM;
    }
}
