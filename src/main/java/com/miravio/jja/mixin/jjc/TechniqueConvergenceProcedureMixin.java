/*
 * Watches the double writes that the Convergence procedure makes, and calls the adapter once a
 * write has raised the caster's own cnt1 counter. Writes to other keys, to other tags, or that
 * lower or keep the counter still pass through unchanged.
 */
package com.miravio.jja.mixin.jjc;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;
import com.miravio.jja.integration.jjc.adapter.procedure.TechniqueConvergenceProcedureAdapter;

import net.mcreator.jujutsucraft.procedures.TechniqueConvergenceProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = TechniqueConvergenceProcedure.class, remap = false)
public abstract class TechniqueConvergenceProcedureMixin {
    /**
     * The place was inferred: every CompoundTag.m_128347_ write in execute; one that raises the
     * entity's own "cnt1" counter advances it, and the counter hook runs after it.
     */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE", target = "Lnet/minecraft/nbt/CompoundTag;m_128347_(Ljava/lang/String;D)V"), remap = false, require = 1)
    private static void jja$onCounterAdvanced(CompoundTag tag, String key, double value, Operation<Void> original,
            @Local(argsOnly = true) LevelAccessor world, @Local(argsOnly = true) Entity entity) {
        // The check runs before the write because afterwards the tag already holds the new value;
        // with 3.0 stored, writing 4.0 gives true, while a reset to 0.0 gives false, and an absent
        // key reads as 0.0.
        boolean advanced = "cnt1".equals(key) && entity != null && tag == entity.getPersistentData() && value > tag.m_128459_(key);
        original.call(tag, key, value);
        if (advanced) {
            // This runs only after the write, so the adapter reads the counter's new value.
            TechniqueConvergenceProcedureAdapter.onCounterAdvanced(world, entity);
        }
    }
}
