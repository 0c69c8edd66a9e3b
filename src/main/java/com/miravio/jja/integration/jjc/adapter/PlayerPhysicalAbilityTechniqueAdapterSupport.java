/*
 * Routes physical-ability hooks to the services that compute them: armor, toughness and the
 * defense branch to HanamiEquipmentService; health boost, armor uncapping and buff timing to
 * PhysicalAbilityTuning; health restore to BodyHealthMutation; and flight and double jump to the
 * mobility classes. The class holds no state. Each method passes its arguments through unchanged
 * and returns the service's result, so every rule lives in the callee.
 */
package com.miravio.jja.integration.jjc.adapter;

import com.miravio.jja.jujutsu.body.BodyHealthMutation;
import com.miravio.jja.jujutsu.body.physical.PhysicalAbilityTuning;
import com.miravio.jja.jujutsu.ct.character.gojo.GojoTeleportProgression;
import com.miravio.jja.jujutsu.ct.character.hanami.HanamiEquipmentService;
import com.miravio.jja.jujutsu.ct.character.megumi.MegumiShadowProgressionService;
import com.miravio.jja.jujutsu.ct.slots.RegisteredCursedTechniqueSlots;
import com.miravio.jja.jujutsu.progression.mobility.DoubleJumpProgression;
import com.miravio.jja.player.mobility.PlayerFlight;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/**
 * Static-only holder that is visible only inside the package; the private constructor blocks
 * instantiation.
 */
final class PlayerPhysicalAbilityTechniqueAdapterSupport {
    private PlayerPhysicalAbilityTechniqueAdapterSupport() {
    }

    static double resolveArmor(double jjcArmor, Entity entity) {
        return HanamiEquipmentService.resolveItadoriArmorValue(jjcArmor, entity);
    }

    static double resolveArmorToughness(double jjcToughness, Entity entity) {
        return HanamiEquipmentService.resolveItadoriArmorToughnessValue(jjcToughness, entity);
    }

    static boolean resolveItadoriDefenseBranch(boolean jjcHasIcebergFlag, Entity entity) {
        return HanamiEquipmentService.shouldUseItadoriDefenseBranch(jjcHasIcebergFlag, entity);
    }

    static void applyHanamiEyeDefenseAttributes(Entity entity) {
        HanamiEquipmentService.applyHanamiEyeItadoriDefenseAttributes(entity);
    }

    /**
     * The steps run in a fixed order. The inactive selection context is cleared first, so the Gojo
     * and Megumi progression ticks that follow run after that cleanup on the same tick.
     */
    static void tickTechniqueProgression(Entity entity) {
        RegisteredCursedTechniqueSlots.clearActiveSelectionContextIfInactive(entity);
        GojoTeleportProgression.tick(entity);
        MegumiShadowProgressionService.tick(entity);
    }

    /**
     * Takes curse power as a double and returns the boost as a long, as PhysicalAbilityTuning
     * computes it.
     */
    static long highLevelHealthBoost(double cursePower) {
        return PhysicalAbilityTuning.highLevelHealthBoost(cursePower);
    }

    static double uncapArmor(double jjcArmor, double curseRank) {
        return PhysicalAbilityTuning.uncapArmor(jjcArmor, curseRank);
    }

    /**
     * Returns the boolean reported by BodyHealthMutation for the restore on this entity.
     */
    static boolean applyHealthBoostRestore(LivingEntity entity) {
        return BodyHealthMutation.applyPlayerPhysicalAbilityHealthBoostRestore(entity);
    }

    static boolean isEvenTick(int tickCount) {
        return PhysicalAbilityTuning.isEvenTick(tickCount);
    }

    static int buffIncreaseInterval() {
        return PhysicalAbilityTuning.getBuffIncreaseInterval();
    }

    static int progressiveBuffDuration(int amplifier) {
        return PhysicalAbilityTuning.toProgressiveBuffDuration(amplifier);
    }

    static int progressiveBuffReapplyThreshold() {
        return PhysicalAbilityTuning.getProgressiveBuffReapplyThreshold();
    }

    /**
     * The selected flag is passed as given, so PlayerFlight decides what happens when it is false.
     */
    static void applyKaoriFlyEffect(Entity entity, boolean selected) {
        PlayerFlight.applyPhysicalAbilitySupplement(entity, selected);
    }

    static void applyObservedDoubleJumpEffect(Entity entity) {
        DoubleJumpProgression.applyUnlockedEffect(entity);
    }
}
