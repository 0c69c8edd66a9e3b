package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.procedure.MalevolentShrineActiveProcedureAdapter;
import com.miravio.jja.jujutsu.barrier.de.MalevolentShrineSlashExecutionScope;
import com.miravio.jja.world.jjc.content.JjcEffect;
import com.miravio.jja.world.jjc.content.JjcEffects;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import net.mcreator.jujutsucraft.procedures.MalevolentShrineActiveProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;

import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

@Mixin(value = MalevolentShrineActiveProcedure.class, remap = false)
public abstract class MalevolentShrineActiveProcedureMixin {

    /**
     * The reads of the domain expansion effect by which the procedure times its steps (inferred:
     * each LivingEntity.m_21124_ call in execute) see its duration on the native clock; other
     * effects read as they are.
     */
    @WrapOperation(
            method = "execute",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/world/entity/LivingEntity;m_21124_(Lnet/minecraft/world/effect/MobEffect;)Lnet/minecraft/world/effect/MobEffectInstance;"),
            remap = false,
            require = 1)
    private static MobEffectInstance jja$adjustDomainDuration(LivingEntity livingEntity, MobEffect effect,
            Operation<MobEffectInstance> original) {
        MobEffectInstance instance = original.call(livingEntity, effect);
        return effect == JjcEffects.get(JjcEffect.DOMAIN_EXPANSION)
                ? MalevolentShrineActiveProcedureAdapter.adjustDomainDuration(livingEntity, effect, instance)
                : instance;
    }

    /**
     * The domain's range: every read of the configured radius (MapVariables.DomainExpansionRadius)
     * in execute; the place was inferred. A non-living caster keeps the native value.
     */
    @ModifyExpressionValue(
            method = "execute",
            at = @At(value = "FIELD", target = "Lnet/mcreator/jujutsucraft/network/JujutsucraftModVariables$MapVariables;DomainExpansionRadius:D", opcode = Opcodes.GETFIELD),
            remap = false,
            require = 1)
    private static double jja$adjustDomainRange(double radius, @Local(argsOnly = true) Entity entity) {
        return entity instanceof LivingEntity livingEntity
                ? MalevolentShrineActiveProcedureAdapter.adjustDomainRange(livingEntity, radius)
                : radius;
    }

    /**
     * One execute is one batch of shrine attacks (inferred); finally ends it even on a throw.
     */
    @WrapMethod(method = "execute", remap = false, require = 1)
    private static void jja$attackBatch(LevelAccessor world, double x, double y, double z, Entity entity,
            Operation<Void> original) {
        MalevolentShrineActiveProcedureAdapter.beginAttackBatch(entity);
        try {
            original.call(world, x, y, z, entity);
        } finally {
            MalevolentShrineActiveProcedureAdapter.endAttackBatch(entity);
        }
    }

    /**
     * Every range attack execute runs (inferred: each RangeAttackProcedure.execute call) runs under
     * the slash scope of the procedure's entity, inside the batch jja$attackBatch opens.
     */
    @WrapOperation(
            method = "execute",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/mcreator/jujutsucraft/procedures/RangeAttackProcedure;execute(Lnet/minecraft/world/level/LevelAccessor;DDDLnet/minecraft/world/entity/Entity;)V"),
            remap = false,
            require = 1)
    private static void jja$slashScope(LevelAccessor attackWorld, double x, double y, double z, Entity attacker,
            Operation<Void> original, @Local(argsOnly = true) LevelAccessor world, @Local(argsOnly = true) Entity entity) {
        try (MalevolentShrineSlashExecutionScope.Scope scope =
                MalevolentShrineActiveProcedureAdapter.enterNativeRangeAttack(world, entity)) {
            original.call(attackWorld, x, y, z, attacker);
        }
    }

    /**
     * Every double the procedure writes (inferred: each CompoundTag.m_128347_ call in execute); a
     * suppressed key writes back the value already stored.
     */
    @WrapOperation(
            method = "execute",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/nbt/CompoundTag;m_128347_(Ljava/lang/String;D)V"),
            remap = false,
            require = 1)
    private static void jja$resolveDoubleStateValue(CompoundTag tag, String key, double value, Operation<Void> original,
            @Local(argsOnly = true) Entity entity) {
        original.call(tag, key, MalevolentShrineActiveProcedureAdapter.resolveDoubleStateValue(key, value, entity));
    }

    /**
     * Every command the procedure runs (inferred: each Commands.m_230957_ call in execute); a slash
     * visual that must not run becomes a no-op command.
     */
    @ModifyArg(
            method = "execute",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/commands/Commands;m_230957_(Lnet/minecraft/commands/CommandSourceStack;Ljava/lang/String;)I"),
            index = 1,
            remap = false,
            require = 1)
    private static String jja$resolveSlashVisualCommand(String command, @Local(argsOnly = true) Entity entity) {
        return MalevolentShrineActiveProcedureAdapter.resolveSlashVisualCommand(command, entity);
    }
}
