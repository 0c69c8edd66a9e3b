/*
 * Wraps DomainActiveProcedure.execute between enter and exit calls on
 * DomainActiveProcedureAdapter, and rewrites each CompoundTag m_128459_ double read inside it. The
 * read hook runs during the native call, so it always runs after enterDomainActiveTick for the
 * same entity and before the matching exit.
 */
package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.procedure.DomainActiveProcedureAdapter;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import net.mcreator.jujutsucraft.procedures.DomainActiveProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = DomainActiveProcedure.class, remap = false)
public abstract class DomainActiveProcedureMixin {

    /**
     * The whole native tick runs inside JJA's domain-active scope; finally closes it even if the
     * native code throws.
     */
    @WrapMethod(method = "execute", remap = false, require = 1)
    private static void jja$domainActiveTickScope(LevelAccessor world, double x, double y, double z, Entity entity,
            Operation<Void> original) {
        // Entering happens before the try, so if enterDomainActiveTick throws,
        // exitDomainActiveTick is not called.
        DomainActiveProcedureAdapter.enterDomainActiveTick(world, entity);
        try {
            original.call(world, x, y, z, entity);
        } finally {
            // The exit call gets only the entity, not the world that entering received.
            DomainActiveProcedureAdapter.exitDomainActiveTick(entity);
        }
    }

    /**
     * Every getDouble in execute (the skill_domain read, inferred) goes through the virtual domain
     * and Kenjaku's id remap.
     */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/nbt/CompoundTag;m_128459_(Ljava/lang/String;)D"), remap = false, require = 1)
    private static double jja$resolveSkillDomain(CompoundTag data, String key, Operation<Double> original,
            @Local(argsOnly = true) Entity entity) {
        // Every key reaches the adapter, not just one. The native double is read first, and the
        // adapter's return replaces it.
        return DomainActiveProcedureAdapter.resolveSkillDomain(entity, key, original.call(data, key));
    }
}
