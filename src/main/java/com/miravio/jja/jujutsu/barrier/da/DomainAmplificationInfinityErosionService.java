/*
 * Counts the bare-handed channels that let an entity under domain amplification erode Infinity:
 * the usable main arm and the usable extra right arm, each counting only when it holds nothing.
 * The count, from 0 to 2, decides whether the bypass applies and multiplies erosion amounts.
 */
package com.miravio.jja.jujutsu.barrier.da;

import com.miravio.jja.combat.hand.HandItemState;
import com.miravio.jja.combat.hand.PlayerHandState;
import com.miravio.jja.combat.hand.PlayerHandStateRules;
import com.miravio.jja.jujutsu.trait.twinnedbody.TwinnedBodyExtraHand;
import com.miravio.jja.jujutsu.trait.twinnedbody.TwinnedBodyExtraHandCombatService;
import com.miravio.jja.jujutsu.trait.twinnedbody.TwinnedBodyExtraHandInventoryService;

import javax.annotation.Nullable;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class DomainAmplificationInfinityErosionService {
    private DomainAmplificationInfinityErosionService() {}

    public static boolean canBypassInfinityWithDomainAmplification(@Nullable Entity entity) {
        return resolveErosionChannelCount(entity) > 0;
    }

    /**
     * Example: a base of 4.0 gives 8.0 with both channels bare, 4.0 with one, and 0 without domain
     * amplification.
     */
    public static double scaleErosionAmount(@Nullable Entity entity, double baseAmount) {
        return baseAmount * resolveErosionChannelCount(entity);
    }

    static int resolveErosionChannelCount(@Nullable Entity entity) {
        // Non-living entities and entities without the domain amplification effect have no
        // channels, which also makes the bypass check false.
        if (!(entity instanceof LivingEntity living)
                || !living.m_21023_(JujutsucraftModMobEffects.DOMAIN_AMPLIFICATION.get())) {
            return 0;
        }
        PlayerHandState handState = PlayerHandState.resolve(living);
        // true is passed because the effect was confirmed above; the main arm is checked on the
        // side the entity reports as its main arm.
        return resolveErosionChannelCountForState(true,
                handState.isMainArmUsable(living.m_5737_()),
                isBareErosionChannel(entity, PlayerHandState.resolveUsableMainHandItem(living)),
                TwinnedBodyExtraHandCombatService.canUseExtraRightAttackArm(living),
                isBareErosionChannel(entity, resolveExtraRightHandItem(entity)));
    }

    /**
     * Works on resolved flags alone: each arm that is both active and bare adds one.
     */
    static int resolveErosionChannelCountForState(boolean domainAmplificationActive,
                                                  boolean mainHandActive,
                                                  boolean mainHandBare,
                                                  boolean extraRightActive,
                                                  boolean extraRightBare) {
        if (!domainAmplificationActive) {
            return 0;
        }
        int count = 0;
        if (mainHandActive && mainHandBare) {
            count++;
        }
        if (extraRightActive && extraRightBare) {
            count++;
        }
        return count;
    }

    private static ItemStack resolveExtraRightHandItem(Entity entity) {
        // Only players have an extra right-hand slot; other entities get the empty stack, which
        // counts as bare.
        return entity instanceof Player player
                ? TwinnedBodyExtraHandInventoryService.get(player, TwinnedBodyExtraHand.RIGHT)
                : ItemStack.f_41583_;
    }

    private static boolean isBareErosionChannel(Entity entity, ItemStack stack) {
        // A null or empty stack counts as bare, as does any stack the hand rules classify as
        // EMPTY; the classifier is given null for non-players.
        return stack == null || stack.m_41619_()
                || PlayerHandStateRules.classifyHandItem(entity instanceof Player player ? player : null, stack) == HandItemState.EMPTY;
    }
}
