/*
 * Emits CE particles that one viewer sees on one target, thinning each stream to a small fraction
 * of its base count. emit computes a base sample count from the profile, adds a scaled share of it
 * to a per-stream fractional remainder in ACCUMULATORS, and sends only the whole particles.
 * Remainders persist between calls, and cleanupStaleAccumulators drops streams that emit has not
 * touched lately.
 */
package com.miravio.jja.jujutsu.ce;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

final class CEParticleEmitter {
    /**
     * Each call adds 2.5% of the base count; a base of 9 adds 0.225, so one particle appears on
     * the fifth call (1.125) with 0.125 carried.
     */
    private static final double AMBIENT_VISIBILITY_AMOUNT_SCALE = 0.025D;
    /**
     * A stream survives until the gap since its last emit exceeds 40 game ticks.
     */
    private static final long ACCUMULATOR_STALE_TICKS = 40L;
    private static final Map<ParticleAccumulatorKey, ParticleAccumulatorState> ACCUMULATORS = new ConcurrentHashMap<>();

    private CEParticleEmitter() {
    }

    static int resolveBaseParticleSampleCount(double levelStrength, double amount) {
        // Example: strength 40 and amount 1.5 give round(2.5)=3 loops and round(3*2*1.5)=9
        // samples; strength 5 rounds to 0 loops, raised to 1, so the result is always at least 1.
        double baseLoops = Math.max(Math.round(levelStrength / 16.0D), 1L);
        return (int) Math.max(Math.round(baseLoops * 2.0D * amount), 1L);
    }

    // Carries the fractional remainder over to later ticks so scaled-down particle counts still show up eventually.
    static AccumulatorTickResult accumulateVisibleParticleSamples(double pendingSamples, int baseParticleSamples, double amountScale) {
        // The negated comparison also rejects a NaN scale; nothing becomes visible, and the
        // remainder is only clamped to zero or above.
        if (baseParticleSamples <= 0 || !(amountScale > 0.0D)) {
            return new AccumulatorTickResult(0, Math.max(pendingSamples, 0.0D));
        }

        // A negative carried remainder counts as zero before this call's share is added.
        double updatedPendingSamples = Math.max(pendingSamples, 0.0D) + ((double) baseParticleSamples * amountScale);
        int visibleSamples = (int) Math.floor(updatedPendingSamples);
        return new AccumulatorTickResult(
                visibleSamples,
                updatedPendingSamples - (double) visibleSamples
        );
    }

    static void emit(ServerPlayer viewer, Entity target, ParticleProfile profile, long gameTime) {
        emit(viewer, target, profile, gameTime, false);
    }

    /**
     * A Sukuna-targeted stream keeps its own remainder, and each of its particles goes out through
     * SixEyesCEParticleDistanceService.sendSukunaTargetedParticle.
     */
    static void emit(ServerPlayer viewer, Entity target, ParticleProfile profile, long gameTime, boolean sukunaTargeted) {
        int baseSamples = resolveBaseParticleSampleCount(profile.levelStrength(), profile.amount());
        ParticleAccumulatorKey key = new ParticleAccumulatorKey(viewer.m_20148_(), target.m_19879_(), profile.color(), sukunaTargeted);
        // Streams are keyed by viewer UUID, target id, colour and the Sukuna flag, so each
        // combination keeps its own remainder; an unseen key starts at zero.
        ParticleAccumulatorState state = ACCUMULATORS.getOrDefault(key, new ParticleAccumulatorState(0.0D, gameTime));
        AccumulatorTickResult tickResult = accumulateVisibleParticleSamples(
                state.pendingSamples(),
                baseSamples,
                AMBIENT_VISIBILITY_AMOUNT_SCALE
        );
        // The write also refreshes the last-seen time, which keeps active streams out of cleanup
        // even when no particle is shown.
        ACCUMULATORS.put(key, new ParticleAccumulatorState(tickResult.pendingSamples(), gameTime));

        for (int index = 0; index < tickResult.visibleSamples(); index++) {
            // Each particle draws fresh Math.random() offsets: m_20205_() times a value in [-0.5,
            // 0.5) horizontally and m_20206_() times [0, 1) vertically.
            double x = target.m_20185_() + target.m_20205_() * (Math.random() - 0.5D);
            double y = target.m_20186_() + target.m_20206_() * Math.random();
            double z = target.m_20189_() + target.m_20205_() * (Math.random() - 0.5D);
            // Speed is random in [0, strength / 64 * amount); strength 40 and amount 1.5 give up
            // to about 0.94.
            double speed = profile.levelStrength() / 64.0D * profile.amount() * Math.random();
            ParticleOptions particle = profile.color().ceParticle();
            if (sukunaTargeted) {
                SixEyesCEParticleDistanceService.sendSukunaTargetedParticle(viewer, particle, x, y, z, speed);
            } else {
                viewer.m_284548_().m_8624_(viewer, particle, false, x, y, z, 1, 0.1D, 0.1D, 0.1D, speed);
            }
        }
    }

    static void cleanupStaleAccumulators(long gameTime) {
        // Removal needs a gap strictly above 40 ticks, so an entry last seen exactly 40 ticks
        // earlier stays.
        ACCUMULATORS.entrySet().removeIf(entry -> gameTime - entry.getValue().lastSeenGameTime() > ACCUMULATOR_STALE_TICKS);
    }

    record ParticleProfile(double levelStrength, double amount, CEColorName color) {
    }

    record AccumulatorTickResult(int visibleSamples, double pendingSamples) {
    }

    private record ParticleAccumulatorKey(UUID viewerId, int targetEntityId, CEColorName color, boolean sukunaTargeted) {
    }

    private record ParticleAccumulatorState(double pendingSamples, long lastSeenGameTime) {
    }
}
