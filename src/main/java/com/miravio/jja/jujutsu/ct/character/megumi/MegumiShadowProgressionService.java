/*
 * Grants two skill advancements to server players whose first or second technique value is 6. The
 * shadow skill comes once they hold the grade 2 advancement, and incomplete manifestation once
 * they hold the special grade advancement. tick is the entry point that runs both checks. Each
 * check is split into an overload that reads the player and a pure boolean overload that holds the
 * rule, and the unlock queries read the same advancement ids back.
 */
package com.miravio.jja.jujutsu.ct.character.megumi;

import com.miravio.jja.jujutsu.progression.PlayerAdvancementService;
import com.miravio.jja.jujutsu.progression.grade.SorcererGradeTier;
import com.miravio.jja.player.jjc.JjcPlayerState;
import com.miravio.jja.player.jjc.JjcPlayerStates;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public final class MegumiShadowProgressionService {
    public static final ResourceLocation SHADOW_ADVANCEMENT_ID = ResourceLocation.fromNamespaceAndPath("jja", "skill_shadow");
    public static final ResourceLocation INCOMPLETE_MANIFESTATION_ADVANCEMENT_ID = ResourceLocation.fromNamespaceAndPath("jja", "skill_incomplete_manifestation");
    private static final double MEGUMI_TECHNIQUE_ID = 6.0D;

    private MegumiShadowProgressionService() {}

    /**
     * Null and non-player entities are ignored; for players both checks run on every call, and
     * each award is attempted whenever its condition holds.
     */
    public static void tick(@Nullable Entity entity) {
        if (!(entity instanceof ServerPlayer player)) {
            return;
        }
        JjcPlayerState playerVariables = JjcPlayerStates.find(player);
        if (shouldAwardShadowUnlock(player, playerVariables)) {
            PlayerAdvancementService.award(player, SHADOW_ADVANCEMENT_ID);
        }
        if (shouldAwardIncompleteManifestation(player, playerVariables)) {
            PlayerAdvancementService.award(player, INCOMPLETE_MANIFESTATION_ADVANCEMENT_ID);
        }
    }

    public static boolean hasShadowUnlock(@Nullable Entity entity) {
        return entity instanceof ServerPlayer player && PlayerAdvancementService.has(player, SHADOW_ADVANCEMENT_ID);
    }

    public static boolean hasIncompleteManifestationUnlock(@Nullable Entity entity) {
        return entity instanceof ServerPlayer player && PlayerAdvancementService.has(player,
                INCOMPLETE_MANIFESTATION_ADVANCEMENT_ID);
    }

    static boolean shouldAwardIncompleteManifestation(@Nullable ServerPlayer player,
            @Nullable JjcPlayerState playerVariables) {
        // A null player turns both arguments false without reading state or advancements, so
        // nothing is awarded.
        return shouldAwardIncompleteManifestation(player != null && isMegumiTechnique(playerVariables),
                player != null && PlayerAdvancementService.has(player, SorcererGradeTier.SPECIAL.advancementId()));
    }

    static boolean shouldAwardIncompleteManifestation(boolean megumiTechnique, boolean hasSpecialGrade) {
        return megumiTechnique && hasSpecialGrade;
    }

    static boolean shouldAwardShadowUnlock(@Nullable ServerPlayer player, @Nullable JjcPlayerState playerVariables) {
        return shouldAwardShadowUnlock(player != null && isMegumiTechnique(playerVariables),
                player != null && PlayerAdvancementService.has(player, SorcererGradeTier.GRADE_2.advancementId()));
    }

    /**
     * Both conditions must hold; a grade 2 player with another technique, or a technique-6 player
     * below grade 2, gets nothing.
     */
    static boolean shouldAwardShadowUnlock(boolean megumiTechnique, boolean hasGradeTwo) {
        return megumiTechnique && hasGradeTwo;
    }

    private static boolean isMegumiTechnique(@Nullable JjcPlayerState playerVariables) {
        // A null state never matches. Technique values are doubles and are rounded before
        // comparison, so 5.6 rounds to 6 and matches while 6.5 rounds to 7 and does not.
        return playerVariables != null
                && ((int) Math.round(playerVariables.PlayerCurseTechnique) == (int) MEGUMI_TECHNIQUE_ID
                || (int) Math.round(playerVariables.PlayerCurseTechnique2) == (int) MEGUMI_TECHNIQUE_ID);
    }
}
