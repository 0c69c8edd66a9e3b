/*
 * Tracks which client particles count as curse power and swaps their render type for a wrapper
 * that can draw them through blocks. Particle creation goes through markCreatedParticle, which
 * records the particle's base render type. If a pending marker from markSukunaTargetedParticle has
 * the same id and position, the particle is also tagged as targeted. resolveRenderType later maps
 * a recorded particle to a cached DepthBypassRenderType: targeted ones always bypass depth, others
 * only while SixEyesClientVisionService reports Six Eyes. Markers live in one shared list, bounded
 * in count and age, and must arrive before the particle is created to be matched.
 */
package com.miravio.jja.feature.jja.traits.sixeyes.client.particle;

import com.miravio.jja.feature.jja.resource.ce.CursePowerParticleIdRules;
import com.miravio.jja.feature.jja.traits.sixeyes.client.SixEyesClientVisionService;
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
import net.minecraftforge.registries.ForgeRegistries;

public final class SixEyesCursePowerParticleRenderService {
    /**
     * A marker stamped at 5000 expires at 6000 and is purged by any cleanup at 6000 or later,
     * because expiry uses <=.
     */
    private static final long SUKUNA_TARGETED_MARKER_TTL_MILLIS = 1_000L;
    /**
     * Cap on pending markers, kept by evicting from the front of the list before each insert.
     */
    private static final int SUKUNA_TARGETED_MARKER_LIMIT = 128;
    /**
     * Per-axis match tolerance: 10.00005 matches 10.0 because the gap of 5.0E-5 is within it.
     */
    private static final double POSITION_EPSILON = 1.0E-4;

    /**
     * Weak keys let entries vanish once a particle is garbage collected, so dead particles need no
     * explicit removal; an entry here is what marks a particle as recorded curse power.
     */
    private static final Map<Particle, ParticleRenderType> BASE_RENDER_TYPES = Collections.synchronizedMap(new WeakHashMap<>());
    /**
     * Only true is ever stored, so a missing entry means not targeted.
     */
    private static final Map<Particle, Boolean> SUKUNA_TARGETED_PARTICLES = Collections.synchronizedMap(new WeakHashMap<>());
    private static final List<SukunaTargetedParticleMarker> SUKUNA_TARGETED_MARKERS = Collections.synchronizedList(new ArrayList<>());
    /**
     * Wrappers are cached by identity, one per base type in each flavour, so a targeted wrapper
     * and a vision-gated wrapper for the same base type never collide.
     */
    private static final Map<ParticleRenderType, ParticleRenderType> SIX_EYES_DEPTH_BYPASS_TYPES =
            Collections.synchronizedMap(new IdentityHashMap<>());
    private static final Map<ParticleRenderType, ParticleRenderType> SUKUNA_DEPTH_BYPASS_TYPES =
            Collections.synchronizedMap(new IdentityHashMap<>());

    private SixEyesCursePowerParticleRenderService() {
    }

    public static boolean isCursePowerParticle(ParticleOptions options) {
        return CursePowerParticleIdRules.isCursePowerParticle(options);
    }

    public static boolean isCursePowerParticleId(@Nullable ResourceLocation particleId) {
        return CursePowerParticleIdRules.isCursePowerParticleId(particleId);
    }

    public static void markSukunaTargetedParticle(
            ResourceLocation particleId,
            double x,
            double y,
            double z) {
        if (!isCursePowerParticleId(particleId)) {
            return;
        }

        long now = Util.m_137550_();
        // The lock is held across cleanup, eviction and insert so they see one consistent list;
        // the synchronized wrapper alone guards only single calls.
        synchronized (SUKUNA_TARGETED_MARKERS) {
            cleanupExpiredSukunaMarkers(now);
            // Drop the oldest markers once the limit is reached
            while (SUKUNA_TARGETED_MARKERS.size() >= SUKUNA_TARGETED_MARKER_LIMIT) {
                // Index 0 is the oldest because inserts append: with 128 entries left after
                // cleanup, one is removed, leaving 127, and the add brings it back to 128.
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

    public static void markCreatedParticle(ParticleOptions options, @Nullable Particle particle, double x, double y, double z) {
        if (particle == null || !isCursePowerParticle(options)) {
            return;
        }

        // The type read here at creation becomes the base for all later wrapping;
        // resolveRenderType never asks the particle again.
        BASE_RENDER_TYPES.put(particle, particle.m_7556_());
        // A matched marker is removed as it is consumed, so one marker tags at most one particle.
        if (consumeSukunaTargetedMarker(options, x, y, z)) {
            SUKUNA_TARGETED_PARTICLES.put(particle, true);
        }
    }

    /**
     * Particles never recorded get original back untouched; Boolean.TRUE.equals treats a missing
     * targeted entry as false.
     */
    public static ParticleRenderType resolveRenderType(Particle particle, ParticleRenderType original) {
        ParticleRenderType baseRenderType = BASE_RENDER_TYPES.get(particle);
        if (baseRenderType == null) {
            return original;
        }
        return wrap(baseRenderType, Boolean.TRUE.equals(SUKUNA_TARGETED_PARTICLES.get(particle)));
    }

    static ParticleRenderType wrap(ParticleRenderType baseRenderType) {
        return wrap(baseRenderType, false);
    }

    /**
     * computeIfAbsent under the cache lock returns the same wrapper instance for a given base type
     * on every call.
     */
    static ParticleRenderType wrap(ParticleRenderType baseRenderType, boolean forceBypass) {
        // This one base type passes through unwrapped in both flavours.
        if (baseRenderType == ParticleRenderType.f_107434_) {
            return baseRenderType;
        }

        Map<ParticleRenderType, ParticleRenderType> cache =
                forceBypass ? SUKUNA_DEPTH_BYPASS_TYPES : SIX_EYES_DEPTH_BYPASS_TYPES;
        synchronized (cache) {
            return cache.computeIfAbsent(
                    baseRenderType,
                    key -> new DepthBypassRenderType(key, forceBypass)
            );
        }
    }

    /**
     * Resolves the registry id of the options' type, then walks the markers oldest first, removing
     * and reporting the first within tolerance. The explicit lock is needed because iterating a
     * synchronized list is not atomic.
     */
    private static boolean consumeSukunaTargetedMarker(ParticleOptions options, double x, double y, double z) {
        ResourceLocation particleId = ForgeRegistries.PARTICLE_TYPES.getKey(options.m_6012_());
        if (!isCursePowerParticleId(particleId)) {
            return false;
        }

        long now = Util.m_137550_();
        synchronized (SUKUNA_TARGETED_MARKERS) {
            cleanupExpiredSukunaMarkers(now);
            Iterator<SukunaTargetedParticleMarker> iterator = SUKUNA_TARGETED_MARKERS.iterator();
            while (iterator.hasNext()) {
                SukunaTargetedParticleMarker marker = iterator.next();
                if (marker.matches(particleId, x, y, z)) {
                    iterator.remove();
                    return true;
                }
            }
        }
        return false;
    }

    private static void cleanupExpiredSukunaMarkers(long now) {
        SUKUNA_TARGETED_MARKERS.removeIf(marker -> marker.expiresAtMillis() <= now);
    }

    private record SukunaTargetedParticleMarker(
            ResourceLocation particleId,
            double x,
            double y,
            double z,
            long expiresAtMillis
    ) {
        /**
         * Uses id equality plus a box of half-width POSITION_EPSILON on each axis, not a distance
         * check.
         */
        boolean matches(ResourceLocation candidateId, double candidateX, double candidateY, double candidateZ) {
            return particleId.equals(candidateId)
                    && Math.abs(x - candidateX) <= POSITION_EPSILON
                    && Math.abs(y - candidateY) <= POSITION_EPSILON
                    && Math.abs(z - candidateZ) <= POSITION_EPSILON;
        }
    }

    // Wraps a particle render type and disables depth testing for the batch so particles show through blocks
    private static final class DepthBypassRenderType implements ParticleRenderType {
        private final ParticleRenderType baseRenderType;
        private final boolean forceBypass;
        /**
         * Set by the setup hook and read and cleared by the draw hook, so the pair must run in
         * that order for each batch; one instance is shared by all particles mapped to it.
         */
        private boolean bypassDepthThisBatch;

        private DepthBypassRenderType(ParticleRenderType baseRenderType, boolean forceBypass) {
            this.baseRenderType = baseRenderType;
            this.forceBypass = forceBypass;
        }

        @Override
        public void m_6505_(BufferBuilder builder, TextureManager textureManager) {
            this.baseRenderType.m_6505_(builder, textureManager);
            // Targeted wrappers bypass regardless of vision; others check Six Eyes again each
            // batch, so a change in vision applies from the next batch.
            this.bypassDepthThisBatch = this.forceBypass || SixEyesClientVisionService.hasSixEyes(true);
            if (this.bypassDepthThisBatch) {
                RenderSystem.disableDepthTest();
                RenderSystem.depthMask(false);
            }
        }

        @Override
        public void m_6294_(Tesselator tesselator) {
            // Reapplied just before the base draw so depth is off at draw time even if state
            // changed after setup.
            if (this.bypassDepthThisBatch) {
                RenderSystem.disableDepthTest();
                RenderSystem.depthMask(false);
            }
            try {
                this.baseRenderType.m_6294_(tesselator);
            } finally {
                // Runs even if the base draw throws, setting depth test and writes back to enabled
                // rather than to any earlier value, and clearing the flag.
                if (this.bypassDepthThisBatch) {
                    RenderSystem.enableDepthTest();
                    RenderSystem.depthMask(true);
                }
                this.bypassDepthThisBatch = false;
            }
        }

        @Override
        public String toString() {
            return (this.forceBypass
                    ? "jja_sukuna_targeted_curse_power_depth_bypass["
                    : "jja_curse_power_depth_bypass[") + this.baseRenderType + "]";
        }
    }
}
