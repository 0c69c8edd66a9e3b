/*
 * Delegates hook points in the per-tick cursed technique effect to the mod's technique, domain,
 * equipment and combat services. Several paths first ask DomainImbuedTechniqueRuntimeService
 * whether a domain owns the current execution, and if so they skip cancellation or summon
 * enhancement. The enter and exit attack-scope methods are meant to bracket the tick's attack
 * code. Each one routes through the domain service first and falls back to the manual scope only
 * when that service declines.
 */
package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.feature.combat.damage.JjaTechniqueAttackContext;
import com.miravio.jja.feature.equipment.curios.JjaEquipmentApi;
import com.miravio.jja.feature.jja.domain.de.DomainImbuedTechniqueRuntimeService;
import com.miravio.jja.feature.jja.technique.JjaTechniqueApi;
import com.miravio.jja.feature.jja.technique.family.gojo.GojoHollowPurpleSeedService;
import com.miravio.jja.feature.jja.technique.family.jinichi.JinichiFistComboService;
import com.miravio.jja.feature.jja.technique.family.kenjaku.KenjakuBodyTakeoverService;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public final class CursedTechniqueOnPotionActiveTickProcedureHook {
    private CursedTechniqueOnPotionActiveTickProcedureHook() {
    }

    public static ItemStack resolveEquipmentRead(LivingEntity livingEntity, EquipmentSlot equipmentSlot, ItemStack original) {
        return JjaEquipmentApi.resolveEquipmentRead(livingEntity, equipmentSlot, original);
    }

    /**
     * Returns the Kenjaku takeover service's verdict unchanged; true asks the caller to skip this
     * tick.
     */
    public static boolean shouldCancelKenjakuBodyTakeoverTick(Entity entity) {
        return KenjakuBodyTakeoverService.shouldCancelActiveTick(entity);
    }

    public static boolean shouldCancelUnavailableTechniqueTick(Entity entity) {
        // A domain-owned execution is never cancelled here, even if the technique would otherwise
        // count as unavailable.
        if (DomainImbuedTechniqueRuntimeService.isDomainOwnedExecutionActive(entity)) {
            return false;
        }
        // The Hollow Purple seed check runs before the generic check and short-circuits it. So a
        // cancelled seed charge never reaches cancelCurrentSkillIfUnavailable.
        if (GojoHollowPurpleSeedService.cancelSeedChargeIfUnavailable(entity)) {
            return true;
        }
        return JjaTechniqueApi.cancelCurrentSkillIfUnavailable(entity);
    }

    /**
     * Returns the skill id the tick should run, which may be the original id or a Jinichi
     * fist-combo replacement.
     */
    public static long resolveJinichiReplacementSkill(Entity entity, long originalSkill) {
        return JinichiFistComboService.resolveActiveTickSkill(entity, originalSkill);
    }

    public static void prepareNonPlayerSummonEnhancement(Entity entity) {
        if (DomainImbuedTechniqueRuntimeService.isDomainOwnedExecutionActive(entity)) {
            return;
        }
        JjaTechniqueApi.prepareNonPlayerSummonEnhancementForCurrentSkill(entity);
    }

    /**
     * Wraps the tick's effect removal. Removal is refused only when all three hold: the effect is
     * DOMAIN_EXPANSION, it is removed from the ticking entity itself, and the domain service asks
     * to keep it. A refused removal reports false as if nothing was removed, and every other
     * removal goes to the original call.
     */
    public static boolean removeEffect(LivingEntity livingEntity, MobEffect effect, Entity entity,
            Operation<Boolean> original) {
        if (effect == JujutsucraftModMobEffects.DOMAIN_EXPANSION.get()
                && livingEntity == entity
                && !shouldAllowDomainExpansionRemoval(entity)) {
            return false;
        }
        return original.call(livingEntity, effect);
    }

    /**
     * Only one scope is entered: the domain scope when the service accepts it, otherwise the
     * manual scope.
     */
    public static void enterTechniqueAttackScope(Entity entity) {
        if (!DomainImbuedTechniqueRuntimeService.enterTechniqueAttackScope(entity)) {
            JjaTechniqueAttackContext.enterManualTechniqueAttackScope(entity);
        }
    }

    /**
     * Mirrors enterTechniqueAttackScope, so each call should pair with an earlier enter for the
     * same entity.
     */
    public static void exitTechniqueAttackScope(Entity entity) {
        if (!DomainImbuedTechniqueRuntimeService.exitTechniqueAttackScope(entity)) {
            JjaTechniqueAttackContext.exitManualTechniqueAttackScope(entity);
        }
    }

    private static boolean shouldAllowDomainExpansionRemoval(Entity entity) {
        return !DomainImbuedTechniqueRuntimeService.shouldSuppressDomainExpansionRemoval(entity);
    }
}
