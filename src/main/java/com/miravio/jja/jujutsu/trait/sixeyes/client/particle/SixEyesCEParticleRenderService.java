/*
 * Tracks client particles that pass the CEParticleIdRules check so they can be drawn through
 * render types that skip depth testing. markSukunaTargetedParticle queues a short-lived record of
 * an id and a position. When a matching particle is created, markCreatedParticle stores its base
 * render type and consumes that record, which flags the particle as targeted. resolveRenderType
 * later replaces the particle's type with a cached wrapper, except for f_107434_, which is never
 * wrapped. Wrappers for targeted particles always bypass depth; other wrappers bypass it only
 * while SixEyesClientVisionService.hasSixEyes(true) holds. The weak maps drop a particle's entries
 * once the particle is otherwise unreachable.
 */
package com.miravio.jja.jujutsu.trait.sixeyes.client.particle;

import com.miravio.jja.jujutsu.ce.CEParticleIdRules;
import com.miravio.jja.jujutsu.trait.sixeyes.client.SixEyesClientVisionService;
import com.miravio.jja.world.content.GameContentRegistry;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.Tesselator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.minecraft.Util;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceLocation;

public final class SixEyesCEParticleRenderService {
    /**
     * A marker must be matched by a particle created within this window, or the next mark or
     * consume call purges it.
     */
    private static final long SUKUNA_TARGETED_MARKER_TTL_MILLIS = 1000L;
    /**
     * Upper bound on queued markers; when the list is full, entries are evicted from the front,
     * oldest first.
     */
    private static final int SUKUNA_TARGETED_MARKER_LIMIT = 128;
    /**
     * Per-axis match tolerance: a spawn at x=10.00005 matches a marker at x=10.0, but one at
     * x=10.0002 does not.
     */
    private static final double POSITION_EPSILON = 1.0E-4D;
    /**
     * Presence of a particle in this map is what makes resolveRenderType wrap it.
     */
    private static final Map<Particle, ParticleRenderType> BASE_RENDER_TYPES =
            Collections.synchronizedMap(new WeakHashMap<>());
    private static final Map<Particle, Boolean> SUKUNA_TARGETED_PARTICLES =
            Collections.synchronizedMap(new WeakHashMap<>());
    private static final List<SukunaTargetedParticleMarker> SUKUNA_TARGETED_MARKERS =
            Collections.synchronizedList(new ArrayList<>());
    /**
     * Identity-keyed, so each base type gets exactly one wrapper per mode; the two modes use
     * separate caches.
     */
    private static final Map<ParticleRenderType, ParticleRenderType> SIX_EYES_DEPTH_BYPASS_TYPES =
            Collections.synchronizedMap(new IdentityHashMap<>());
    private static final Map<ParticleRenderType, ParticleRenderType> SUKUNA_DEPTH_BYPASS_TYPES =
            Collections.synchronizedMap(new IdentityHashMap<>());

    private SixEyesCEParticleRenderService() {}

    public static boolean isCEParticle(ParticleOptions options) {
        return CEParticleIdRules.isCEParticle(options);
    }

    public static boolean isCEParticleId(@Nullable ResourceLocation particleId) {
        return CEParticleIdRules.isCEParticleId(particleId);
    }

    public static void markSukunaTargetedParticle(ResourceLocation particleId, double x, double y, double z) {
        if (!isCEParticleId(particleId)) {
            return;
        }

        long now = Util.m_137550_();
        synchronized (SUKUNA_TARGETED_MARKERS) {
            cleanupExpiredSukunaMarkers(now);
            // After the expired markers are cleared, removes the oldest markers until a slot is
            // free, so at most 128 remain once the new one is added.
            while (SUKUNA_TARGETED_MARKERS.size() >= SUKUNA_TARGETED_MARKER_LIMIT) {
                SUKUNA_TARGETED_MARKERS.remove(0);
            }

            SUKUNA_TARGETED_MARKERS.add(new SukunaTargetedParticleMarker(
                    particleId,
                    x,
                    y,
                    z,
                    now + SUKUNA_TARGETED_MARKER_TTL_MILLIS
            ));
        }
    }

    public static void markCreatedParticle(ParticleOptions options, Particle particle, double x, double y,
            double z) {
        // Skipped particles are never tracked, so resolveRenderType returns the caller's original
        // type for them.
        if (particle == null || !isCEParticle(options)) {
            return;
        }

        // Captures the type at creation so that later wrapping starts from the particle's own
        // type.
        BASE_RENDER_TYPES.put(particle, particle.m_7556_());
        // A matched marker is removed as it is consumed, so one marker flags at most one particle.
        if (consumeSukunaTargetedMarker(options, x, y, z)) {
            SUKUNA_TARGETED_PARTICLES.put(particle, true);
        }
    }

    public static ParticleRenderType resolveRenderType(Particle particle, ParticleRenderType original) {
        ParticleRenderType baseRenderType = BASE_RENDER_TYPES.get(particle);
        // Tracked particles get the wrapper for their stored base type, and the forced one if they
        // were flagged as targeted.
        return baseRenderType == null
                ? original
                : wrap(baseRenderType, Boolean.TRUE.equals(SUKUNA_TARGETED_PARTICLES.get(particle)));
    }

    static ParticleRenderType wrap(ParticleRenderType baseRenderType) {
        return wrap(baseRenderType, false);
    }

    static ParticleRenderType wrap(ParticleRenderType baseRenderType, boolean forceBypass) {
        if (baseRenderType == ParticleRenderType.f_107434_) {
            return baseRenderType;
        }

        Map<ParticleRenderType, ParticleRenderType> cache = forceBypass
                ? SUKUNA_DEPTH_BYPASS_TYPES
                : SIX_EYES_DEPTH_BYPASS_TYPES;
        synchronized (cache) {
            // computeIfAbsent keeps one shared wrapper per base type, and that wrapper's per-draw
            // flag is shared by every particle of that type.
            return cache.computeIfAbsent(baseRenderType, key -> new DepthBypassRenderType(key, forceBypass));
        }
    }

    // Removes the first unexpired marker matching the particle's id and spawn position.
    private static boolean consumeSukunaTargetedMarker(ParticleOptions options, double x, double y, double z) {
        // The id comes from the options' type via GameContentRegistry and must equal the id passed
        // when the marker was made.
        ResourceLocation particleId = GameContentRegistry.id(options.m_6012_());
        if (!isCEParticleId(particleId)) {
            return false;
        }

        long now = Util.m_137550_();
        synchronized (SUKUNA_TARGETED_MARKERS) {
            // The purge runs first, so only unexpired markers can match; the scan goes oldest
            // first, so the earliest matching marker is consumed.
            cleanupExpiredSukunaMarkers(now);
            Iterator<SukunaTargetedParticleMarker> iterator = SUKUNA_TARGETED_MARKERS.iterator();
            while (iterator.hasNext()) {
                SukunaTargetedParticleMarker marker = iterator.next();
                if (!marker.matches(particleId, x, y, z)) {
                    continue;
                }

                iterator.remove();
                return true;
            }
        }
        return false;
    }

    private static void cleanupExpiredSukunaMarkers(long now) {
        // A marker expires when now reaches its deadline: one added at time 5000 is removed by a
        // cleanup at 6000. Both callers run this while holding the list lock.
        SUKUNA_TARGETED_MARKERS.removeIf(marker -> marker.expiresAtMillis() <= now);
    }

    // Wraps a render type so its batch is drawn without depth testing when bypass applies.
    private static final class DepthBypassRenderType implements ParticleRenderType {
        private final ParticleRenderType baseRenderType;
        private final boolean forceBypass;
        /**
         * Set in m_6505_ and read, then reset, in m_6294_, so each m_6505_ call must be followed
         * by m_6294_ on the same instance.
         */
        private boolean bypassDepthThisBatch;

        private DepthBypassRenderType(ParticleRenderType baseRenderType, boolean forceBypass) {
            this.baseRenderType = baseRenderType;
            this.forceBypass = forceBypass;
        }

        @Override
        public void m_6505_(BufferBuilder builder, TextureManager textureManager) {
            this.baseRenderType.m_6505_(builder, textureManager);
            // Decided after the base setup so that the base setup cannot undo the depth change;
            // forced wrappers bypass regardless of the vision check.
            this.bypassDepthThisBatch = this.forceBypass || SixEyesClientVisionService.hasSixEyes(true);
            if (this.bypassDepthThisBatch) {
                RenderSystem.disableDepthTest();
                RenderSystem.depthMask(false);
            }
        }

        @Override
        public void m_6294_(Tesselator tesselator) {
            // Reapplied just before the base draw so that the draw sees the bypass state.
            if (this.bypassDepthThisBatch) {
                RenderSystem.disableDepthTest();
                RenderSystem.depthMask(false);
            }
            try {
                this.baseRenderType.m_6294_(tesselator);
            } finally {
                // Runs even if the base draw throws, so later rendering does not inherit disabled
                // depth testing or writes.
                if (this.bypassDepthThisBatch) {
                    RenderSystem.enableDepthTest();
                    RenderSystem.depthMask(true);
                }
                this.bypassDepthThisBatch = false;
            }
        }

        @Override
        public String toString() {
            // The prefix differs by mode, so the two wrappers built for one base type print
            // differently.
            return (this.forceBypass ? "jja_sukuna_targeted_curse_power_depth_bypass[" : "jja_curse_power_depth_bypass[")
                    + this.baseRenderType + "]";
        }
    }

    private record SukunaTargetedParticleMarker(ResourceLocation particleId, double x, double y, double z,
            long expiresAtMillis) {
        boolean matches(ResourceLocation candidateId, double candidateX, double candidateY, double candidateZ) {
            // Requires exact id equality and every axis within the tolerance.
            return this.particleId.equals(candidateId)
                    && Math.abs(this.x - candidateX) <= POSITION_EPSILON
                    && Math.abs(this.y - candidateY) <= POSITION_EPSILON
                    && Math.abs(this.z - candidateZ) <= POSITION_EPSILON;
        }
    }
}
