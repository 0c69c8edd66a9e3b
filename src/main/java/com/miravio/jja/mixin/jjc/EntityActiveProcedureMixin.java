package com.miravio.jja.mixin.jjc;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;
import com.llamalad7.mixinextras.sugar.Share;
import com.llamalad7.mixinextras.sugar.ref.LocalRef;
import com.miravio.jja.integration.jjc.adapter.procedure.EntityActiveProcedureAdapter;

import net.mcreator.jujutsucraft.procedures.EntityActiveProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.IForgeRegistry;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * The equipment read hands the Mahoraga adaptation loop context to the other handlers of one call
 * through a shared local. applyHighestDamageTarget and shouldSkipJjcSetHealth name no call or value
 * inside the procedure, and finalizeJjcAdaptationOutput needs three of the procedure's own locals
 * the adapter does not name; they are not joined here.
 */
@Mixin(value = EntityActiveProcedure.class, remap = false)
public abstract class EntityActiveProcedureMixin {
    /** Every LivingEntity m_6844_ read in execute; a read that starts an adaptation loop keeps its context. */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/entity/LivingEntity;m_6844_(Lnet/minecraft/world/entity/EquipmentSlot;)Lnet/minecraft/world/item/ItemStack;"), remap = false, require = 1)
    private static ItemStack jja$resolveEntityActiveEquipmentRead(LivingEntity living, EquipmentSlot slot,
            Operation<ItemStack> original, @Local(argsOnly = true) Entity entity,
            @Share("jja$adaptation") LocalRef<Object> adaptation) {
        EntityActiveProcedureAdapter.EquipmentRead read =
                EntityActiveProcedureAdapter.resolveEntityActiveEquipmentRead(entity, living, slot, original.call(living, slot));
        if (read.context() != null) {
            adaptation.set(read.context());
        }
        return read.stack();
    }

    /** Every CompoundTag.m_128461_ string read in execute (place inferred): the numbered DATA keys of the loop. */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE", target = "Lnet/minecraft/nbt/CompoundTag;m_128461_(Ljava/lang/String;)Ljava/lang/String;"), remap = false, require = 1)
    private static String jja$resolveJjcAdaptationDataKey(CompoundTag tag, String key, Operation<String> original,
            @Share("jja$adaptation") LocalRef<Object> adaptation) {
        return EntityActiveProcedureAdapter.resolveJjcAdaptationDataKey(adaptation.get(), tag, key, original.call(tag, key));
    }

    /** Every CompoundTag.m_128347_ write in execute (place inferred): the adaptation progress write. */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE", target = "Lnet/minecraft/nbt/CompoundTag;m_128347_(Ljava/lang/String;D)V"), remap = false, require = 1)
    private static void jja$resolveJjcAdaptationProgressWrite(CompoundTag tag, String key, double value, Operation<Void> original,
            @Share("jja$adaptation") LocalRef<Object> adaptation) {
        original.call(tag, key, EntityActiveProcedureAdapter.resolveJjcAdaptationProgressWrite(adaptation.get(), tag, key, value));
    }

    /** Every message shown to a player in execute (place inferred): the generic adaptation message. */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/player/Player;m_5661_(Lnet/minecraft/network/chat/Component;Z)V"), remap = false, require = 1)
    private static void jja$resolveJjcGenericAdaptationMessage(Player player, Component message, boolean actionBar,
            Operation<Void> original, @Share("jja$adaptation") LocalRef<Object> adaptation) {
        original.call(player, EntityActiveProcedureAdapter.resolveJjcGenericAdaptationMessage(adaptation.get(), message), actionBar);
    }

    /** Every registry lookup in execute (place inferred): the adaptation sound. */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE", target = "Lnet/minecraftforge/registries/IForgeRegistry;getValue(Lnet/minecraft/resources/ResourceLocation;)Ljava/lang/Object;"), remap = false, require = 1)
    private static Object jja$resolveJjcSoundValue(IForgeRegistry<?> registry, ResourceLocation location, Operation<Object> original,
            @Share("jja$adaptation") LocalRef<Object> adaptation) {
        return EntityActiveProcedureAdapter.resolveJjcSoundValue(adaptation.get(), location, original.call(registry, location));
    }

    /** Every effect removal in execute (place inferred): a regeneration the loop's heal handled stays. */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/LivingEntity;m_21195_(Lnet/minecraft/world/effect/MobEffect;)Z"), remap = false, require = 1)
    private static boolean jja$shouldSkipJjcRegenerationRemoval(LivingEntity living, MobEffect effect, Operation<Boolean> original,
            @Share("jja$adaptation") LocalRef<Object> adaptation) {
        if (EntityActiveProcedureAdapter.shouldSkipJjcRegenerationRemoval(adaptation.get(), living, effect)) {
            return false;
        }
        return original.call(living, effect);
    }

    /** The damage ledger of an entity out of combat is cleared after each tick, on every return path. */
    @Inject(method = "execute", at = @At("RETURN"), remap = false, require = 1)
    private static void jja$clearDamageLedgerIfNonCombat(CallbackInfo ci, @Local(argsOnly = true) Entity entity) {
        EntityActiveProcedureAdapter.clearDamageLedgerIfNonCombat(entity);
    }
}
