package com.miravio.jja.jujutsu.progression.grade;

import com.miravio.jja.jujutsu.progression.PlayerAdvancementService;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/**
 * Reads and changes a player's sorcerer grade through the grade advancements.
 */
public final class SorcererGradeAdvancementHelper {
    /**
     * Level cap of a player holding no grade.
     */
    private static final double UNGRADED_LEVEL_CAP = 1.0D;

    private SorcererGradeAdvancementHelper() {
    }

    @Nullable
    public static SorcererGradeTier findHighestTier(ServerPlayer player) {
        SorcererGradeTier highest = null;
        for (SorcererGradeTier tier : SorcererGradeTier.values()) {
            if (PlayerAdvancementService.has(player, tier.advancementId())) {
                highest = tier;
            }
        }
        return highest;
    }

    public static boolean isGradeAdvancement(@Nullable ResourceLocation advancementId) {
        return tierOf(advancementId) != null;
    }

    public static double resolveManagedPlayerLevel(ServerPlayer player) {
        SorcererGradeTier tier = findHighestTier(player);
        return tier == null ? UNGRADED_LEVEL_CAP : tier.levelCap();
    }

    /**
     * A second recommendation promotes one grade, up to Grade 1; Special grades come from fame
     * only, so from Grade 1 up there is no target.
     */
    @Nullable
    public static SorcererGradeTier resolveRecommendation2Target(ServerPlayer player) {
        SorcererGradeTier current = findHighestTier(player);
        SorcererGradeTier next = current == null ? SorcererGradeTier.GRADE_4 : next(current);
        return next == null || next.isSpecialTier() ? null : next;
    }

    /**
     * Awards every grade from the lowest up to the target, so the grade path stays complete.
     */
    public static void awardUpTo(ServerPlayer player, SorcererGradeTier target) {
        for (SorcererGradeTier tier : SorcererGradeTier.values()) {
            if (tier.rank() > target.rank()) {
                break;
            }
            PlayerAdvancementService.award(player, tier.advancementId());
        }
    }

    /**
     * Fame a player demoted to the target keeps at most: the target's fame requirement at the
     * given special fame. Non-special targets keep the given value.
     */
    public static double demotionClampFor(SorcererGradeTier target, double specialFame) {
        return target.isSpecialTier() ? target.fameMultiplier() * specialFame : specialFame;
    }

    /**
     * A holder of a JJA Special tier is demoted one tier; anyone else has no target.
     */
    @Nullable
    public static SorcererGradeTier resolveSpecialDemotionTarget(ServerPlayer player) {
        SorcererGradeTier current = findHighestTier(player);
        return current == null || !current.isAddonSpecialTier() ? null : previous(current);
    }

    /**
     * Players holding JJC's SPECIAL gain or lose each JJA Special tier as their fame reaches or falls
     * below its requirement. A non-positive special fame setting changes nothing.
     */
    public static void syncSpecialTierFromFame(ServerPlayer player, double fame, double specialFame) {
        if (!(specialFame > 0.0D)) {
            return;
        }
        boolean special = PlayerAdvancementService.has(player, SorcererGradeTier.SPECIAL.advancementId());
        for (SorcererGradeTier tier : SorcererGradeTier.values()) {
            if (!tier.isAddonSpecialTier()) {
                continue;
            }
            boolean earned = special && fame >= tier.fameMultiplier() * specialFame;
            boolean held = PlayerAdvancementService.has(player, tier.advancementId());
            if (earned && !held) {
                PlayerAdvancementService.award(player, tier.advancementId());
            } else if (!earned && held) {
                PlayerAdvancementService.revoke(player, tier.advancementId());
            }
        }
    }

    @Nullable
    static SorcererGradeTier tierOf(@Nullable ResourceLocation advancementId) {
        if (advancementId == null) {
            return null;
        }
        for (SorcererGradeTier tier : SorcererGradeTier.values()) {
            if (tier.advancementId().equals(advancementId)) {
                return tier;
            }
        }
        return null;
    }

    @Nullable
    private static SorcererGradeTier next(SorcererGradeTier tier) {
        SorcererGradeTier[] tiers = SorcererGradeTier.values();
        return tier.ordinal() + 1 < tiers.length ? tiers[tier.ordinal() + 1] : null;
    }

    @Nullable
    private static SorcererGradeTier previous(SorcererGradeTier tier) {
        return tier.ordinal() > 0 ? SorcererGradeTier.values()[tier.ordinal() - 1] : null;
    }
}
