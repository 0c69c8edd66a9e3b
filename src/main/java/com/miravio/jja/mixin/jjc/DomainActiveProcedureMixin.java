package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.procedure.DomainActiveProcedureAdapter;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.mcreator.jujutsucraft.procedures.DomainActiveProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;

/**
 * resolveSkillDomain sits on a read inside the procedure's body and is not joined here.
 */
@Mixin(value = DomainActiveProcedure.class, remap = false)
public abstract class DomainActiveProcedureMixin {

    /**
     * The whole native tick runs inside JJA's domain-active scope; finally closes it even if the
     * native code throws.
     */
    @WrapMethod(method = "execute", remap = false, require = 1)
    private static void jja$domainActiveTickScope(LevelAccessor world, double x, double y, double z, Entity entity,
            Operation<Void> original) {
        DomainActiveProcedureAdapter.enterDomainActiveTick(world, entity);
        try {
            original.call(world, x, y, z, entity);
        } finally {
            DomainActiveProcedureAdapter.exitDomainActiveTick(entity);
        }
    }
}
