package com.miravio.jja.world.jjc.content;

import java.util.Locale;

/**
 * JJA registry keys for JJC particle content.
 */
public enum JjcParticle {
    PARTICLE_BLACK_FLASH_1,
    PARTICLE_BLOOD_RED,
    PARTICLE_BLUE,
    PARTICLE_CURSE_POWER_BLUE,
    PARTICLE_CURSE_POWER_GREEN,
    PARTICLE_CURSE_POWER_ORANGE,
    PARTICLE_CURSE_POWER_PURPLE,
    PARTICLE_CURSE_POWER_RED,
    PARTICLE_CURSE_POWER_WHITE,
    PARTICLE_FLOWER,
    PARTICLE_RED,
    PARTICLE_SHOCK_HIT,
    PARTICLE_WATER;

    /** Path below the JJC namespace. */
    public String registryPath() {
        // The path keeps the PARTICLE_ prefix, so PARTICLE_BLUE resolves to particle_blue.
        return name().toLowerCase(Locale.ROOT);
    }
}
