package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.HollowPurpleProcedureAdapter;
import com.llamalad7.mixinextras.expression.Definition;
import com.llamalad7.mixinextras.expression.Expression;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;
import com.llamalad7.mixinextras.sugar.Share;
import com.llamalad7.mixinextras.sugar.ref.LocalBooleanRef;
import com.llamalad7.mixinextras.sugar.ref.LocalRef;
import com.miravio.jja.world.jjc.content.JjcAttribute;
import com.miravio.jja.world.jjc.content.JjcAttributes;

import net.mcreator.jujutsucraft.procedures.HollowPurpleProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = HollowPurpleProcedure.class, remap = false)
public abstract class HollowPurpleProcedureMixin {

    /** Each chant-step test "cnt5 > limit" in execute (place inferred from the adapter's cnt5 threshold). */
    @ModifyExpressionValue(method = "execute", at = @At("MIXINEXTRAS:EXPRESSION"), remap = false, require = 1)
    @Definition(id = "m_128459_", method = "Lnet/minecraft/nbt/CompoundTag;m_128459_(Ljava/lang/String;)D", remap = false)
    @Expression("?.m_128459_('cnt5') > ?")
    private static boolean jja$isChantStepReady(boolean original, @Local(argsOnly = true) Entity entity) {
        return HollowPurpleProcedureAdapter.isChantStepReady(entity, original);
    }

    /** Every health read in execute is the read entity's effective (body-part) health. */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/entity/LivingEntity;m_21223_()F"), remap = false, require = 1)
    private static float jja$getEffectiveHealth(LivingEntity living, Operation<Float> original) {
        return HollowPurpleProcedureAdapter.getEffectiveHealth(living, original.call(living));
    }

    /** The branch input: every crouch test on the caster in execute (place inferred). */
    @ModifyExpressionValue(method = "execute", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/entity/Entity;m_6144_()Z"), remap = false, require = 1)
    private static boolean jja$resolveConfiguredPurpleBranch(boolean original, @Local(argsOnly = true) Entity entity) {
        return HollowPurpleProcedureAdapter.resolveConfiguredPurpleBranch(entity, original);
    }

    /** Every CompoundTag m_128459_ read in execute; the adapter reroutes only the "size" key. */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/nbt/CompoundTag;m_128459_(Ljava/lang/String;)D"), remap = false, require = 1)
    private static double jja$resolvePurpleEffectiveSize(CompoundTag tag, String key, Operation<Double> original) {
        return HollowPurpleProcedureAdapter.resolvePurpleEffectiveSize(tag, key, original.call(tag, key));
    }

    /**
     * The place was inferred: every AttributeInstance.m_22100_ write in execute to the entity's own
     * ANIMATION_1 or ANIMATION_2 attribute is its animation. The animation entity is resolved once, at
     * the first such write of a run (the release animation is one-shot); while it is null those writes
     * are skipped, the adapter having reset the charge animation.
     */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/entity/ai/attributes/AttributeInstance;m_22100_(D)V"), remap = false, require = 1)
    private static void jja$resolveHollowPurpleAnimationEntity(AttributeInstance attribute, double value,
            Operation<Void> original, @Local(argsOnly = true) Entity entity,
            @Share("animationResolved") LocalBooleanRef resolved, @Share("animationEntity") LocalRef<Entity> animationEntity) {
        if (entity instanceof LivingEntity living && (attribute == living.m_21051_(JjcAttributes.get(JjcAttribute.ANIMATION_1))
                || attribute == living.m_21051_(JjcAttributes.get(JjcAttribute.ANIMATION_2)))) {
            if (!resolved.get()) {
                animationEntity.set(HollowPurpleProcedureAdapter.resolveHollowPurpleAnimationEntity(entity));
                resolved.set(true);
            }
            if (animationEntity.get() == null) {
                return;
            }
        }
        original.call(attribute, value);
    }
}
