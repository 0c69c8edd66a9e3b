/*
 * Adds the effects that follow a domain release. Durations of the unstable and fatigue effects are
 * rewritten, and a brain refresh is started through RCTEntityAutoService after a long unstable
 * effect lands. addReleaseEffect does the whole job, while resolveReleaseEffect only rewrites,
 * leaving afterReleaseEffect to start the refresh once the caller reports the effect was added.
 * Source durations of at most 20 ticks pass through unchanged and never start a refresh.
 */
package com.miravio.jja.jujutsu.barrier.de;

import com.miravio.jja.jujutsu.rct.RCTEntityAutoService;
import com.miravio.jja.player.jjc.JjcPlayerStates;
import com.miravio.jja.world.jjc.content.JjcEffect;
import com.miravio.jja.world.jjc.content.JjcEffects;
import com.miravio.jja.world.jjc.entity.JjcEntityKind;
import com.miravio.jja.world.jjc.entity.JjcEntityKinds;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

/**
 * 領域解除時のバーンアウト／疲弊効果の共通経路。
 * 脳リフレッシュは付け替え後のインスタンス追加時、または {@link #afterReleaseEffect} で開始する。
 */
public final class DomainReleaseBurnoutService {

    /**
     * Technique ID checked through JjcPlayerStates.hasTechnique to put an entity on the shorter
     * burnout profile.
     */
    private static final int MAHITO_TECHNIQUE_ID = 15;
    private static final int CREATIVE_RELEASE_DURATION = 20;

    private DomainReleaseBurnoutService() {
    }

    /**
     * 不安定・疲弊効果の持続時間を付け替えて追加し、不安定効果の追加に成功した場合は脳リフレッシュを開始する。
     *
     * @return 追加された場合 true。失敗した場合は自動開始に進まない。
     */
    public static boolean addReleaseEffect(final LivingEntity entity, final MobEffectInstance effectInstance) {
        if (entity == null || effectInstance == null) {
            return false;
        }

        final var effect = effectInstance.m_19544_();
        // Brain damage is skipped, with false returned, for entities that support the domain brain
        // refresh.
        if (effect == JjcEffects.get(JjcEffect.BRAIN_DAMAGE)) {
            if (RCTEntityAutoService.supportsDomainBrainRefresh(entity)) {
                return false;
            }
            return entity.m_7292_(effectInstance);
        }

        if (effect == JjcEffects.get(JjcEffect.UNSTABLE)) {
            var added = entity.m_7292_(copyWithDuration(
                effectInstance,
                resolveUnstableDuration(entity, effectInstance.m_19557_())
            ));
            // The refresh check uses the source duration rather than the rewritten one, so a long
            // source starts the refresh even when the config cuts the added effect to zero.
            if (added && shouldStartDomainBrainRefresh(effectInstance.m_19557_())) {
                RCTEntityAutoService.startDomainBrainRefresh(entity);
            }
            return added;
        }

        if (effect == JjcEffects.get(JjcEffect.FATIGUE)) {
            return entity.m_7292_(copyWithDuration(effectInstance, resolveFatigueDuration(entity, effectInstance)));
        }

        return entity.m_7292_(effectInstance);
    }

    /**
     * Brain damage is not filtered here; it is returned unchanged, and so are null inputs.
     */
    public static MobEffectInstance resolveReleaseEffect(
        final LivingEntity entity,
        final MobEffectInstance effectInstance) {
        if (entity == null || effectInstance == null) {
            return effectInstance;
        }

        final var effect = effectInstance.m_19544_();
        if (effect == JjcEffects.get(JjcEffect.UNSTABLE)) {
            return copyWithDuration(effectInstance, resolveUnstableDuration(entity, effectInstance.m_19557_()));
        }
        if (effect == JjcEffects.get(JjcEffect.FATIGUE)) {
            return copyWithDuration(effectInstance, resolveFatigueDuration(entity, effectInstance));
        }
        return effectInstance;
    }

    public static void afterReleaseEffect(
        final LivingEntity entity,
        final MobEffectInstance source,
        final boolean added) {
        if (!added || entity == null || source == null) {
            return;
        }

        if (source.m_19544_() == JjcEffects.get(JjcEffect.UNSTABLE)
            && shouldStartDomainBrainRefresh(source.m_19557_())) {
            RCTEntityAutoService.startDomainBrainRefresh(entity);
        }
    }

    private static int resolveUnstableDuration(final LivingEntity entity, final int sourceDuration) {
        // Short sources are kept as they are. Longer ones are replaced by the configured unstable
        // duration, which is quartered for the shorter profile: a config of 400 gives 400, or 100
        // on that profile.
        if (sourceDuration <= CREATIVE_RELEASE_DURATION) {
            return sourceDuration;
        }

        int baseDuration = Math.max(0, DomainExpansionDurationConfig.getUnstableDuration());
        return isMahitoBurnoutProfile(entity) ? baseDuration / 4 : baseDuration;
    }

    private static int resolveFatigueDuration(
        final LivingEntity entity,
        final MobEffectInstance effectInstance) {
        final int currentDuration = currentEffectDuration(entity, effectInstance.m_19544_());
        // Fatigue extends whatever is already running. Trace with 100 ticks active: a source of
        // 110 gives a delta of 10, within 20, so 110 results. A source of 500 gives a delta of
        // 400, so 100 plus a configured fatigue of, say, 600 gives 700, or 400 on the halved
        // profile.
        final int sourceDelta = Math.max(0, effectInstance.m_19557_() - currentDuration);
        if (sourceDelta <= CREATIVE_RELEASE_DURATION) {
            return currentDuration + sourceDelta;
        }

        int baseDelta = Math.max(0, DomainExpansionDurationConfig.getDomainFatigueDuration());
        return currentDuration + (isMahitoBurnoutProfile(entity) ? baseDelta / 2 : baseDelta);
    }

    private static int currentEffectDuration(final LivingEntity entity, final MobEffect effect) {
        MobEffectInstance current = entity.m_21124_(effect);
        // A missing effect counts as 0, and negative durations are clamped to 0.
        return current == null ? 0 : Math.max(0, current.m_19557_());
    }

    private static boolean shouldStartDomainBrainRefresh(final int sourceDuration) {
        return sourceDuration > CREATIVE_RELEASE_DURATION;
    }

    private static boolean isMahitoBurnoutProfile(final LivingEntity entity) {
        return JjcEntityKinds.is(entity, JjcEntityKind.MahitoEntity)
            || JjcPlayerStates.hasTechnique(entity, MAHITO_TECHNIQUE_ID);
    }

    private static MobEffectInstance copyWithDuration(
        final MobEffectInstance effectInstance,
        final int duration) {
        // Only the duration changes, and it is clamped to at least 0; the other constructor
        // arguments are copied from the source instance.
        return new MobEffectInstance(
            effectInstance.m_19544_(),
            Math.max(0, duration),
            effectInstance.m_19564_(),
            effectInstance.m_19571_(),
            effectInstance.m_19572_(),
            effectInstance.m_19575_()
        );
    }
}
