/*
 * Recognises the jujutsucraft curse-power particle types by their registry id, given either
 * particle options or the id itself.
 */
package com.miravio.jja.feature.jja.resource.ce;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public final class CursePowerParticleIdRules {
    private static final String JUJUTSUCRAFT_MODID = "jujutsucraft";

    private CursePowerParticleIdRules() {
    }

    public static boolean isCursePowerParticle(ParticleOptions options) {
        if (options == null) {
            return false;
        }

        // Null options return false; otherwise the particle's type is resolved to its registry key
        // before the id check.
        return isCursePowerParticleId(ForgeRegistries.PARTICLE_TYPES.getKey(options.m_6012_()));
    }

    public static boolean isCursePowerParticleId(@Nullable ResourceLocation particleId) {
        // A null id or any namespace other than jujutsucraft is rejected before the path is
        // examined.
        if (particleId == null || !JUJUTSUCRAFT_MODID.equals(particleId.m_135827_())) {
            return false;
        }

        // The path must exactly match one of the five colour variants; any other path returns
        // false.
        return switch (particleId.m_135815_()) {
            case "particle_curse_power_red",
                "particle_curse_power_orange",
                "particle_curse_power_blue",
                "particle_curse_power_green",
                "particle_curse_power_purple" -> true;
            default -> false;
        };
    }
}
