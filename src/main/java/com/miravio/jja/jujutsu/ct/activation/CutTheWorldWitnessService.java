/*
 * Rewards players who witness Cut the World. witness gathers the server players that
 * NearbyPlayerWitnessService finds around the source, leaves out the source itself, and passes
 * each one to awardIfEligible. awardIfEligible checks the technique, the grade and whether the
 * advancement is already held, and only then awards it.
 */
package com.miravio.jja.jujutsu.ct.activation;

import com.miravio.jja.jujutsu.progression.PlayerAdvancementService;
import com.miravio.jja.jujutsu.progression.WitnessMasteryEligibility;
import com.miravio.jja.jujutsu.progression.witness.NearbyPlayerWitnessService;
import com.miravio.jja.player.jjc.JjcPlayerStates;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/**
 * A sorcerer with the Shrine technique who sees Cut the World nearby learns it, if special grade
 * or a prodigy. The caster itself is not a witness.
 */
public final class CutTheWorldWitnessService {
    static final ResourceLocation CUT_THE_WORLD_ADVANCEMENT_ID =
            ResourceLocation.fromNamespaceAndPath("jujutsucraft", "skill_dismantle_cut_the_world");
    private static final int SHRINE_CURSE_TECHNIQUE_ID = 1;

    private CutTheWorldWitnessService() {
    }

    public static void witness(@Nullable Entity source) {
        // With a null source no player search is made.
        if (source == null) {
            return;
        }
        NearbyPlayerWitnessService.forEachNearbyServerPlayer(source, player -> {
            if (player != source) {
                awardIfEligible(player);
            }
        });
    }

    static boolean awardIfEligible(ServerPlayer player) {
        // The conditions short-circuit from left to right, so award runs only after every earlier
        // check has passed. The method returns award's own result, and false as soon as any check
        // fails.
        return JjcPlayerStates.hasTechnique(player, SHRINE_CURSE_TECHNIQUE_ID)
                && WitnessMasteryEligibility.hasSpecialGradeOrProdigy(player)
                && !PlayerAdvancementService.has(player, CUT_THE_WORLD_ADVANCEMENT_ID)
                && PlayerAdvancementService.award(player, CUT_THE_WORLD_ADVANCEMENT_ID);
    }
}
