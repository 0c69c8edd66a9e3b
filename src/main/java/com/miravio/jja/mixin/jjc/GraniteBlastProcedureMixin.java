package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.procedure.GraniteBlastProcedureAdapter;
import com.llamalad7.mixinextras.expression.Definition;
import com.llamalad7.mixinextras.expression.Expression;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsucraft.procedures.GraniteBlastProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

@Mixin(value = GraniteBlastProcedure.class, remap = false)
public abstract class GraniteBlastProcedureMixin {

    /** Every m_21023_ test in execute; the adapter lets domain amplification answer for UNSTABLE only. */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/entity/LivingEntity;m_21023_(Lnet/minecraft/world/effect/MobEffect;)Z"),
            remap = false, require = 1)
    private static boolean jja$treatDomainAmplificationAsUnstable(LivingEntity living, MobEffect effect,
            Operation<Boolean> original) {
        return GraniteBlastProcedureAdapter.shouldTreatDomainAmplificationAsUnstable(living, effect, original.call(living, effect));
    }

    /** The full-charge test "cnt6 >= limit" in execute (place inferred from the adapter's cnt6 threshold). */
    @ModifyExpressionValue(method = "execute", at = @At("MIXINEXTRAS:EXPRESSION"), remap = false, require = 1)
    @Definition(id = "m_128459_", method = "Lnet/minecraft/nbt/CompoundTag;m_128459_(Ljava/lang/String;)D", remap = false)
    @Expression("?.m_128459_('cnt6') >= ?")
    private static boolean jja$isFullChargeReached(boolean original, @Local(argsOnly = true) Entity entity) {
        return GraniteBlastProcedureAdapter.isFullChargeReached(entity, original);
    }

    /** The still-charging test "cnt6 < limit" in execute, the other side of the same threshold. */
    @ModifyExpressionValue(method = "execute", at = @At("MIXINEXTRAS:EXPRESSION"), remap = false, require = 1)
    @Definition(id = "m_128459_", method = "Lnet/minecraft/nbt/CompoundTag;m_128459_(Ljava/lang/String;)D", remap = false)
    @Expression("?.m_128459_('cnt6') < ?")
    private static boolean jja$isStillCharging(boolean original, @Local(argsOnly = true) Entity entity) {
        return GraniteBlastProcedureAdapter.isStillCharging(entity, original);
    }

    /**
     * The charge cost: each write of PlayerCursePowerChange in execute (place inferred). The change
     * it makes is resolved, written, and the spent amount recorded.
     */
    @WrapOperation(method = "execute", at = @At(value = "FIELD",
            target = "Lnet/mcreator/jujutsucraft/network/JujutsucraftModVariables$PlayerVariables;PlayerCursePowerChange:D",
            opcode = Opcodes.PUTFIELD), remap = false, require = 1)
    private static void jja$resolveChargeCEChange(JujutsucraftModVariables.PlayerVariables variables, double value,
            Operation<Void> original, @Local(argsOnly = true) Entity entity) {
        double change = GraniteBlastProcedureAdapter.resolveChargeCEChange(entity, value - variables.PlayerCursePowerChange);
        original.call(variables, variables.PlayerCursePowerChange + change);
        GraniteBlastProcedureAdapter.onChargeCESpent(entity, change);
    }

    /** Every CompoundTag m_128347_ write in execute; the adapter rescales only Damage and BlockDamage. */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/nbt/CompoundTag;m_128347_(Ljava/lang/String;D)V"), remap = false, require = 1)
    private static void jja$resolveStoredDouble(CompoundTag tag, String key, double value, Operation<Void> original,
            @Local(argsOnly = true) Entity entity) {
        original.call(tag, key, GraniteBlastProcedureAdapter.resolveStoredDouble(entity, key, value));
    }

    /** Each projectile added to the level (place inferred) is marked with its owner first. */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/level/Level;m_7967_(Lnet/minecraft/world/entity/Entity;)Z"),
            remap = false, require = 1)
    private static boolean jja$beforeFreshGraniteProjectile(Level level, Entity projectile, Operation<Boolean> original,
            @Local(argsOnly = true) Entity entity) {
        GraniteBlastProcedureAdapter.beforeFreshGraniteProjectile(entity, projectile);
        return original.call(level, projectile);
    }

    /** The speed of each Projectile m_6686_ shot in execute. */
    @ModifyArg(method = "execute", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/entity/projectile/Projectile;m_6686_(DDDFF)V"), index = 3,
            remap = false, require = 1)
    private static float jja$resolveProjectileSpeed(float speed) {
        return GraniteBlastProcedureAdapter.resolveProjectileSpeed(speed);
    }
}
