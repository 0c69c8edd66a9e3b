/*
 * Holds one player's progression values: four use counters keyed by ProgressionCounter, a
 * physical-ability total and two flags. The setters and readFrom clamp negative numbers to zero,
 * so counts and the total never go below zero through these methods. ProgressionStateRepository
 * plugs the constructor, writeTo, readFrom, reset and copyFrom into a player-state component.
 * Because of that, the NBT keys written here must match the ones read back.
 */
package com.miravio.jja.jujutsu.progression.state;

import net.minecraft.nbt.CompoundTag;

final class ProgressionPlayerState {
    private int blackFlashRanged;
    private int domainExpansionUsed;
    private int simpleDomainUsed;
    private int fallingBlossomEmotionUsed;
    private double physicalAbilityUsed;
    private boolean pendingBarrierlessDomainMastery;
    private boolean observedDoubleJumpUnlock;

    /**
     * This switch expression must cover every ProgressionCounter constant, so adding a constant
     * without a case here stops compilation.
     */
    int counter(ProgressionCounter counter) {
        return switch (counter) {
            case BLACK_FLASH_RANGED -> this.blackFlashRanged;
            case DOMAIN_EXPANSION_USED -> this.domainExpansionUsed;
            case SIMPLE_DOMAIN_USED -> this.simpleDomainUsed;
            case FALLING_BLOSSOM_EMOTION_USED -> this.fallingBlossomEmotionUsed;
        };
    }

    /**
     * A new ProgressionCounter constant needs a case here as well as in counter. This switch
     * statement compiles without one and then stores nothing for that constant.
     */
    void setCounter(ProgressionCounter counter, int value) {
        // Negative values are stored as zero; for example, a value of -3 stores 0.
        int normalized = Math.max(0, value);
        switch (counter) {
            case BLACK_FLASH_RANGED -> this.blackFlashRanged = normalized;
            case DOMAIN_EXPANSION_USED -> this.domainExpansionUsed = normalized;
            case SIMPLE_DOMAIN_USED -> this.simpleDomainUsed = normalized;
            case FALLING_BLOSSOM_EMOTION_USED -> this.fallingBlossomEmotionUsed = normalized;
        }
    }

    double physicalAbilityUsed() {
        return physicalAbilityUsed;
    }

    void setPhysicalAbilityUsed(double value) {
        physicalAbilityUsed = Math.max(0.0, value);
    }

    boolean pendingBarrierlessDomainMastery() {
        return pendingBarrierlessDomainMastery;
    }

    void setPendingBarrierlessDomainMastery(boolean value) {
        pendingBarrierlessDomainMastery = value;
    }

    boolean observedDoubleJumpUnlock() {
        return observedDoubleJumpUnlock;
    }

    void setObservedDoubleJumpUnlock(boolean value) {
        observedDoubleJumpUnlock = value;
    }

    /**
     * Copies every field, including both flags, so the target ends holding exactly the values of
     * other.
     */
    void copyFrom(ProgressionPlayerState other) {
        blackFlashRanged = other.blackFlashRanged;
        domainExpansionUsed = other.domainExpansionUsed;
        simpleDomainUsed = other.simpleDomainUsed;
        fallingBlossomEmotionUsed = other.fallingBlossomEmotionUsed;
        physicalAbilityUsed = other.physicalAbilityUsed;
        pendingBarrierlessDomainMastery = other.pendingBarrierlessDomainMastery;
        observedDoubleJumpUnlock = other.observedDoubleJumpUnlock;
    }

    void writeTo(CompoundTag nbt) {
        nbt.m_128405_("black_flash_ranged", blackFlashRanged);
        nbt.m_128405_("domain_expansion_used", domainExpansionUsed);
        nbt.m_128405_("simple_domain_used", simpleDomainUsed);
        nbt.m_128405_("falling_blossom_emotion_used", fallingBlossomEmotionUsed);
        nbt.m_128347_("physical_ability_used", physicalAbilityUsed);
        nbt.m_128379_("pending_barrierless_domain_mastery", pendingBarrierlessDomainMastery);
        nbt.m_128379_("observed_double_jump_unlock", observedDoubleJumpUnlock);
    }

    /**
     * Negative numbers found in saved data are clamped to zero, the same as the setters do. The
     * two flags are read as saved.
     */
    void readFrom(CompoundTag nbt) {
        blackFlashRanged = Math.max(0, nbt.m_128451_("black_flash_ranged"));
        domainExpansionUsed = Math.max(0, nbt.m_128451_("domain_expansion_used"));
        simpleDomainUsed = Math.max(0, nbt.m_128451_("simple_domain_used"));
        fallingBlossomEmotionUsed = Math.max(0, nbt.m_128451_("falling_blossom_emotion_used"));
        physicalAbilityUsed = Math.max(0.0, nbt.m_128459_("physical_ability_used"));
        pendingBarrierlessDomainMastery = nbt.m_128471_("pending_barrierless_domain_mastery");
        observedDoubleJumpUnlock = nbt.m_128471_("observed_double_jump_unlock");
    }

    /**
     * Puts every field back to the value a newly constructed instance starts with.
     */
    void reset() {
        blackFlashRanged = 0;
        domainExpansionUsed = 0;
        simpleDomainUsed = 0;
        fallingBlossomEmotionUsed = 0;
        physicalAbilityUsed = 0.0;
        pendingBarrierlessDomainMastery = false;
        observedDoubleJumpUnlock = false;
    }
}
