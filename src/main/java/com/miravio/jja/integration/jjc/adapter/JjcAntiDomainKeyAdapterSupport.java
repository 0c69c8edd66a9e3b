/*
 * Static bridge between JJC's anti-domain key handling and this mod's anti-domain input, query and
 * presentation services. beginPress and finishPress bracket the handling of a press. Between them,
 * resolvePressDecision turns a decision name from AntiDomainInput into a PressDecision, and the
 * other resolvers can replace JJC's own values. finishPress also resyncs domain defense attributes
 * for living entities. beginPress skips entities that are not players, and resolveMastery returns
 * JJC's original value for them.
 */
package com.miravio.jja.integration.jjc.adapter;

import com.miravio.jja.jujutsu.barrier.antidomain.AntiDomainInput;
import com.miravio.jja.jujutsu.barrier.antidomain.AntiDomainPresentationState;
import com.miravio.jja.jujutsu.barrier.antidomain.AntiDomainQuery;
import com.miravio.jja.jujutsu.barrier.antidomain.AntiDomainTechniqueOption;
import com.miravio.jja.jujutsu.barrier.de.DomainDefenseAttributeService;
import com.miravio.jja.jujutsu.ce.fbe.FallingBlossomEmotionProgression;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public final class JjcAntiDomainKeyAdapterSupport {
    /**
     * Each constant records whether JJC's own key handling is cancelled. CANCEL_NOOP and
     * CANCEL_HOLD cancel it, while PASS_THROUGH, RELEASE_ONLY and PRE_CLEAR_FBE let it run.
     */
    public enum PressDecision {
        PASS_THROUGH(false),
        CANCEL_NOOP(true),
        RELEASE_ONLY(false),
        CANCEL_HOLD(true),
        PRE_CLEAR_FBE(false);

        private final boolean cancelJjc;

        PressDecision(boolean cancelJjc) {
            this.cancelJjc = cancelJjc;
        }

        public boolean cancelJjc() {
            return this.cancelJjc;
        }
    }

    private JjcAntiDomainKeyAdapterSupport() {
    }

    public static void beginPress(Entity entity) {
        if (entity instanceof Player player) {
            AntiDomainInput.beginPress(player);
        }
    }

    public static PressDecision resolvePressDecision(Entity entity) {
        // valueOf needs an exact constant name. A name with no matching constant throws
        // IllegalArgumentException and null throws NullPointerException, so renaming a constant
        // breaks this lookup.
        return PressDecision.valueOf(AntiDomainInput.resolvePressDecisionName(entity));
    }

    public static boolean shouldUseFbeBranch(boolean original, Entity entity) {
        return AntiDomainInput.shouldUseFbeBranch(original, entity);
    }

    public static void prepareFbeReplacement(Entity entity) {
        AntiDomainInput.prepareFbeReplacement(entity);
    }

    public static int resolveNativeRemovalAmplifier(int original, PressDecision decision) {
        // Only CANCEL_HOLD passes true. Every other decision, and null, passes false.
        return AntiDomainInput.resolveNativeRemovalAmplifier(original, decision == PressDecision.CANCEL_HOLD);
    }

    public static boolean resolveMastery(boolean original, Entity entity) {
        if (!(entity instanceof Player player)) {
            return original;
        }

        AntiDomainTechniqueOption selected = AntiDomainQuery.getCurrentSelection(player);
        boolean canUseHwb = AntiDomainQuery.canUseHollowWickerBasket(player);
        // FBE counts as unlocked only for a ServerPlayer, so on any other Player instance
        // canUseFbe is always false.
        boolean canUseFbe = player instanceof ServerPlayer serverPlayer
                && FallingBlossomEmotionProgression.hasUnlocked(serverPlayer);

        // A null selection is treated as NONE and keeps the original value. For example, a player
        // who selected HOLLOW_WICKER_BASKET but cannot use it gets false even when JJC passed
        // true.
        return switch (selected == null ? AntiDomainTechniqueOption.NONE : selected) {
            case SIMPLE_DOMAIN, NONE -> original;
            case HOLLOW_WICKER_BASKET -> canUseHwb;
            case FALLING_BLOSSOM_EMOTION -> canUseFbe;
        };
    }

    public static void finishPress(Entity entity) {
        AntiDomainInput.finishPress(entity);
        // The sync runs after finishPress, so the attributes reflect the state the press left
        // behind.
        if (entity instanceof LivingEntity livingEntity) {
            DomainDefenseAttributeService.sync(livingEntity);
        }
    }

    public static boolean shouldUseHwbVisual(Entity entity, boolean original) {
        return AntiDomainQuery.shouldUseHwbVisual(entity, original);
    }

    public static void normalizeHwbAnimation(Entity entity) {
        AntiDomainPresentationState.normalizeHollowWickerBasketAnimation(entity);
    }
}
