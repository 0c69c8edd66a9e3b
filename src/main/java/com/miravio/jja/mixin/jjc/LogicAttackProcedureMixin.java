/*
 * Feeds three points of JJC's attack-target check through LogicAttackProcedureAdapter: each
 * persistent boolean read, each entity-type tag test, and the final result. The two wrappers fire
 * while execute runs. Each calls the native operation first and passes its answer plus context to
 * the adapter. The return modifier then sees a result already shaped by those adjusted reads. All
 * three take the attacker and the candidate from execute's Entity parameters by ordinal, 0 for the
 * attacker and 1 for the candidate.
 */
package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.procedure.LogicAttackProcedureAdapter;
import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import net.mcreator.jujutsucraft.procedures.LogicAttackProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Routes JJC's attack-target decision, its persistent-flag reads and its entity-type tag tests through
 * the JJA targeting policies.
 */
@Mixin(value = LogicAttackProcedure.class, remap = false)
public abstract class LogicAttackProcedureMixin {

    /**
     * At("RETURN") matches each return instruction, so the result passes through here whichever
     * return path execute takes.
     */
    @ModifyReturnValue(method = "execute", at = @At("RETURN"), remap = false, require = 1)
    private static boolean jja$resolveAttackResult(boolean original, @Local(argsOnly = true) LevelAccessor world,
            @Local(argsOnly = true, ordinal = 0) Entity entity, @Local(argsOnly = true, ordinal = 1) Entity entityiterator) {
        // The argument order differs from the domain variant: here the native result comes first.
        return LogicAttackProcedureAdapter.resolveAttackResult(original, world, entity, entityiterator);
    }

    /** Every getBoolean in execute; the adapter filters by key and by the tag read. */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/nbt/CompoundTag;m_128471_(Ljava/lang/String;)Z"), remap = false, require = 1)
    private static boolean jja$resolvePersistentBooleanRead(CompoundTag data, String key, Operation<Boolean> original,
            @Local(argsOnly = true, ordinal = 0) Entity entity, @Local(argsOnly = true, ordinal = 1) Entity entityiterator) {
        // The native read always runs first, so the stored value is fetched even when the
        // adapter's answer replaces it.
        return LogicAttackProcedureAdapter.resolvePersistentBooleanRead(original.call(data, key), data, key, entity,
                entityiterator);
    }

    /** Every entity-type tag test in execute, answered for the candidate. */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/entity/EntityType;m_204039_(Lnet/minecraft/tags/TagKey;)Z"),
            remap = false, require = 1)
    private static boolean jja$resolveEntityTypeTagMatch(EntityType<?> type, TagKey<EntityType<?>> tag,
            Operation<Boolean> original, @Local(argsOnly = true, ordinal = 1) Entity entityiterator) {
        // The tested EntityType is not passed on, only the tag and the candidate. The answer is
        // therefore tied to entityiterator, whatever type execute calls the test on.
        return LogicAttackProcedureAdapter.resolveEntityTypeTagMatch(original.call(type, tag), tag, entityiterator);
    }
}
