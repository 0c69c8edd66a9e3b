/*
 * Decides whether a domain attack may select a target, and routes equipment reads through
 * EquipmentOperations. The original decision survives only when no block applies. The first check
 * is a side-effect policy run on the raw caster. The later rules run against the domain owner,
 * which is the caster's root living owner when one exists and the caster otherwise. The
 * owner-level barrier rules are gathered into a package-private function of plain boolean flags,
 * so the combination can be called without entities.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.equipment.EquipmentOperations;
import com.miravio.jja.jujutsu.barrier.curtain.CurtainViewerRules;
import com.miravio.jja.jujutsu.barrier.de.DomainActiveSideEffectPolicy;
import com.miravio.jja.jujutsu.barrier.de.DomainBarrierInteriorService;
import com.miravio.jja.jujutsu.barrier.de.DomainOverlapSureHitService;
import com.miravio.jja.jujutsu.barrier.de.DomainSureHitPolicy;
import com.miravio.jja.jujutsu.barrier.de.MalevolentShrineDismantleTerrainService;
import com.miravio.jja.jujutsu.barrier.sd.SimpleDomainProtectionService;
import com.miravio.jja.world.jjc.entity.JjcEntityRelations;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelAccessor;

public final class LogicAttackDomainProcedureAdapter {
    private LogicAttackDomainProcedureAdapter() {
    }

    public static boolean resolveDomainAttackDecision(LevelAccessor world, Entity caster, Entity target, boolean original) {
        // Short-circuits: when original is false, none of the block checks or the services behind
        // them are queried.
        return original && !isDomainAttackBlocked(world, caster, target);
    }

    private static boolean isDomainAttackBlocked(LevelAccessor world, Entity caster, Entity target) {
        // Runs on the caster before owner resolution, and a true result blocks whatever the target
        // is.
        if (DomainActiveSideEffectPolicy.shouldCancelDomainAttackTargetSelection(caster)) {
            return true;
        }
        Entity domainOwner = resolveDomainAttackOwner(world, caster);
        // The selective sure-hit rule is ORed in, so it can block even when every owner-level
        // barrier rule lets the attack through.
        return isDomainAttackBlocked(domainOwner, target)
                || DomainSureHitPolicy.shouldCancelSelectiveSureHitTarget(domainOwner, target);
    }

    private static boolean isDomainAttackBlocked(Entity caster, Entity target) {
        // A null owner turns every owner-level rule off. resolveDomainAttackOwner yields null only
        // when rootLivingOwner returns null and the caster is null too.
        if (caster == null) {
            return false;
        }
        // All six flags are evaluated as arguments before the combination runs, so every service
        // here is queried even when sameEntity alone would already block.
        return isDomainAttackBlocked(
                caster == target,
                CurtainViewerRules.isCompletePhysicalGifted(target),
                MalevolentShrineDismantleTerrainService.shouldAllowCompletePhysicalGiftedTarget(caster, target),
                DomainBarrierInteriorService.shouldCancelClosedDomainAttack(caster, target),
                DomainOverlapSureHitService.shouldCancelForOverlappingDomain(caster, target),
                SimpleDomainProtectionService.shouldCancelDomainAttack(caster, target));
    }

    /**
     * Any one of the same-entity, closed-domain, overlap or simple-domain flags blocks. A complete
     * physical gifted target blocks only when the dismantle rule does not allow it. Example:
     * gifted true, allow false and the rest false gives true; the same with allow true gives
     * false.
     */
    static boolean isDomainAttackBlocked(
            boolean sameEntity,
            boolean completePhysicalGiftedTarget,
            boolean allowCompletePhysicalGiftedTarget,
            boolean outsideClosedDomainInterior,
            boolean overlappingDomainSpace,
            boolean simpleDomainProtectedTarget) {
        // && binds tighter than ||, so the gifted and allow flags form one clause.
        return sameEntity
                || outsideClosedDomainInterior
                || overlappingDomainSpace
                || simpleDomainProtectedTarget
                || completePhysicalGiftedTarget && !allowCompletePhysicalGiftedTarget;
    }

    public static ItemStack resolveEquipmentRead(LivingEntity livingEntity, EquipmentSlot equipmentSlot, ItemStack original) {
        return EquipmentOperations.resolveEquipmentRead(livingEntity, equipmentSlot, original);
    }

    private static Entity resolveDomainAttackOwner(LevelAccessor world, Entity caster) {
        Entity rootOwner = JjcEntityRelations.rootLivingOwner(world, caster);
        // Falls back to the caster itself, so an entity without a root owner is judged as its own
        // domain owner.
        return rootOwner == null ? caster : rootOwner;
    }
}
