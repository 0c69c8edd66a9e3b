package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.procedure.DomainExpansionBattleProcedureAdapter;
import com.llamalad7.mixinextras.expression.Definition;
import com.llamalad7.mixinextras.expression.Expression;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;
import com.llamalad7.mixinextras.sugar.Share;
import com.llamalad7.mixinextras.sugar.ref.LocalDoubleRef;

import net.mcreator.jujutsucraft.procedures.DomainExpansionBattleProcedure;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;

import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * The native barrier build: its radius, centre, speed and blocks follow the projected domain session,
 * and its marker opens or joins that session. replaceFailedClashRandomRepaint sits on a value that
 * nothing here shows: it is not joined.
 */
@Mixin(value = DomainExpansionBattleProcedure.class, remap = false)
public abstract class DomainExpansionBattleProcedureMixin {

    /**
     * Every read of the map's DomainExpansionRadius in execute.
     */
    @ModifyExpressionValue(method = "execute", at = @At(value = "FIELD",
            target = "Lnet/mcreator/jujutsucraft/network/JujutsucraftModVariables$MapVariables;DomainExpansionRadius:D",
            opcode = Opcodes.GETFIELD), remap = false, require = 1)
    private static double jja$currentRadius(double radius, @Local(argsOnly = true) LevelAccessor world,
            @Local(argsOnly = true) Entity entity) {
        return DomainExpansionBattleProcedureAdapter.resolveCurrentRadius(world, entity, radius);
    }

    /**
     * The speed operand of each counter x speed product whose counter is read from cnt1 or cnt_cover
     * (inferred: the mod's own build of this barrier, DomainBarrierBuildService, grows its progress
     * radius so, and DomainNativeBarrierProgress reads the native counter from those keys). The native
     * speed is shared with the marker handler, as a marker added after this read opens the session.
     */
    @ModifyExpressionValue(method = "execute", at = @At("MIXINEXTRAS:EXPRESSION"), remap = false, require = 1)
    @Definition(id = "m_128459_", method = "Lnet/minecraft/nbt/CompoundTag;m_128459_(Ljava/lang/String;)D", remap = false)
    @Expression({"?.m_128459_('cnt1') * @(?)", "?.m_128459_('cnt_cover') * @(?)"})
    private static double jja$barrierSpeed(double speed, @Local(argsOnly = true) LevelAccessor world,
            @Local(argsOnly = true) Entity entity, @Share("jja$speed") LocalDoubleRef nativeSpeed) {
        nativeSpeed.set(speed);
        return DomainExpansionBattleProcedureAdapter.scaleInteriorBarrierSpeed(world, entity, speed);
    }

    /**
     * Every getDouble in execute; the adapter answers only the x/y/z_pos_doma keys.
     */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/nbt/CompoundTag;m_128459_(Ljava/lang/String;)D"), remap = false, require = 1)
    private static double jja$spatialValue(CompoundTag data, String key, Operation<Double> original,
            @Local(argsOnly = true) LevelAccessor world, @Local(argsOnly = true) Entity entity) {
        return DomainExpansionBattleProcedureAdapter.resolveSpatialValue(world, entity, key, original.call(data, key));
    }

    /**
     * Every block set in execute is observed as part of the native build; the block entity there
     * before it is kept on the barrier that replaces it (inferred: the replacement is this call).
     */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/level/LevelAccessor;m_7731_(Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/block/state/BlockState;I)Z"),
            remap = false, require = 1)
    private static boolean jja$nativeBlockPlacement(LevelAccessor world, BlockPos pos, BlockState state, int flags,
            Operation<Boolean> original) {
        CompoundTag replaced = DomainExpansionBattleProcedureAdapter.captureNativeReplacementBlockEntity(world, pos);
        boolean placed = original.call(world, pos, state, flags);
        DomainExpansionBattleProcedureAdapter.attachNativeReplacementBlockEntity(world, pos, replaced);
        DomainExpansionBattleProcedureAdapter.observeNativeBlockPlacement(world, pos);
        return placed;
    }

    /**
     * Every entity execute adds to the level is taken as the barrier marker of its entity (class b,
     * inferred: each ServerLevel.m_7967_ call); an added marker opens or joins the owner's session,
     * and the speed this execute already read is handed to it, so it survives the next build's observe.
     */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/server/level/ServerLevel;m_7967_(Lnet/minecraft/world/entity/Entity;)Z"),
            remap = false, require = 1)
    private static boolean jja$nativeBarrierMarker(ServerLevel level, Entity marker, Operation<Boolean> original,
            @Local(argsOnly = true) Entity entity, @Share("jja$speed") LocalDoubleRef nativeSpeed) {
        boolean added = original.call(level, marker);
        if (added) {
            DomainExpansionBattleProcedureAdapter.attachNativeBarrierMarker(level, entity, marker);
            if (nativeSpeed.get() > 0.0D) {
                DomainExpansionBattleProcedureAdapter.scaleInteriorBarrierSpeed(level, entity, nativeSpeed.get());
            }
        }
        return added;
    }
}
