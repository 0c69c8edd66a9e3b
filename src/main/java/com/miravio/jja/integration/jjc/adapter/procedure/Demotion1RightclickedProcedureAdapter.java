package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.body.BodyHealthMutation;
import com.miravio.jja.jujutsu.progression.grade.SorcererGradeAdvancementHelper;
import com.miravio.jja.jujutsu.progression.grade.SorcererGradeTier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/**
 * Adapter for the native "Demotion:1 Rightclicked" procedure.
 *
 * <p>The native procedure hardcodes Grade 1 / Fame Special advancement revokes
 * and a fixed fame clamp.  When the player holds an addon Special tier, this
 * adapter maps those native outputs to the resolved demotion target tier.</p>
 */
public final class Demotion1RightclickedProcedureAdapter {
    private static final ResourceLocation JJC_TARGET_GRADE_1 = ResourceLocation.fromNamespaceAndPath("jujutsucraft", "sorcerer_grade_1");
    private static final String REVOKE_FAME_SPECIAL = "advancement revoke @s from jujutsucraft:fame_special";
    private static final String REVOKE_GRADE_1 = "advancement revoke @s from jujutsucraft:sorcerer_grade_1";
    /**
     * Holds the demotion target for the procedure running on this thread. It stays null unless the
     * player holds an addon Special tier, and while it is null every remap returns its input
     * unchanged.
     */
    private static final ThreadLocal<SorcererGradeTier> ADDON_SPECIAL_DEMOTION_TARGET = new ThreadLocal<>();

    private Demotion1RightclickedProcedureAdapter() {
    }

    /**
     * Captures the resolved addon Special demotion target and opens the
     * body-health reset transaction for this demotion-procedure execution.
     */
    public static void beginNativeDemotion(Entity entity) {
        // Clears any target left on this thread by an earlier run first, so a demotion that sets
        // no target never inherits a stale tier.
        ADDON_SPECIAL_DEMOTION_TARGET.remove();
        resolveAddonSpecialDemotionTarget(entity);
        BodyHealthMutation.beginResetTransaction(entity);
    }

    /** Remaps native Fame Special and Grade 1 revoke commands for addon Specials. */
    public static String remapDemotionCommand(String command) {
        return remapDemotionCommand(command, ADDON_SPECIAL_DEMOTION_TARGET.get());
    }

    /** Remaps native Grade 1 advancement checks for addon Specials. */
    public static ResourceLocation remapDemotionAdvancement(ResourceLocation advanceMentionId) {
        return remapDemotionAdvancement(advanceMentionId, ADDON_SPECIAL_DEMOTION_TARGET.get());
    }

    /**
     * Preserves the native clamp and maps only addon Special demotion to the
     * clamp of the matching Special tier.
     */
    public static double remapSpecialDemotionFameClampConstant(double original) {
        return remapSpecialDemotionFameClampConstant(original, ADDON_SPECIAL_DEMOTION_TARGET.get());
    }

    /**
     * Rewrites only the two exact native revoke strings. Any other command, or a null tier, passes
     * through untouched.
     */
    static String remapDemotionCommand(String command, SorcererGradeTier targetTier) {
        if (targetTier == null) return command;
        if (REVOKE_FAME_SPECIAL.equals(command) || REVOKE_GRADE_1.equals(command)) {
            return "advancement revoke @s from " + targetTier.advancementId();
        }
        return command;
    }

    static ResourceLocation remapDemotionAdvancement(ResourceLocation advanceMentionId, SorcererGradeTier targetTier) {
        if (targetTier == null) return advanceMentionId;
        // Swaps only the native Grade 1 id for the target tier's advancement. Every other id
        // passes through.
        return JJC_TARGET_GRADE_1.equals(advanceMentionId) ? targetTier.advancementId() : advanceMentionId;
    }

    static double remapSpecialDemotionFameClampConstant(double original, SorcererGradeTier targetTier) {
        // Keeps the native clamp unless the target is itself a Special tier.
        if (targetTier == null || !targetTier.isSpecialTier()) return original;
        return SorcererGradeAdvancementHelper.demotionClampFor(targetTier, 1.0D);
    }

    /** Finishes the body-health reset transaction. */
    public static void finishBodyHealthReset(Entity entity) {
        BodyHealthMutation.finishResetTransaction(entity);
    }

    /** Clears the temporary demotion mapping. */
    public static void clearNativeDemotion() {
        // Call this after the procedure ends so that later commands on this thread are not
        // remapped.
        ADDON_SPECIAL_DEMOTION_TARGET.remove();
    }

    private static void resolveAddonSpecialDemotionTarget(Entity entity) {
        if (!(entity instanceof ServerPlayer player)) return;
        SorcererGradeTier currentTier = SorcererGradeAdvancementHelper.findHighestTier(player);
        // The native SPECIAL tier is left to the native procedure. Only addon tiers flagged as
        // Special get a target.
        if (currentTier == null || currentTier == SorcererGradeTier.SPECIAL || !currentTier.isSpecialTier()) return;
        SorcererGradeTier targetTier = SorcererGradeAdvancementHelper.resolveSpecialDemotionTarget(player);
        if (targetTier != null) ADDON_SPECIAL_DEMOTION_TARGET.set(targetTier);
    }
}
