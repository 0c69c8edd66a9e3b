package com.miravio.jja.jujutsu.barrier.de;

import com.miravio.jja.jujutsu.progression.PlayerAdvancementService;
import com.miravio.jja.jujutsu.progression.state.ProgressionCounter;
import com.miravio.jja.jujutsu.progression.state.ProgressionStateRepository;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/**
 * The domain expansion steps after basic mastery: sure-hit sure-kill, then selective sure hit.
 * Each step needs the one before it and a number of domain expansions cast.
 */
public final class DomainExpansionProgression {
    // Declared before MASTERY_ID: reading DomainMasteryItemHandler may initialize it, and its
    // award list reads these two.
    public static final ResourceLocation SUREHIT_SUREKILL_DOMAIN_ID =
            ResourceLocation.fromNamespaceAndPath("jja", "surehit_surekill_domain");
    public static final ResourceLocation SELECTIVE_SUREHIT_ID =
            ResourceLocation.fromNamespaceAndPath("jja", "selective_surehit");
    public static final ResourceLocation MASTERY_ID = DomainMasteryItemHandler.MASTERY_DOMAIN_EXPANSION_ID;

    static final int SUREHIT_SUREKILL_DOMAIN_USES = 10;
    static final int SELECTIVE_SUREHIT_DOMAIN_USES = 30;

    private DomainExpansionProgression() {
    }

    /**
     * Runs when a domain expansion starts, after the use has been counted.
     */
    public static void awardFromDomainUse(@Nullable Entity entity) {
        if (entity instanceof ServerPlayer player) {
            awardEligibleSteps(player);
        }
    }

    /**
     * Runs after technique usage progressed, so steps earned earlier are granted too.
     */
    public static void awardFromTechniqueUsage(@Nullable ServerPlayer player) {
        if (player != null) {
            awardEligibleSteps(player);
        }
    }

    static void awardEligibleSteps(ServerPlayer player) {
        if (!PlayerAdvancementService.has(player, MASTERY_ID)) {
            return;
        }
        int uses = ProgressionStateRepository.counter(player, ProgressionCounter.DOMAIN_EXPANSION_USED);
        if (uses >= SUREHIT_SUREKILL_DOMAIN_USES) {
            PlayerAdvancementService.award(player, SUREHIT_SUREKILL_DOMAIN_ID);
        }
        if (uses >= SELECTIVE_SUREHIT_DOMAIN_USES && PlayerAdvancementService.has(player, SUREHIT_SUREKILL_DOMAIN_ID)) {
            PlayerAdvancementService.award(player, SELECTIVE_SUREHIT_ID);
        }
    }
}
