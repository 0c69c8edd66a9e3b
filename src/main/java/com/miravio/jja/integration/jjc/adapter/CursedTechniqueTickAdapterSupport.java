/*
 * Gathers the checks and scope transitions that the active-tick adapter needs, each delegating to
 * a gameplay service. While domain-owned execution is active, the tick is never reported
 * unavailable and summon preparation is skipped. Attack scope entry and exit each try the domain
 * technique scope first and fall back to manual attack execution only when it reports false, so
 * each entry must be paired with an exit for the same entity.
 */
package com.miravio.jja.integration.jjc.adapter;

import com.miravio.jja.combat.damage.AttackExecution;
import com.miravio.jja.jujutsu.barrier.de.DomainAssignedExecutionScope;
import com.miravio.jja.jujutsu.barrier.de.DomainTechniqueExecutionScope;
import com.miravio.jja.jujutsu.ct.activation.TechniqueAvailability;
import com.miravio.jja.jujutsu.ct.character.gojo.GojoHollowPurpleSeedLifecycle;
import com.miravio.jja.jujutsu.ct.character.jinichi.JinichiFistRuntime;
import com.miravio.jja.jujutsu.ct.character.kenjaku.KenjakuBodyTakeoverService;
import com.miravio.jja.jujutsu.ct.summon.SummonEnhancements;

import net.minecraft.world.entity.Entity;

final class CursedTechniqueTickAdapterSupport {
    private CursedTechniqueTickAdapterSupport() {
    }

    static boolean isKenjakuBodyTakeoverTickManaged(Entity entity) {
        return KenjakuBodyTakeoverService.shouldCancelActiveTick(entity);
    }

    static boolean isTechniqueTickUnavailable(Entity entity) {
        if (DomainAssignedExecutionScope.isDomainOwnedExecutionActive(entity)) {
            // Under domain-owned execution the seed and skill checks below are not run at all.
            return false;
        }
        // The seed check runs first; if it reports true, the skill check is skipped by
        // short-circuit.
        return GojoHollowPurpleSeedLifecycle.cancelSeedChargeIfUnavailable(entity)
                || TechniqueAvailability.cancelCurrentSkillIfUnavailable(entity);
    }

    static long resolveJinichiReplacementSkill(Entity entity, long originalSkill) {
        return JinichiFistRuntime.resolveActiveTickSkill(entity, originalSkill);
    }

    static void prepareNonPlayerSummonEnhancement(Entity entity) {
        if (!DomainAssignedExecutionScope.isDomainOwnedExecutionActive(entity)) {
            SummonEnhancements.prepareForCurrentSkill(entity);
        }
    }

    static void enterTechniqueAttackScope(Entity entity) {
        // A false result means the domain scope did not take the tick, so the attack is tracked as
        // a manual technique instead; exitTechniqueAttackScope mirrors this choice.
        if (!DomainTechniqueExecutionScope.enterTechniqueAttackScope(entity)) {
            AttackExecution.enterManualTechnique(entity);
        }
    }

    static void exitTechniqueAttackScope(Entity entity) {
        if (!DomainTechniqueExecutionScope.exitTechniqueAttackScope(entity)) {
            AttackExecution.exitManualTechnique(entity);
        }
    }

    static boolean shouldAllowDomainExpansionRemoval(Entity entity) {
        return !DomainAssignedExecutionScope.shouldSuppressDomainExpansionRemoval(entity);
    }
}
