package com.miravio.jja.jujutsu.progression.mobility;

import com.miravio.jja.jujutsu.progression.WitnessMasteryEligibility;
import com.miravio.jja.jujutsu.progression.state.ProgressionStateRepository;
import com.miravio.jja.jujutsu.progression.witness.NearbyPlayerWitnessService;
import com.miravio.jja.jujutsu.talent.JjaTalentService;
import com.miravio.jja.world.jjc.content.JjcEffect;
import com.miravio.jja.world.jjc.content.JjcEffects;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/**
 * Double jump is learned by watching it: eligible players near a double jump unlock it, and a
 * prodigy unlocks it by starting a barrier. The unlock then keeps JJC's double jump effect on.
 */
public final class DoubleJumpProgression {
    /**
     * Refreshed by each physical ability tick, so a short duration suffices.
     */
    private static final int EFFECT_DURATION_TICKS = 40;

    private DoubleJumpProgression() {
    }

    public static void observeDoubleJump(@Nullable Entity source) {
        if (source == null || source.m_9236_().m_5776_()) {
            return;
        }
        NearbyPlayerWitnessService.forEachNearbyServerPlayer(source, player -> {
            if (player != source && WitnessMasteryEligibility.hasGradeOneOrProdigy(player)) {
                unlock(player);
            }
        });
    }

    public static void observeProdigyBarrierStart(@Nullable Entity entity) {
        if (entity instanceof ServerPlayer player && JjaTalentService.hasProdigy(player)) {
            unlock(player);
        }
    }

    public static void applyUnlockedEffect(@Nullable Entity entity) {
        if (!(entity instanceof LivingEntity living) || !ProgressionStateRepository.observedDoubleJumpUnlock(entity)) {
            return;
        }
        MobEffect effect = JjcEffects.get(JjcEffect.DOUBLE_JUMP_EFFECT);
        if (effect != null) {
            living.m_7292_(new MobEffectInstance(effect, EFFECT_DURATION_TICKS, 0, false, false));
        }
    }

    private static void unlock(ServerPlayer player) {
        if (!ProgressionStateRepository.observedDoubleJumpUnlock(player)) {
            ProgressionStateRepository.setObservedDoubleJumpUnlock(player, true);
        }
    }
}
