package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.procedure.ChangeDamage1ProcedureAdapter;
import com.llamalad7.mixinextras.expression.Definition;
import com.llamalad7.mixinextras.expression.Expression;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import net.mcreator.jujutsucraft.entity.MahitoEntity;
import net.mcreator.jujutsucraft.entity.TakabaFumihikoEntity;
import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.procedures.ChangeDamage1Procedure;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Routes JJC's damage change between an attacker (entity) and its target (entityiterator) through
 * technique ownership, the Mahito/Sukuna rule and the domain amplification scaling.
 */
@Mixin(value = ChangeDamage1Procedure.class, remap = false)
public abstract class ChangeDamage1ProcedureMixin {

    @ModifyExpressionValue(method = "execute", at = @At("MIXINEXTRAS:EXPRESSION"), remap = false, require = 1)
    @Definition(id = "MahitoEntity", type = MahitoEntity.class)
    @Expression("? instanceof MahitoEntity")
    private static boolean jja$hasMahitoTechnique(boolean original, @Local(argsOnly = true, ordinal = 0) Entity entity) {
        return ChangeDamage1ProcedureAdapter.hasMahitoTechnique(entity, original);
    }

    /**
     * The Takaba test is taken as one on the target, the side the Comedian protects; inferred.
     */
    @ModifyExpressionValue(method = "execute", at = @At("MIXINEXTRAS:EXPRESSION"), remap = false, require = 1)
    @Definition(id = "TakabaFumihikoEntity", type = TakabaFumihikoEntity.class)
    @Expression("? instanceof TakabaFumihikoEntity")
    private static boolean jja$hasTakabaTechnique(boolean original,
            @Local(argsOnly = true, ordinal = 1) Entity entityiterator) {
        return ChangeDamage1ProcedureAdapter.hasTakabaTechnique(entityiterator, original);
    }

    /** The finger check reads the target's main-hand item: every such read in execute; inferred. */
    @ModifyExpressionValue(method = "execute", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/entity/LivingEntity;m_21205_()Lnet/minecraft/world/item/ItemStack;"),
            remap = false, require = 1)
    private static ItemStack jja$resolveSukunaFingerCheckItem(ItemStack original,
            @Local(argsOnly = true, ordinal = 0) Entity entity, @Local(argsOnly = true, ordinal = 1) Entity entityiterator) {
        return ChangeDamage1ProcedureAdapter.resolveSukunaFingerCheckItem(entity, entityiterator, original);
    }

    /** Every Sukuna effect test in execute; other effect tests stay native. */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/entity/LivingEntity;m_21023_(Lnet/minecraft/world/effect/MobEffect;)Z"),
            remap = false, require = 1)
    private static boolean jja$resolveSukunaEffectCheck(LivingEntity target, MobEffect effect, Operation<Boolean> original,
            @Local(argsOnly = true, ordinal = 0) Entity entity) {
        boolean has = original.call(target, effect);
        return effect == JujutsucraftModMobEffects.SUKUNA_EFFECT.get()
                ? ChangeDamage1ProcedureAdapter.resolveSukunaEffectCheck(has, entity, target)
                : has;
    }

    /**
     * The domain amplification multiplier, taken at its store into the local the adapter names; the
     * place was inferred.
     */
    @ModifyVariable(method = "execute", at = @At("STORE"), name = "domainAmplificationDamageMultiplier",
            remap = false, require = 1)
    private static double jja$resolveDomainAmplificationDamageMultiplier(double multiplier,
            @Local(argsOnly = true, ordinal = 0) Entity entity, @Local(argsOnly = true, ordinal = 1) Entity entityiterator) {
        return ChangeDamage1ProcedureAdapter.resolveDomainAmplificationDamageMultiplier(multiplier, entity,
                entityiterator);
    }
}
