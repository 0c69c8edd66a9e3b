/*
 * Public entry points for press, release, expiry and active-tick events. Each method forwards its
 * arguments straight to the same-named AntiDomainHoldService method, returning any result
 * unchanged, so the hold logic itself lives in that service.
 */
package com.miravio.jja.jujutsu.barrier.antidomain;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public final class AntiDomainInput {
    private AntiDomainInput() {
    }

    public static void beginPress(Player player) {
        AntiDomainHoldService.beginPress(player);
    }

    public static String resolvePressDecisionName(Entity entity) {
        return AntiDomainHoldService.resolvePressDecisionName(entity);
    }

    /**
     * The caller's own branch decision travels as original; the service's answer decides which
     * branch is taken.
     */
    public static boolean shouldUseFbeBranch(boolean original, Entity entity) {
        return AntiDomainHoldService.shouldUseFbeBranch(original, entity);
    }

    public static void prepareFbeReplacement(Entity entity) {
        AntiDomainHoldService.prepareFbeReplacement(entity);
    }

    public static void finishPress(Entity entity) {
        AntiDomainHoldService.finishPress(entity);
    }

    /**
     * The native amplifier and the flag for extending an active technique pass through unchanged;
     * the returned amplifier is whatever the service resolves.
     */
    public static int resolveNativeRemovalAmplifier(int nativeAmplifier, boolean extendingActiveTechnique) {
        return AntiDomainHoldService.resolveNativeRemovalAmplifier(nativeAmplifier, extendingActiveTechnique);
    }

    public static void onRelease(Entity entity) {
        AntiDomainHoldService.onRelease(entity);
    }

    public static void onExpire(Entity entity) {
        AntiDomainHoldService.onExpire(entity);
    }

    /**
     * Hold extension and maintenance-cost queuing are separate calls, so an active tick must
     * invoke each one it needs.
     */
    public static void extendHoldOnActiveTick(Entity entity) {
        AntiDomainHoldService.extendHoldOnActiveTick(entity);
    }

    public static void queueMaintenanceCostOnActiveTick(Entity entity) {
        AntiDomainHoldService.queueMaintenanceCostOnActiveTick(entity);
    }

    public static void tickPendingAnimationStop(Entity entity) {
        AntiDomainHoldService.tickPendingAnimationStop(entity);
    }
}
