/*
 * Names the four int counters that ProgressionPlayerState stores and saves for each player.
 */
package com.miravio.jja.jujutsu.progression.state;

public enum ProgressionCounter {
    BLACK_FLASH_RANGED,
    DOMAIN_EXPANSION_USED,
    SIMPLE_DOMAIN_USED,
    FALLING_BLOSSOM_EMOTION_USED
}
