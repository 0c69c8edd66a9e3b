package com.miravio.jja.jujutsu.barrier.antidomain;

import com.miravio.jja.jujutsu.ce.JjaCEAccountingService;
import com.miravio.jja.world.jjc.content.JjcEffect;
import com.miravio.jja.world.jjc.content.JjcEffects;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * One anti-domain key press from start to finish, and the anti-domain it leaves up. The press
 * remembers the option selected when it began; the session remembers how the anti-domain shows
 * and whether it is held up by the key. Decision names must match the constants of the key
 * adapter's PressDecision.
 */
public final class AntiDomainHoldService {
    /** Cursed energy queued per tick while an anti-domain is held up. */
    static final double HOLD_MAINTENANCE_COST_PER_TICK = 0.5D;
    /** Remaining ticks a held anti-domain is kept at. */
    static final int HOLD_EXTENSION_TICKS = 10;

    private static final Map<UUID, AntiDomainPressState> PRESSES = new ConcurrentHashMap<>();
    private static final Map<UUID, AntiDomainActiveSessionState> SESSIONS = new ConcurrentHashMap<>();
    private static final Map<UUID, AntiDomainAnimationStopReason> PENDING_STOPS = new ConcurrentHashMap<>();

    private AntiDomainHoldService() {
    }

    static void beginPress(Player player) {
        if (player == null) {
            return;
        }
        AntiDomainPressState press = new AntiDomainPressState();
        press.keyHeld = true;
        press.selectedOptionAtPress = AntiDomainTechniqueQuery.getCurrentSelection(player);
        PRESSES.put(player.m_20148_(), press);
    }

    /**
     * PASS_THROUGH lets the native press run, CANCEL_NOOP drops it, RELEASE_ONLY lets it take an
     * owned anti-domain down, CANCEL_HOLD keeps a held one up, PRE_CLEAR_FBE clears the
     * anti-domain before Falling Blossom Emotion replaces it.
     */
    static String resolvePressDecisionName(Entity entity) {
        AntiDomainPressState press = entity == null ? null : PRESSES.get(entity.m_20148_());
        if (press == null) {
            return "PASS_THROUGH";
        }
        AntiDomainTechniqueOption option = press.selectedOptionAtPress == null
                ? AntiDomainTechniqueOption.NONE
                : press.selectedOptionAtPress;
        boolean owned = AntiDomainTechniqueQuery.hasOwnedSimpleDomain(entity);
        if (option == AntiDomainTechniqueOption.FALLING_BLOSSOM_EMOTION) {
            return owned ? "PRE_CLEAR_FBE" : "PASS_THROUGH";
        }
        if (owned) {
            AntiDomainActiveSessionState session = SESSIONS.get(entity.m_20148_());
            return session != null && session.holdRequested ? "CANCEL_HOLD" : "RELEASE_ONLY";
        }
        if (option == AntiDomainTechniqueOption.NONE
                || option == AntiDomainTechniqueOption.HOLLOW_WICKER_BASKET
                && !AntiDomainTechniqueQuery.canUseHollowWickerBasket(entity)) {
            return "CANCEL_NOOP";
        }
        return "PASS_THROUGH";
    }

    static boolean shouldUseFbeBranch(boolean original, Entity entity) {
        AntiDomainPressState press = entity == null ? null : PRESSES.get(entity.m_20148_());
        AntiDomainTechniqueOption option = press == null || press.selectedOptionAtPress == null
                ? AntiDomainTechniqueQuery.getCurrentSelection(entity)
                : press.selectedOptionAtPress;
        return switch (option) {
            case FALLING_BLOSSOM_EMOTION -> true;
            case SIMPLE_DOMAIN, HOLLOW_WICKER_BASKET -> false;
            case NONE -> original;
        };
    }

    /**
     * Takes the owned anti-domain down so Falling Blossom Emotion can take its place.
     */
    static void prepareFbeReplacement(Entity entity) {
        if (entity instanceof LivingEntity living && AntiDomainTechniqueQuery.hasOwnedSimpleDomain(entity)) {
            living.m_21195_(JjcEffects.get(JjcEffect.SIMPLE_DOMAIN));
        }
        endSession(entity, AntiDomainAnimationStopReason.RELEASE);
    }

    /**
     * Latches how a newly raised anti-domain shows and starts its hold while the key is down.
     */
    static void finishPress(Entity entity) {
        if (entity == null) {
            return;
        }
        AntiDomainPressState press = PRESSES.remove(entity.m_20148_());
        if (!AntiDomainTechniqueQuery.hasOwnedSimpleDomain(entity)) {
            return;
        }
        AntiDomainTechniqueOption option = press == null || press.selectedOptionAtPress == null
                ? AntiDomainTechniqueQuery.getCurrentSelection(entity)
                : press.selectedOptionAtPress;
        AntiDomainActiveSessionState session = SESSIONS.computeIfAbsent(entity.m_20148_(), id -> new AntiDomainActiveSessionState());
        if (option != AntiDomainTechniqueOption.FALLING_BLOSSOM_EMOTION) {
            session.activePresentation = AntiDomainTechniqueQuery.resolveSelectionPresentation(option);
            AntiDomainPresentationState.latch(entity, session.activePresentation);
        }
        MobEffectInstance effect = ((LivingEntity) entity).m_21124_(JjcEffects.get(JjcEffect.SIMPLE_DOMAIN));
        session.holdAmplifier = effect == null ? 0 : effect.m_19564_();
        session.holdRequested = press != null && press.keyHeld;
        AntiDomainPresentationState.normalizeHollowWickerBasketAnimation(entity);
    }

    /**
     * Extending an active anti-domain keeps it owned, so a native removal never drops it to a
     * shared copy.
     */
    static int resolveNativeRemovalAmplifier(int nativeAmplifier, boolean extendingActiveTechnique) {
        return extendingActiveTechnique ? Math.max(nativeAmplifier, 1) : nativeAmplifier;
    }

    static void onRelease(Entity entity) {
        if (entity == null) {
            return;
        }
        AntiDomainPressState press = PRESSES.get(entity.m_20148_());
        if (press != null) {
            press.keyHeld = false;
        }
        AntiDomainActiveSessionState session = SESSIONS.get(entity.m_20148_());
        if (session != null && session.holdRequested) {
            session.holdRequested = false;
            PENDING_STOPS.put(entity.m_20148_(), AntiDomainAnimationStopReason.RELEASE);
        }
    }

    static void onExpire(Entity entity) {
        endSession(entity, AntiDomainAnimationStopReason.TERMINAL);
    }

    /**
     * A held anti-domain does not run out while the key stays down.
     */
    static void extendHoldOnActiveTick(Entity entity) {
        AntiDomainActiveSessionState session = entity == null ? null : SESSIONS.get(entity.m_20148_());
        if (session == null || !session.holdRequested || !(entity instanceof LivingEntity living)) {
            return;
        }
        MobEffectInstance effect = living.m_21124_(JjcEffects.get(JjcEffect.SIMPLE_DOMAIN));
        if (effect != null && effect.m_19564_() > 0 && effect.m_19557_() < HOLD_EXTENSION_TICKS) {
            living.m_7292_(new MobEffectInstance(effect.m_19544_(), HOLD_EXTENSION_TICKS,
                    Math.max(effect.m_19564_(), session.holdAmplifier), effect.m_19571_(), effect.m_19572_(),
                    effect.m_19575_()));
        }
    }

    static void queueMaintenanceCostOnActiveTick(Entity entity) {
        AntiDomainActiveSessionState session = entity == null ? null : SESSIONS.get(entity.m_20148_());
        if (session != null && session.holdRequested && entity instanceof Player) {
            JjaCEAccountingService.queueRawSpend(JjaCEAccountingService.resolvePlayerVariables(entity),
                    HOLD_MAINTENANCE_COST_PER_TICK);
        }
    }

    /**
     * A stop recorded on release or expiry is applied on the next player tick.
     */
    static void tickPendingAnimationStop(Entity entity) {
        if (entity == null) {
            return;
        }
        AntiDomainAnimationStopReason reason = PENDING_STOPS.remove(entity.m_20148_());
        if (reason == null || reason == AntiDomainAnimationStopReason.NONE) {
            return;
        }
        AntiDomainPresentationState.normalizeHollowWickerBasketAnimation(entity);
    }

    public static void clearRuntimeState(@Nullable Entity entity) {
        if (entity == null) {
            return;
        }
        UUID id = entity.m_20148_();
        PRESSES.remove(id);
        SESSIONS.remove(id);
        PENDING_STOPS.remove(id);
    }

    private static void endSession(@Nullable Entity entity, AntiDomainAnimationStopReason reason) {
        if (entity == null) {
            return;
        }
        SESSIONS.remove(entity.m_20148_());
        AntiDomainPresentationState.clear(entity);
        PENDING_STOPS.put(entity.m_20148_(), reason);
    }
}
