/*
 * Drives the Blue Punch procedure through GetoCursedSpiritAttractionService, which decides how the
 * attack, the applied effect and the target's motion behave, falling back to the procedure's own
 * values outside a Geto context. Effect handling is split in two: resolveEffect picks the instance
 * and suppressEffect says whether to drop it, each asking the service afresh. Target handling is
 * split the same way, with resolveVector choosing the velocity and afterVector capturing the
 * target. Equipment reads go to EquipmentOperations, and branch selection for GOJO_BLUE_PUNCH goes
 * to TechniqueBranchRoutingService.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.equipment.EquipmentOperations;
import com.miravio.jja.jujutsu.ct.character.geto.GetoCursedSpiritAttractionService;
import com.miravio.jja.jujutsu.ct.management.BranchAssignableTechnique;
import com.miravio.jja.jujutsu.ct.management.TechniqueBranchRoutingService;
import com.miravio.jja.player.mobility.PlayerMovement;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

@SuppressWarnings("unused")
public final class TechniqueBluePunchProcedureAdapter {
    private TechniqueBluePunchProcedureAdapter() {}

    /**
     * Outside a Geto blue punch context the procedure's result is kept. Inside it, the service's
     * result replaces it and vanilla is not consulted.
     */
    public static boolean resolveAttackResult(Entity entity, Entity target, boolean vanilla) {
        if (!GetoCursedSpiritAttractionService.isGetoBluePunchContext(entity)) {
            return vanilla;
        }
        return GetoCursedSpiritAttractionService.resolveBluePunchAttackResult(entity, target);
    }

    /**
     * The switch names every BluePunchEffectAction constant, so adding a constant stops
     * compilation here. SUPPRESS still returns the effect unchanged, because dropping it is
     * signalled only through suppressEffect.
     */
    public static MobEffectInstance resolveEffect(Entity entity, LivingEntity target, MobEffectInstance effect) {
        return switch (GetoCursedSpiritAttractionService.resolveBluePunchEffectAction(entity, target, effect)) {
            case REPLACE_WITH_ATTACK_CHARGE_SLOWNESS ->
                    GetoCursedSpiritAttractionService.createAttackChargeSlowness();
            case SUPPRESS, KEEP_ORIGINAL -> effect;
        };
    }

    public static boolean suppressEffect(Entity entity, LivingEntity target, MobEffectInstance effect) {
        return GetoCursedSpiritAttractionService.resolveBluePunchEffectAction(entity, target, effect)
                == GetoCursedSpiritAttractionService.BluePunchEffectAction.SUPPRESS;
    }

    /**
     * With APPLY_VECTOR, x, y and z are turned into a solved endpoint velocity for the target;
     * with any other action the target's own m_20184_() value is returned instead.
     */
    public static Vec3 resolveVector(Entity entity, Entity target, double x, double y, double z) {
        return GetoCursedSpiritAttractionService.resolveBluePunchTargetAction(entity, target)
                == GetoCursedSpiritAttractionService.BluePunchTargetAction.APPLY_VECTOR
                ? PlayerMovement.toSolvedEndpointVelocity(target, x, y, z)
                : target.m_20184_();
    }

    /**
     * Asks the service for the target action again rather than reusing resolveVector's answer, and
     * captures the target only when that action is CAPTURE.
     */
    public static void afterVector(Entity entity, Entity target) {
        if (GetoCursedSpiritAttractionService.resolveBluePunchTargetAction(entity, target)
                == GetoCursedSpiritAttractionService.BluePunchTargetAction.CAPTURE) {
            GetoCursedSpiritAttractionService.captureBluePunchTarget(entity, target);
        }
    }

    public static boolean shouldPlayFrameSetSound(Entity entity) {
        return GetoCursedSpiritAttractionService.shouldPlayBluePunchFrameSetSound(entity);
    }

    public static boolean shouldRunGrab(Entity entity) {
        return GetoCursedSpiritAttractionService.shouldRunBluePunchGrab(entity);
    }

    public static boolean isHoldLimitReached(Entity entity, boolean vanilla) {
        return GetoCursedSpiritAttractionService.isBluePunchHoldLimitReached(entity, vanilla);
    }

    public static ItemStack resolveEquipmentRead(LivingEntity livingEntity, EquipmentSlot slot, ItemStack original) {
        return EquipmentOperations.resolveEquipmentRead(livingEntity, slot, original);
    }

    public static boolean resolveConfiguredBluePunchBranch(Entity entity, boolean vanilla) {
        return TechniqueBranchRoutingService.resolveBranchSelection(entity, BranchAssignableTechnique.GOJO_BLUE_PUNCH, vanilla);
    }
}
