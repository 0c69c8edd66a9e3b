/*
 * Holds the RCT advancement ids and thin null-guarded wrappers that check and award them through
 * RCTPrerequisites. A null player counts as holding nothing, and awarding to one returns false
 * without calling through. hasAdvancementOrSukunaEffect checks the Sukuna effect before the
 * advancement, and hasRctOutputUnlock applies it to the output mastery.
 */
package com.miravio.jja.jujutsu.rct;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/**
 * The RCT advancements: comprehension stages 1 and 2 and the four masteries.
 */
public final class RCTAdvancementHelper {
    /**
     * Each id lives in the jja namespace, e.g. jja:reverse_cursed_technique_1.
     */
    public static final ResourceLocation RCT_1_ID = id("reverse_cursed_technique_1");
    public static final ResourceLocation RCT_2_ID = id("reverse_cursed_technique_2");
    public static final ResourceLocation MASTERY_RCT_OUTPUT_ID = id("mastery_rct_output");
    public static final ResourceLocation MASTERY_RCT_BRAIN_DESTRUCTION_ID = id("mastery_rct_brain_destruction");
    public static final ResourceLocation MASTERY_RCT_BRAIN_REGENERATION_ID = id("mastery_rct_brain_regeneration");
    public static final ResourceLocation MASTERY_RCT_AUTO_ID = id("mastery_rct_auto");

    private RCTAdvancementHelper() {
    }

    public static boolean hasAdvancement(ServerPlayer player, ResourceLocation advancementId) {
        return player != null && RCTPrerequisites.hasAdvancement(player, advancementId);
    }

    /**
     * Returns RCTPrerequisites' result for a non-null player.
     */
    public static boolean award(ServerPlayer player, ResourceLocation advancementId) {
        return player != null && RCTPrerequisites.awardAdvancement(player, advancementId);
    }

    /**
     * An effective Sukuna counts as holding every RCT advancement.
     */
    public static boolean hasAdvancementOrSukunaEffect(ServerPlayer player, ResourceLocation advancementId) {
        return player != null && (RCTPrerequisites.isEffectiveSukuna(player) || hasAdvancement(player, advancementId));
    }

    public static boolean hasRctOutputUnlock(ServerPlayer player) {
        return hasAdvancementOrSukunaEffect(player, MASTERY_RCT_OUTPUT_ID);
    }

    /**
     * Reads only the server setting; no player or advancement is consulted.
     */
    public static boolean isBrainRegenerationAdvancementEnabled() {
        return RCTSettings.brainRegenerationEnabled();
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("jja", path);
    }
}
