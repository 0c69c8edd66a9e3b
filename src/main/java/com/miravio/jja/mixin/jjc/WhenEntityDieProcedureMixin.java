package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.WhenEntityDieProcedureAdapter;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import java.util.List;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.procedures.WhenEntityDieProcedure;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * The fame hooks sit on the game rule, the Sukuna effect test, the Strength amplifier and the entity list the procedure
 * reads (the places were inferred from the adapter's parameters).
 */
@Mixin(value = WhenEntityDieProcedure.class, remap = false)
public abstract class WhenEntityDieProcedureMixin {

    /**
     * Special grades are synced once the native death handling has run, on every return path.
     */
    @Inject(method = "execute", at = @At("RETURN"), remap = false, require = 1)
    private static void jja$syncSpecialGrades(CallbackInfo ci, @Local(argsOnly = true) LevelAccessor world) {
        WhenEntityDieProcedureAdapter.syncSpecialGrades(world);
    }

    /** The JUJUTSU_GAIN_FAME rule as the procedure reads it, narrowed for the defeated mob. */
    @WrapOperation(
            method = "execute",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/GameRules;m_46207_(Lnet/minecraft/world/level/GameRules$Key;)Z"),
            remap = false,
            require = 1)
    private static boolean jja$allowFameGainForDefeatedEntity(GameRules rules, GameRules.Key<GameRules.BooleanValue> key,
            Operation<Boolean> original, @Local(argsOnly = true) Entity entity) {
        return WhenEntityDieProcedureAdapter.allowFameGainForDefeatedEntity(original.call(rules, key), key, entity);
    }

    /** Every Strength amplifier read in execute: an enhanced summon counts at its strength before the enhancement. */
    @ModifyExpressionValue(
            method = "execute",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/effect/MobEffectInstance;m_19564_()I"),
            remap = false,
            require = 1)
    private static int jja$resolveOriginalFameStrength(int amplifier, @Local(argsOnly = true) Entity entity) {
        return WhenEntityDieProcedureAdapter.resolveOriginalFameStrength(entity, amplifier);
    }

    /** The entities the procedure gathers for fame (every LevelAccessor.m_6443_) include the resolved fame target. */
    @ModifyExpressionValue(
            method = "execute",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/world/level/LevelAccessor;m_6443_(Ljava/lang/Class;Lnet/minecraft/world/phys/AABB;Ljava/util/function/Predicate;)Ljava/util/List;"),
            remap = false,
            require = 1)
    private static List<Entity> jja$appendResolvedFameTargetRecipient(List<Entity> recipients, @Local(argsOnly = true) Entity entity) {
        return WhenEntityDieProcedureAdapter.appendResolvedFameTargetRecipient(entity, recipients);
    }

    /**
     * JJC's Sukuna-effect test that withholds fame: every m_21023_ of SUKUNA_EFFECT in execute (the place was
     * inferred); with Sukuna fame enabled it reads false. Other effect tests stay native.
     */
    @WrapOperation(
            method = "execute",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/LivingEntity;m_21023_(Lnet/minecraft/world/effect/MobEffect;)Z"),
            remap = false,
            require = 1)
    private static boolean jja$shouldBlockSukunaFame(LivingEntity living, MobEffect effect, Operation<Boolean> original) {
        boolean present = original.call(living, effect);
        return effect == JujutsucraftModMobEffects.SUKUNA_EFFECT.get()
                ? WhenEntityDieProcedureAdapter.shouldBlockSukunaFame(present)
                : present;
    }
}
