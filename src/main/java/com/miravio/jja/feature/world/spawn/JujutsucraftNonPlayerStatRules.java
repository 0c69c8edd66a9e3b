/*
 * Maps a Strength amplifier to player-equivalent stats: max health comes from
 * JjaPlayerPhysicalApi, armor equals the physical level, and toughness scales with it.
 */
package com.miravio.jja.feature.world.spawn;

import com.miravio.jja.feature.player.physical.JjaPlayerPhysicalApi;

final class JujutsucraftNonPlayerStatRules {
    private static final double ARMOR_TOUGHNESS_PER_PHYSICAL_LEVEL = 0.15D;

    private JujutsucraftNonPlayerStatRules() {
    }

    static Stats resolveFromStrengthAmplifier(int strengthAmplifier) {
        // Example: amplifier 2 gives player level 3, physical level 2, armor 2 and toughness 0.3;
        // amplifier -1 clamps to level 1 with zero armor and toughness.
        double playerLevel = Math.max((double)strengthAmplifier, 0.0D) + 1.0D;
        double physicalLevel = Math.max(playerLevel - 1.0D, 0.0D);
        return new Stats(
                playerLevel,
                JjaPlayerPhysicalApi.resolvePlayerEquivalentMaxHealthFromStrengthAmplifier(strengthAmplifier),
                physicalLevel,
                physicalLevel * ARMOR_TOUGHNESS_PER_PHYSICAL_LEVEL);
    }

    record Stats(double playerLevel, double maxHealth, double armor, double armorToughness) {
    }
}
