/*
 * Static facade over the twinned-body trait that holds no state and forwards every call to
 * TwinnedBodyRuntimeStateAccess or TwinnedBodyExtraHandCombatService. Entity marking, copying and
 * clearing, and the per-tick combat echo consumption, go to the runtime state class. Extra-hand
 * checks first turn the caller's BodyPart into a TwinnedBodyExtraHand with fromBodyPart, then ask
 * the combat service. The right-attack variants skip that conversion and call their own service
 * methods.
 */
package com.miravio.jja.feature.jja.traits;

import com.miravio.jja.feature.jja.traits.twinnedbody.TwinnedBodyExtraHand;
import com.miravio.jja.feature.jja.traits.twinnedbody.TwinnedBodyExtraHandCombatService;
import com.miravio.jja.feature.jja.traits.twinnedbody.TwinnedBodyRuntimeStateAccess;
import com.miravio.jja.feature.player.health.body.BodyPart;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

public final class JjaTraitsApi {
    /**
     * Private constructor keeps the class static-only.
     */
    private JjaTraitsApi() {
    }

    public static boolean isTwinnedBodyMarked(@Nullable Entity entity) {
        return TwinnedBodyRuntimeStateAccess.isTwinnedBodyMarked(entity);
    }

    public static void markTwinnedBody(@Nullable Entity entity) {
        TwinnedBodyRuntimeStateAccess.markTwinnedBody(entity);
    }

    public static boolean clearTwinnedBody(@Nullable Entity entity) {
        return TwinnedBodyRuntimeStateAccess.clearTwinnedBody(entity);
    }

    public static void copyTwinnedBody(@Nullable Entity original, @Nullable Entity target) {
        TwinnedBodyRuntimeStateAccess.copyTwinnedBody(original, target);
    }

    /**
     * gameTime reaches the delegate unchanged; this facade does no tick arithmetic, so a caller's
     * consumed check lines up with its mark only if both use the same clock.
     */
    public static boolean isCombatEchoConsumed(@Nullable Entity entity, long gameTime) {
        return TwinnedBodyRuntimeStateAccess.isCombatEchoConsumed(entity, gameTime);
    }

    public static void markCombatEchoConsumed(@Nullable Entity entity, long gameTime) {
        TwinnedBodyRuntimeStateAccess.markCombatEchoConsumed(entity, gameTime);
    }

    public static boolean clearCombatEchoConsumption(@Nullable Entity entity) {
        return TwinnedBodyRuntimeStateAccess.clearCombatEchoConsumption(entity);
    }

    /**
     * The BodyPart is converted with TwinnedBodyExtraHand.fromBodyPart, the same conversion
     * resolveTwinnedExtraHandItem uses, so both answers refer to the same hand.
     */
    public static boolean canUseTwinnedExtraArm(@Nullable Entity entity, @Nullable BodyPart bodyPart) {
        return TwinnedBodyExtraHandCombatService.canUseExtraHand(entity, TwinnedBodyExtraHand.fromBodyPart(bodyPart));
    }

    public static ItemStack resolveTwinnedExtraHandItem(
            @Nullable Entity entity,
            @Nullable BodyPart bodyPart
    ) {
        return TwinnedBodyExtraHandCombatService.resolveUsableExtraHandItem(entity, TwinnedBodyExtraHand.fromBodyPart(bodyPart));
    }

    /**
     * Takes no body part; the right-attack arm goes to separate service methods and never passes
     * through fromBodyPart.
     */
    public static boolean canUseTwinnedExtraRightAttackArm(@Nullable Entity entity) {
        return TwinnedBodyExtraHandCombatService.canUseExtraRightAttackArm(entity);
    }

    public static ItemStack resolveTwinnedExtraRightAttackItem(@Nullable Entity entity) {
        return TwinnedBodyExtraHandCombatService.resolveUsableExtraRightAttackItem(entity);
    }
}
