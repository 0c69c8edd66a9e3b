package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.procedure.GraniteBlast2ProcedureAdapter;
import com.llamalad7.mixinextras.expression.Definition;
import com.llamalad7.mixinextras.expression.Expression;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsucraft.procedures.GraniteBlast2Procedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = GraniteBlast2Procedure.class, remap = false)
public abstract class GraniteBlast2ProcedureMixin {

    /** Every m_21023_ test in execute; the adapter lets domain amplification answer for UNSTABLE only. */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/entity/LivingEntity;m_21023_(Lnet/minecraft/world/effect/MobEffect;)Z"),
            remap = false, require = 1)
    private static boolean jja$treatDomainAmplificationAsUnstable(LivingEntity living, MobEffect effect,
            Operation<Boolean> original) {
        return GraniteBlast2ProcedureAdapter.shouldTreatDomainAmplificationAsUnstable(living, effect, original.call(living, effect));
    }

    /** The full-charge test "cnt6 >= limit" in execute (place inferred from the adapter's cnt6 threshold). */
    @ModifyExpressionValue(method = "execute", at = @At("MIXINEXTRAS:EXPRESSION"), remap = false, require = 1)
    @Definition(id = "m_128459_", method = "Lnet/minecraft/nbt/CompoundTag;m_128459_(Ljava/lang/String;)D", remap = false)
    @Expression("?.m_128459_('cnt6') >= ?")
    private static boolean jja$isFullChargeReached(boolean original, @Local(argsOnly = true) Entity entity) {
        return GraniteBlast2ProcedureAdapter.isFullChargeReached(entity, original);
    }

    /** The still-charging test "cnt6 < limit" in execute, the other side of the same threshold. */
    @ModifyExpressionValue(method = "execute", at = @At("MIXINEXTRAS:EXPRESSION"), remap = false, require = 1)
    @Definition(id = "m_128459_", method = "Lnet/minecraft/nbt/CompoundTag;m_128459_(Ljava/lang/String;)D", remap = false)
    @Expression("?.m_128459_('cnt6') < ?")
    private static boolean jja$isStillCharging(boolean original, @Local(argsOnly = true) Entity entity) {
        return GraniteBlast2ProcedureAdapter.isStillCharging(entity, original);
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
        double change = GraniteBlast2ProcedureAdapter.resolveChargeCEChange(entity, value - variables.PlayerCursePowerChange);
        original.call(variables, variables.PlayerCursePowerChange + change);
        GraniteBlast2ProcedureAdapter.onChargeCESpent(entity, change);
    }

    /** Every CompoundTag m_128347_ write in execute; the adapter rescales only Damage and BlockDamage. */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/nbt/CompoundTag;m_128347_(Ljava/lang/String;D)V"), remap = false, require = 1)
    private static void jja$resolveStoredDouble(CompoundTag tag, String key, double value, Operation<Void> original,
            @Local(argsOnly = true) Entity entity) {
        original.call(tag, key, GraniteBlast2ProcedureAdapter.resolveStoredDouble(entity, key, value));
    }

    /** Each velocity set on an entity other than the caster (the projectile; place inferred), component by component. */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/entity/Entity;m_20256_(Lnet/minecraft/world/phys/Vec3;)V"),
            remap = false, require = 1)
    private static void jja$resolveProjectileSpeedComponent(Entity moved, Vec3 velocity, Operation<Void> original,
            @Local(argsOnly = true) Entity entity) {
        original.call(moved, moved == entity ? velocity : new Vec3(
                GraniteBlast2ProcedureAdapter.resolveProjectileSpeedComponent(velocity.f_82479_),
                GraniteBlast2ProcedureAdapter.resolveProjectileSpeedComponent(velocity.f_82480_),
                GraniteBlast2ProcedureAdapter.resolveProjectileSpeedComponent(velocity.f_82481_)));
    }
}
