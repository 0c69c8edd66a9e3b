package com.miravio.jja.mixin.jjc;

import com.miravio.jja.combat.guard.MahoragaJustGuard;
import com.miravio.jja.integration.jjc.adapter.JjcAttackedCombatAdapterSupport;
import com.miravio.jja.integration.jjc.combat.JjcIncomingAttackAdapter;
import com.miravio.jja.integration.jjc.combat.JjcTechniqueDefenseAdapter;
import com.miravio.jja.integration.jjc.combat.JjcUntamedSummonFriendlyFireAdapter;
import com.llamalad7.mixinextras.expression.Definition;
import com.llamalad7.mixinextras.expression.Expression;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;
import com.llamalad7.mixinextras.sugar.Share;
import com.llamalad7.mixinextras.sugar.ref.LocalBooleanRef;
import com.llamalad7.mixinextras.sugar.ref.LocalDoubleRef;

import net.mcreator.jujutsucraft.entity.MahitoEntity;
import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.procedures.WhenEntityAttackedProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * JJC's attacked-entity procedure (entity is the defender, immediatesourceentity and sourceentity the
 * attacker): the technique defenses, guard, body-health tracked hurt, weapon wear and untamed-summon
 * friendly fire of an incoming attack. The adapters name the procedure only as the attacked-entity
 * one; the class, and each place below, were inferred from their parameters and docs.
 */
@Mixin(value = WhenEntityAttackedProcedure.class, remap = false)
public abstract class WhenEntityAttackedProcedureMixin {

    /**
     * At the head: whether a guard-ready Mahoraga adaptation meets this hit (once per attack, for the
     * guard hooks), and Mahoraga's domain break on a registered attack.
     */
    @Inject(method = "execute", at = @At("HEAD"), remap = false, require = 1)
    private static void jja$captureGuardReadyAdaptation(LevelAccessor world, DamageSource damagesource, Entity entity,
            Entity immediatesourceentity, Entity sourceentity, double amount, CallbackInfo ci,
            @Share("guardReady") LocalBooleanRef guardReady) {
        guardReady.set(JjcTechniqueDefenseAdapter.usesGuardReadyMahoragaAdaptation(entity, damagesource,
                immediatesourceentity, sourceentity));
        JjcTechniqueDefenseAdapter.breakMahoragaDomainOnRegisteredAttack(world, entity, immediatesourceentity,
                sourceentity);
    }

    /**
     * Every effect test in execute: Infinity (widened by the source's shadow, narrowed by a bypass),
     * the guard (Uro's passive and a guard-ready adaptation count), a domain (FBE counts outside one)
     * and neutralization (FBE keeps the defense). Other effects stay native.
     */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/entity/LivingEntity;m_21023_(Lnet/minecraft/world/effect/MobEffect;)Z"),
            remap = false, require = 1)
    private static boolean jja$resolveDefenseEffect(LivingEntity living, MobEffect effect, Operation<Boolean> original,
            @Local(argsOnly = true) LevelAccessor world, @Local(argsOnly = true) DamageSource damagesource,
            @Local(argsOnly = true, ordinal = 0) Entity entity, @Local(argsOnly = true, ordinal = 1) Entity immediate,
            @Local(argsOnly = true, ordinal = 2) Entity sourceentity, @Share("guardReady") LocalBooleanRef guardReady) {
        boolean has = original.call(living, effect);
        if (effect == JujutsucraftModMobEffects.INFINITY_EFFECT.get()) {
            return JjcTechniqueDefenseAdapter.resolveInfinityProtection(has, sourceentity)
                    && !JjcTechniqueDefenseAdapter.shouldBypassInfinityProtection(world, damagesource, immediate,
                            sourceentity, entity);
        }
        if (effect == JujutsucraftModMobEffects.GUARD.get()) {
            return JjcTechniqueDefenseAdapter.guardSucceeds(
                    JjcTechniqueDefenseAdapter.allowUroPassiveRangedCancel(has, entity), guardReady.get());
        }
        if (effect == JujutsucraftModMobEffects.DOMAIN_EXPANSION.get()) {
            return JjcTechniqueDefenseAdapter.allowFbeOutsideDomain(has, entity);
        }
        if (effect == JujutsucraftModMobEffects.NEUTRALIZATION.get()) {
            return !JjcTechniqueDefenseAdapter.allowFbeWithoutNeutralization(!has, entity);
        }
        return has;
    }

    /** Every effect read in execute: the domain break duration, then the FBE neutralization gate. */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/entity/LivingEntity;m_21124_(Lnet/minecraft/world/effect/MobEffect;)Lnet/minecraft/world/effect/MobEffectInstance;"),
            remap = false, require = 1)
    private static MobEffectInstance jja$resolveDefenseEffectInstance(LivingEntity living, MobEffect effect,
            Operation<MobEffectInstance> original) {
        MobEffectInstance instance =
                JjcTechniqueDefenseAdapter.resolveDomainBreakDuration(original.call(living, effect), effect, living);
        return JjcTechniqueDefenseAdapter.resolveFbeNeutralizationGateEffect(instance, effect, living);
    }

    /**
     * The defense's base damage reduction, taken at its store into the local the adapter names; the
     * place was inferred.
     */
    @ModifyVariable(method = "execute", at = @At("STORE"), name = "baseReduction", remap = false, require = 1)
    private static double jja$scaleFbeBaseReduction(double baseReduction,
            @Local(argsOnly = true, ordinal = 0) Entity entity, @Local(argsOnly = true, ordinal = 2) Entity sourceentity) {
        return JjcAttackedCombatAdapterSupport.scaleFbeBaseReduction(baseReduction, entity, sourceentity);
    }

    /** Mahito's counter: technique owners count, and the counter is suppressed where the rules say. */
    @ModifyExpressionValue(method = "execute", at = @At("MIXINEXTRAS:EXPRESSION"), remap = false, require = 1)
    @Definition(id = "MahitoEntity", type = MahitoEntity.class)
    @Expression("? instanceof MahitoEntity")
    private static boolean jja$mahitoCounter(boolean original, @Local(argsOnly = true) LevelAccessor world,
            @Local(argsOnly = true, ordinal = 0) Entity entity, @Local(argsOnly = true, ordinal = 1) Entity immediate,
            @Local(argsOnly = true, ordinal = 2) Entity sourceentity) {
        return JjcTechniqueDefenseAdapter.hasMahitoTechnique(entity, original)
                && !JjcTechniqueDefenseAdapter.shouldSuppressMahitoCounter(world, entity, immediate, sourceentity);
    }

    @WrapOperation(method = "execute", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/entity/LivingEntity;m_6844_(Lnet/minecraft/world/entity/EquipmentSlot;)Lnet/minecraft/world/item/ItemStack;"),
            remap = false, require = 1)
    private static ItemStack jja$resolveEquipmentRead(LivingEntity living, EquipmentSlot slot,
            Operation<ItemStack> original) {
        return JjcTechniqueDefenseAdapter.resolveEquipmentRead(living, slot, original.call(living, slot));
    }

    /** The combat damage-type test blocks the adaptation guard only without a guard-ready adaptation. */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/damagesource/DamageSource;m_276093_(Lnet/minecraft/resources/ResourceKey;)Z"),
            remap = false, require = 1)
    private static boolean jja$combatDamageTest(DamageSource source, ResourceKey<DamageType> type,
            Operation<Boolean> original, @Share("guardReady") LocalBooleanRef guardReady) {
        boolean is = original.call(source, type);
        return "damage_combat".equals(type.m_135782_().m_135815_())
                ? JjcTechniqueDefenseAdapter.blocksAdaptationGuardForCombat(is, guardReady.get())
                : is;
    }

    /** JJC's guard effect runs inside Mahoraga's just-guard scope when the adaptation is guard-ready. */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE",
            target = "Lnet/mcreator/jujutsucraft/procedures/GuardEffectProcedureProcedure;execute(Lnet/minecraft/world/level/LevelAccessor;Lnet/minecraft/world/entity/Entity;Lnet/minecraft/world/entity/Entity;)V"),
            remap = false, require = 1)
    private static void jja$guardEffect(LevelAccessor world, Entity source, Entity defender, Operation<Void> original,
            @Share("guardReady") LocalBooleanRef guardReady) {
        try (MahoragaJustGuard.Scope scope = JjcTechniqueDefenseAdapter.enterGuardEffect(defender, guardReady.get())) {
            original.call(world, source, defender);
        }
    }

    /** The amount JJC hurts the defender with is its guarded damage; JJA's guard rules resolve it. */
    @ModifyArg(method = "execute", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/entity/Entity;m_6469_(Lnet/minecraft/world/damagesource/DamageSource;F)Z"),
            index = 1, remap = false, require = 1)
    private static float jja$guardedDamage(float guarded, @Local(argsOnly = true) LevelAccessor world,
            @Local(argsOnly = true) DamageSource damagesource, @Local(argsOnly = true, ordinal = 0) Entity entity,
            @Local(argsOnly = true, ordinal = 1) Entity immediate, @Local(argsOnly = true, ordinal = 2) Entity sourceentity,
            @Local(argsOnly = true) double amount, @Share("guardReady") LocalBooleanRef guardReady) {
        return (float) JjcTechniqueDefenseAdapter.guardedDamage(guarded, amount, world, damagesource, immediate,
                sourceentity, entity, guardReady.get());
    }

    /**
     * Every hurt in execute is tracked against body health; the physical technique weapon then wears by
     * what the hit took.
     */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/entity/Entity;m_6469_(Lnet/minecraft/world/damagesource/DamageSource;F)Z"),
            remap = false, require = 1)
    private static boolean jja$trackedHurt(Entity target, DamageSource source, float amount, Operation<Boolean> original,
            @Local(argsOnly = true, ordinal = 2) Entity sourceentity, @Share("healthBefore") LocalDoubleRef healthBefore,
            @Share("bodyHealthDamageApplied") LocalBooleanRef bodyHealthDamageApplied) {
        CompoundTag snapshot = JjcIncomingAttackAdapter.captureTrackedHurtSnapshot(target);
        double oldHealth = JjcIncomingAttackAdapter.effectiveHealth(target,
                target instanceof LivingEntity living ? living.m_21223_() : 0.0F);
        boolean hurt = original.call(target, source, amount);
        boolean applied = JjcIncomingAttackAdapter.recordTrackedHurt(target, source, amount, snapshot, hurt);
        double newHealth = JjcIncomingAttackAdapter.effectiveHealth(target,
                target instanceof LivingEntity living ? living.m_21223_() : 0.0F);
        JjcIncomingAttackAdapter.damagePhysicalTechniqueWeapon(target, sourceentity, oldHealth, newHealth, applied,
                JjcIncomingAttackAdapter.bodyHealthLoss(target, snapshot));
        healthBefore.set(oldHealth);
        bodyHealthDamageApplied.set(applied);
        return hurt;
    }

    /**
     * Health reads see body health; the first read after a hurt that body health took is the
     * native hit comparison, and reads as changed.
     */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/entity/LivingEntity;m_21223_()F"), remap = false, require = 1)
    private static float jja$readHealth(LivingEntity living, Operation<Float> original,
            @Share("healthBefore") LocalDoubleRef healthBefore,
            @Share("bodyHealthDamageApplied") LocalBooleanRef bodyHealthDamageApplied) {
        float health = JjcIncomingAttackAdapter.effectiveHealth(living, original.call(living));
        boolean applied = bodyHealthDamageApplied.get();
        bodyHealthDamageApplied.set(false);
        return JjcIncomingAttackAdapter.changedHealth(health, healthBefore.get(), applied);
    }

    /** Whether the hit scales with difficulty: JJA's normalization decides for non-players. */
    @ModifyExpressionValue(method = "execute", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/damagesource/DamageSource;m_7986_()Z"), remap = false, require = 1)
    private static boolean jja$applyDifficultyDamageMultiplier(boolean original,
            @Local(argsOnly = true, ordinal = 0) Entity entity) {
        return JjcIncomingAttackAdapter.shouldApplyDifficultyDamageMultiplier(original, entity);
    }

    /** The hard-difficulty multiplier 1.5, its first occurrence in execute; inferred. */
    @ModifyExpressionValue(method = "execute", at = @At(value = "CONSTANT", args = "doubleValue=1.5", ordinal = 0),
            remap = false, require = 1)
    private static double jja$difficultyDamageMultiplier(double multiplier,
            @Local(argsOnly = true, ordinal = 0) Entity entity) {
        return JjcIncomingAttackAdapter.resolveDifficultyDamageMultiplier(entity, multiplier);
    }

    /** The JUJUTSUPVP rule lets an untamed summon hit the player who called it. */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/level/GameRules;m_46207_(Lnet/minecraft/world/level/GameRules$Key;)Z"),
            remap = false, require = 1)
    private static boolean jja$resolvePvpRule(GameRules rules, GameRules.Key<GameRules.BooleanValue> key,
            Operation<Boolean> original, @Local(argsOnly = true) LevelAccessor world,
            @Local(argsOnly = true, ordinal = 0) Entity entity, @Local(argsOnly = true, ordinal = 1) Entity immediate,
            @Local(argsOnly = true, ordinal = 2) Entity sourceentity) {
        return JjcUntamedSummonFriendlyFireAdapter.resolvePvpRule(original.call(rules, key), world, entity, immediate,
                sourceentity, key);
    }
}
