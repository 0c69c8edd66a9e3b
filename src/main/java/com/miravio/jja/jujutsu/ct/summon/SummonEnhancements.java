/*
 * Static entry points for summon enhancement work, each passing its arguments unchanged to the
 * matching SummonEnhancementRuntime method and, for the two Garuda resolvers, returning that
 * method's result; the class holds no state of its own.
 */
package com.miravio.jja.jujutsu.ct.summon;

import net.minecraft.world.entity.Entity;

public final class SummonEnhancements {
    /**
     * Private so the class is used only through its static methods.
     */
    private SummonEnhancements() {}

    public static void prepareForCurrentSkill(Entity owner) {
        SummonEnhancementRuntime.prepareNonPlayerEnhancementForCurrentSkill(owner);
    }

    /**
     * Takes the skill explicitly, whereas prepareForCurrentSkill leaves the choice of skill to the
     * runtime.
     */
    public static void prepareForSkill(Entity owner, int skill) {
        SummonEnhancementRuntime.prepareNonPlayerEnhancementForSkill(owner, skill);
    }

    public static void applyInitial(Entity owner, Entity summon) {
        SummonEnhancementRuntime.applyInitialSummonEnhancement(owner, summon);
    }

    public static void onGetoSpiritStored(Entity owner, Entity sure) {
        SummonEnhancementRuntime.onGetoCursedSpiritStored(owner, sure);
    }

    public static void initializeDagonSmallFish(Entity dagon, Entity sure) {
        SummonEnhancementRuntime.initializeDagonSmallFishSummon(dagon, sure);
    }

    public static void initializeDagonFish(Entity dagon, Entity sure) {
        SummonEnhancementRuntime.initializeDagonFishSummon(dagon, sure);
    }

    public static void initializeDagonBathynomus(Entity dagon, Entity sure) {
        SummonEnhancementRuntime.initializeDagonBathynomusSummon(dagon, sure);
    }

    /**
     * The base root goes in and the runtime's resolved value comes back unchanged.
     */
    public static double resolveGarudaStrengthRoot(Entity owner, double baseRoot) {
        return SummonEnhancementRuntime.resolveGarudaStrengthRoot(owner, baseRoot);
    }

    public static int resolveGarudaDamageBoost(Entity owner, int baseBoost) {
        return SummonEnhancementRuntime.resolveGarudaDamageBoostAmplifier(owner, baseBoost);
    }
}
