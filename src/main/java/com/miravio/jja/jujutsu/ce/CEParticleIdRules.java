/*
 * Decides whether a particle counts as a CE particle by resolving its id through
 * GameContentRegistry.id and matching that id against a fixed set of five names under the
 * jujutsucraft mod id.
 */
package com.miravio.jja.jujutsu.ce;

import com.miravio.jja.world.content.GameContentRegistry;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceLocation;

/** Classifies the jujutsucraft curse power particles as CE particles. */
public final class CEParticleIdRules {
    private static final String JUJUTSUCRAFT_MODID = "jujutsucraft";

    private CEParticleIdRules() {}

    /**
     * A null particle returns false without touching the registry; otherwise the result rests
     * wholly on the id check below.
     */
    public static boolean isCEParticle(ParticleOptions particleOptions) {
        return particleOptions != null && isCEParticleId(GameContentRegistry.id(particleOptions.m_6012_()));
    }

    public static boolean isCEParticleId(@Nullable ResourceLocation particleId) {
        // A null id is false, and the id must match the mod id exactly as well as one of the five
        // names, so any other name falls to the default false.
        return particleId != null
                && JUJUTSUCRAFT_MODID.equals(particleId.m_135827_())
                && switch (particleId.m_135815_()) {
                    case "particle_curse_power_red",
                            "particle_curse_power_orange",
                            "particle_curse_power_blue",
                            "particle_curse_power_green",
                            "particle_curse_power_purple" -> true;
                    default -> false;
                };
    }
}
