/*
 * Hooks JJC's cannon flying procedure in two ways: a granite context is entered at the start of
 * execute and left at each return, and wrappers cover the NBT string and double reads, the double
 * writes and the m_21023_ effect tests made inside it. Each wrapper still performs the native call
 * and hands its inputs or result to the same adapter, along with the first and second Entity
 * arguments where needed, so all of them run while the context opened at HEAD is in place.
 */
package com.miravio.jja.mixin.jjc;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;
import com.miravio.jja.integration.jjc.adapter.procedure.CannonFlyingProcedureAdapter;

import net.mcreator.jujutsucraft.procedures.CannonFlyingProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = CannonFlyingProcedure.class, remap = false)
public abstract class CannonFlyingProcedureMixin {
    /**
     * Enters the granite projectile context at HEAD; the matching exit sits at every normal return of
     * execute.
     */
    @Inject(method = "execute", at = @At("HEAD"), remap = false, require = 1)
    private static void jja$enterRctGraniteContext(LevelAccessor world, double x, double y, double z, Entity entity, Entity immediatesourceentity, CallbackInfo callbackInfo) {
        // Both entity arguments are passed as given, and nothing is cancelled, so execute always
        // goes on after this call.
        CannonFlyingProcedureAdapter.enterRctGraniteContext(entity, immediatesourceentity);
    }

    @Inject(method = "execute", at = @At("RETURN"), remap = false, require = 1)
    private static void jja$exitRctGraniteContext(LevelAccessor world, double x, double y, double z, Entity entity, Entity immediatesourceentity, CallbackInfo callbackInfo) {
        // RETURN matches normal return instructions only, so an exception thrown out of execute
        // bypasses this exit.
        CannonFlyingProcedureAdapter.exitRctGraniteContext();
    }

    /**
     * The place was inferred: every CompoundTag.m_128461_ string read in execute; granite bursts change
     * only their particle id.
     */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE", target = "Lnet/minecraft/nbt/CompoundTag;m_128461_(Ljava/lang/String;)Ljava/lang/String;"), remap = false, require = 1)
    private static String jja$resolveParticleId(CompoundTag tag, String key, Operation<String> original,
            @Local(argsOnly = true, ordinal = 0) Entity entity, @Local(argsOnly = true, ordinal = 1) Entity immediatesourceentity) {
        // The native string is read first and passed in as the default, and the adapter's answer
        // replaces it for execute.
        return CannonFlyingProcedureAdapter.resolveParticleId(entity, immediatesourceentity, key, original.call(tag, key));
    }

    /**
     * Every CompoundTag.m_128459_ read in execute; the adapter changes only the keys it knows.
     */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE", target = "Lnet/minecraft/nbt/CompoundTag;m_128459_(Ljava/lang/String;)D"), remap = false, require = 1)
    private static double jja$resolvePersistentDoubleRead(CompoundTag tag, String key, Operation<Double> original,
            @Local(argsOnly = true, ordinal = 0) Entity entity, @Local(argsOnly = true, ordinal = 1) Entity immediatesourceentity) {
        // Unlike the string read, the tag itself is also handed over, along with the key and the
        // natively read value.
        return CannonFlyingProcedureAdapter.resolvePersistentDouble(entity, immediatesourceentity, tag, key, original.call(tag, key));
    }

    /**
     * Every CompoundTag.m_128347_ write in execute; the adapter changes only the keys it knows.
     */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE", target = "Lnet/minecraft/nbt/CompoundTag;m_128347_(Ljava/lang/String;D)V"), remap = false, require = 1)
    private static void jja$resolvePersistentDoubleWrite(CompoundTag tag, String key, double value, Operation<Void> original,
            @Local(argsOnly = true, ordinal = 0) Entity entity, @Local(argsOnly = true, ordinal = 1) Entity immediatesourceentity) {
        // The write goes through the same adapter method as the read, with the value being written
        // standing in for a read value; the adapter's result is what gets stored under the key.
        original.call(tag, key, CannonFlyingProcedureAdapter.resolvePersistentDouble(entity, immediatesourceentity, tag, key, value));
    }

    /**
     * Every LivingEntity.m_21023_ check in execute; the adapter changes only the domain amplification
     * answer.
     */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/LivingEntity;m_21023_(Lnet/minecraft/world/effect/MobEffect;)Z"), remap = false, require = 1)
    private static boolean jja$treatDomainAmplificationAsUnstable(LivingEntity living, MobEffect effect, Operation<Boolean> original) {
        // The native effect test runs first, and its boolean is passed along with the entity and
        // effect; the adapter's boolean is what execute receives.
        return CannonFlyingProcedureAdapter.shouldTreatDomainAmplificationAsUnstable(living, effect, original.call(living, effect));
    }
}
