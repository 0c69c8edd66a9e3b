package com.miravio.jja.mixin.jjc;

import com.llamalad7.mixinextras.expression.Definition;
import com.llamalad7.mixinextras.expression.Expression;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;
import com.miravio.jja.integration.jjc.adapter.procedure.AISukunaProcedureAdapter;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.procedures.AISukunaProcedure;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = AISukunaProcedure.class, remap = false)
public abstract class AISukunaProcedureMixin {
    /**
     * Every read of the domain expansion effect in execute sees the duration counted by JJA; other
     * effects read as they are. The place was inferred from the adapter's parameters.
     */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/entity/LivingEntity;m_21124_(Lnet/minecraft/world/effect/MobEffect;)Lnet/minecraft/world/effect/MobEffectInstance;"),
            remap = false, require = 1)
    private static MobEffectInstance jja$adjustDomainDuration(LivingEntity living, MobEffect effect,
            Operation<MobEffectInstance> original) {
        MobEffectInstance instance = original.call(living, effect);
        return effect == JujutsucraftModMobEffects.DOMAIN_EXPANSION.get()
                ? AISukunaProcedureAdapter.adjustDomainDuration(living, effect, instance)
                : instance;
    }

    /** Every LivingEntity m_6844_ read in execute. */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/entity/LivingEntity;m_6844_(Lnet/minecraft/world/entity/EquipmentSlot;)Lnet/minecraft/world/item/ItemStack;"), remap = false, require = 1)
    private static ItemStack jja$resolveEquipmentRead(LivingEntity living, EquipmentSlot slot, Operation<ItemStack> original) {
        return AISukunaProcedureAdapter.resolveEquipmentRead(living, slot, original.call(living, slot));
    }

    /** Every armour write through m_8061_: a set the equipment layer takes is not made natively. */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/entity/LivingEntity;m_8061_(Lnet/minecraft/world/entity/EquipmentSlot;Lnet/minecraft/world/item/ItemStack;)V"),
            remap = false, require = 1)
    private static void jja$handleLivingArmorSet(LivingEntity living, EquipmentSlot slot, ItemStack stack,
            Operation<Void> original) {
        if (AISukunaProcedureAdapter.willHandleLivingArmorSet(living, slot, stack)
                && AISukunaProcedureAdapter.handleLivingArmorSet(living, slot, stack)) {
            return;
        }
        original.call(living, slot, stack);
    }

    /** Every write to a player's armour list (Inventory f_35975_), paired the same way. */
    @WrapOperation(method = "execute", at = @At("MIXINEXTRAS:EXPRESSION"), remap = false, require = 1)
    @Definition(id = "f_35975_", field = "Lnet/minecraft/world/entity/player/Inventory;f_35975_:Lnet/minecraft/core/NonNullList;", remap = false)
    @Definition(id = "set", method = "Lnet/minecraft/core/NonNullList;set(ILjava/lang/Object;)Ljava/lang/Object;", remap = false)
    @Expression("?.f_35975_.set(?, ?)")
    private static Object jja$handlePlayerArmorInventorySet(NonNullList<Object> armor, int index, Object stack,
            Operation<Object> original, @Local(argsOnly = true) Entity entity) {
        ItemStack itemStack = (ItemStack) stack;
        if (AISukunaProcedureAdapter.willHandlePlayerArmorInventorySet(entity, index, itemStack)
                && AISukunaProcedureAdapter.handlePlayerArmorInventorySet(entity, index, itemStack)) {
            return armor.get(index);
        }
        return original.call(armor, index, stack);
    }

    /**
     * The place was inferred: every random integer the procedure draws (Mth.m_216271_) is taken as
     * the random technique candidate.
     */
    @ModifyExpressionValue(method = "execute", at = @At(value = "INVOKE", target = "Lnet/minecraft/util/Mth;m_216271_(Lnet/minecraft/util/RandomSource;II)I"), remap = false, require = 1)
    private static int jja$resolveRandomTechniqueCandidate(int candidate, @Local(argsOnly = true) Entity entity) {
        return AISukunaProcedureAdapter.resolveRandomTechniqueCandidate(entity, candidate);
    }

    /**
     * The place was inferred: every CompoundTag.m_128359_ string write in execute is taken as a
     * texture change; the adapter syncs the twinned body after the perfect-form texture only.
     */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE", target = "Lnet/minecraft/nbt/CompoundTag;m_128359_(Ljava/lang/String;Ljava/lang/String;)V"), remap = false, require = 1)
    private static void jja$syncNativeTwinnedBodyAfterTextureChange(CompoundTag tag, String key, String value,
            Operation<Void> original, @Local(argsOnly = true) Entity entity) {
        original.call(tag, key, value);
        AISukunaProcedureAdapter.syncNativeTwinnedBodyAfterTextureChange(entity, value);
    }
}
