/*
 * Decides whether an entity may use an extra hand, and fetches that hand's stored item only when
 * it may. Every item lookup here goes through canUseExtraHand, so an unusable arm always reads as
 * empty.
 */
package com.miravio.jja.feature.jja.traits.twinnedbody;

import com.miravio.jja.feature.player.health.body.JjaBodyHealthApi;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * 额外手攻击链路共享的可用性判定。
 */
public final class TwinnedBodyExtraHandCombatService {
    private TwinnedBodyExtraHandCombatService() {
    }

    public static boolean hasUsableExtraRightAttackItem(@Nullable Entity owner) {
        return !resolveUsableExtraRightAttackItem(owner).m_41619_();
    }

    public static boolean canUseExtraRightAttackArm(@Nullable Entity owner) {
        return canUseExtraHand(owner, TwinnedBodyExtraHand.RIGHT);
    }

    public static ItemStack resolveUsableExtraRightAttackItem(@Nullable Entity owner) {
        return resolveUsableExtraHandItem(owner, TwinnedBodyExtraHand.RIGHT);
    }

    /**
     * A living non-player that passes the usability check still gets the empty stack, because only
     * players have stored extra-hand items.
     */
    public static ItemStack resolveUsableExtraHandItem(@Nullable Entity owner, @Nullable TwinnedBodyExtraHand slot) {
        if (!canUseExtraHand(owner, slot)) {
            return ItemStack.f_41583_;
        }
        return owner instanceof Player player ? TwinnedBodyExtraHandInventoryService.get(player, slot) : ItemStack.f_41583_;
    }

    /**
     * Runs the action with the extra-right stack acting as the main hand.
     */
    public static void runEchoWithExtraRightHand(@Nullable Entity owner, Runnable action) {
        TwinnedBodyVirtualHandService.runExtraRightAsMainHand(owner, action);
    }

    /**
     * All four conditions must hold: a living entity, a non-null hand, the Twinned Body mark, and
     * a usable arm for that hand's body part.
     */
    public static boolean canUseExtraHand(@Nullable Entity owner, @Nullable TwinnedBodyExtraHand slot) {
        return owner instanceof LivingEntity livingEntity
                && slot != null
                && TwinnedBodyRuntimeStateAccess.isTwinnedBodyMarked(livingEntity)
                && JjaBodyHealthApi.isPartUsable(livingEntity, slot.bodyPart());
    }
}
