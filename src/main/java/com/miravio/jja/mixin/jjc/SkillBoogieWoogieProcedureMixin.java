package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.procedure.SkillBoogieWoogieProcedureAdapter;
import com.llamalad7.mixinextras.sugar.Local;

import net.mcreator.jujutsucraft.procedures.SkillBoogieWoogieProcedure;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

@Mixin(value = SkillBoogieWoogieProcedure.class, remap = false)
public abstract class SkillBoogieWoogieProcedureMixin {

    /**
     * Opens the CE particle context at HEAD; the matching exit sits at every normal return of
     * execute, so the procedure's particles in between take the entity's color.
     */
    @Inject(method = "execute", at = @At("HEAD"), remap = false, require = 1)
    private static void jja$enterCEParticleContext(CallbackInfo ci, @Local(argsOnly = true) Entity entity) {
        SkillBoogieWoogieProcedureAdapter.enterCEParticleContext(entity);
    }

    @Inject(method = "execute", at = @At("RETURN"), remap = false, require = 1)
    private static void jja$exitCEParticleContext(CallbackInfo ci) {
        SkillBoogieWoogieProcedureAdapter.exitCEParticleContext();
    }

    /**
     * The place was inferred: every getPersistentData call in execute remembers whose data the next
     * betrayal write goes to.
     */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/Entity;getPersistentData()Lnet/minecraft/nbt/CompoundTag;"), remap = false, require = 1)
    private static CompoundTag jja$capturePersistentDataOwner(Entity owner, Operation<CompoundTag> original) {
        return SkillBoogieWoogieProcedureAdapter.capturePersistentDataOwner(owner, original.call(owner));
    }

    /**
     * The place was inferred: every CompoundTag.m_128379_ boolean write in execute; a betrayal the
     * reflection rules refuse is not written.
     */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE", target = "Lnet/minecraft/nbt/CompoundTag;m_128379_(Ljava/lang/String;Z)V"), remap = false, require = 1)
    private static void jja$resolveBoogieWoogieBetrayal(CompoundTag tag, String key, boolean value, Operation<Void> original) {
        original.call(tag, key, SkillBoogieWoogieProcedureAdapter.resolveBoogieWoogieBetrayal(tag, key, value));
    }

    /**
     * The place was inferred: every player teleport of the swap; the caster who is swapped turns
     * around.
     */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE", target = "Lnet/minecraft/server/network/ServerGamePacketListenerImpl;m_9774_(DDDFF)V"), remap = false, require = 1)
    private static void jja$resolveSwapTeleportRotation(ServerGamePacketListenerImpl connection, double x, double y, double z, float yaw,
            float pitch, Operation<Void> original, @Local(argsOnly = true) Entity entity) {
        ServerPlayer player = connection.f_9743_;
        original.call(connection, x, y, z, SkillBoogieWoogieProcedureAdapter.resolveSwapTeleportYaw(player, entity, yaw), SkillBoogieWoogieProcedureAdapter.resolveSwapTeleportPitch(player, entity, pitch));
    }
}
