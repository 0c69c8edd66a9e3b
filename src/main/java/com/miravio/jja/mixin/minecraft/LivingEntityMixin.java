package com.miravio.jja.mixin.minecraft;

import com.miravio.jja.integration.minecraft.adapter.LivingEntityAdapter;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LivingEntity.class)
public abstract class LivingEntityMixin {
    /**
     * Every define in defineSynchedData shows its accessor and initial value to the adapter, which
     * keeps the Float one (health); the define itself always runs.
     */
    @WrapOperation(
            method = "m_8097_",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/network/syncher/SynchedEntityData;m_135372_(Lnet/minecraft/network/syncher/EntityDataAccessor;Ljava/lang/Object;)V"),
            remap = false,
            require = 1
    )
    private void jja$captureBodyHealthDataAccessor(SynchedEntityData data, EntityDataAccessor<Object> accessor, Object value,
                                                   Operation<Void> original) {
        LivingEntityAdapter.captureBodyHealthDataAccessor(accessor, value);
        original.call(data, accessor, value);
    }

    /**
     * Body health takes the heal first; when it did not, vanilla heals and the gain over the health
     * read before is recorded.
     */
    @WrapMethod(method = "m_5634_", remap = false, require = 1)
    private void jja$routeBodyHealthHeal(float amount, Operation<Void> original) {
        LivingEntity self = (LivingEntity) (Object) this;
        if (LivingEntityAdapter.handleBodyHealthHeal(self, amount)) {
            return;
        }
        float nativeOldHealth = self.m_21223_();
        original.call(amount);
        LivingEntityAdapter.recordVanillaHeal(self, nativeOldHealth);
    }

    /** An absorption write the adapter takes over never reaches vanilla. */
    @Inject(method = "m_7911_", at = @At("HEAD"), cancellable = true, remap = false, require = 1)
    private void jja$routeBodyHealthAbsorptionWrite(float value, CallbackInfo ci) {
        if (LivingEntityAdapter.handleBodyHealthAbsorptionWrite((LivingEntity) (Object) this, value)) {
            ci.cancel();
        }
    }

    /**
     * The snapshot is taken before vanilla hurt runs; after it, the adapter compares and records,
     * then flushes the body-part drops the hurt left pending.
     */
    @WrapMethod(method = "m_6469_", remap = false, require = 1)
    private boolean jja$recordAfterHurt(DamageSource source, float amount, Operation<Boolean> original) {
        LivingEntity self = (LivingEntity) (Object) this;
        LivingEntityAdapter.HurtSnapshot beforeSnapshot = LivingEntityAdapter.capturePostHurtSnapshot(self);
        boolean nativeHurtSucceeded = original.call(source, amount);
        LivingEntityAdapter.handleAfterHurt(self, source, beforeSnapshot, nativeHurtSucceeded);
        LivingEntityAdapter.flushPendingBodyPartDropsAfterHurt(self);
        return nativeHurtSucceeded;
    }

    /** Forge's onLivingAttack answer goes through the adapter, which can only add a veto. */
    @WrapOperation(
            method = "m_6469_",
            at = @At(value = "INVOKE", target = "Lnet/minecraftforge/common/ForgeHooks;onLivingAttack(Lnet/minecraft/world/entity/LivingEntity;Lnet/minecraft/world/damagesource/DamageSource;F)Z"),
            remap = false,
            require = 1
    )
    private boolean jja$resolveLivingAttackAdmission(LivingEntity entity, DamageSource source, float amount,
                                                     Operation<Boolean> original) {
        return LivingEntityAdapter.resolveLivingAttackAdmission(entity, source, original.call(entity, source, amount));
    }

    /**
     * The knockback in hurt is skipped when the adapter suppresses it; otherwise the motion before
     * and after it is recorded for body-part drops.
     */
    @WrapOperation(
            method = "m_6469_",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/LivingEntity;m_147240_(DDD)V"),
            remap = false,
            require = 1
    )
    private void jja$knockbackAfterHurt(LivingEntity entity, double strength, double x, double z, Operation<Void> original,
                                        @Local(argsOnly = true) DamageSource source) {
        if (LivingEntityAdapter.shouldSuppressVanillaHurtKnockback(source)) {
            return;
        }
        Vec3 beforeMotion = entity.m_20184_();
        original.call(entity, strength, x, z);
        LivingEntityAdapter.recordBodyPartDropMotion(entity, beforeMotion, entity.m_20184_());
    }

    /** When the vanilla hands hold no totem, the extra hands get their turn. */
    @ModifyReturnValue(method = "m_21262_", at = @At("RETURN"), remap = false, require = 1)
    private boolean jja$useExtraHandTotem(boolean original, DamageSource source) {
        return original || LivingEntityAdapter.tryUseExtraHandTotem((LivingEntity) (Object) this, source);
    }

    /** Every canBeSeenAsEnemy answer goes through the revive targeting rule. */
    @ModifyReturnValue(method = "m_142066_", at = @At("RETURN"), remap = false, require = 1)
    private boolean jja$resolveCanBeSeenAsCombatEnemy(boolean original) {
        return LivingEntityAdapter.resolveCanBeSeenAsCombatEnemy((LivingEntity) (Object) this, original);
    }

    /** A Hanami plant the entity may pass through counts as a ladder. */
    @ModifyReturnValue(method = "m_6147_", at = @At("RETURN"), remap = false, require = 1)
    private boolean jja$treatHanamiPlantAsLadder(boolean original) {
        return original || LivingEntityAdapter.shouldTreatHanamiPlantAsLadder((LivingEntity) (Object) this);
    }

    /** Runs after each vanilla tick; the adapter skips the client side. */
    @Inject(method = "m_8119_", at = @At("TAIL"), remap = false, require = 1)
    private void jja$tickShadowState(CallbackInfo ci) {
        LivingEntityAdapter.tickShadowState((LivingEntity) (Object) this);
    }

    /** A denied technique-start effect is refused before vanilla adds it. */
    @Inject(method = "m_147207_", at = @At("HEAD"), cancellable = true, remap = false, require = 1)
    private void jja$suppressDeniedTechniqueStartEffect(MobEffectInstance effectInstance, Entity source,
                                                        CallbackInfoReturnable<Boolean> cir) {
        if (LivingEntityAdapter.shouldSuppressDeniedTechniqueStartEffect((LivingEntity) (Object) this, effectInstance)) {
            cir.setReturnValue(false);
        }
    }

    /**
     * The invulnerableTime hurt compares with 10 for its damage cooldown (the one read there; place
     * inferred): the twinned-body echo and an active bypass see none, so the hit is not cut short.
     */
    @ModifyExpressionValue(
            method = "m_6469_",
            at = @At(value = "FIELD", target = "Lnet/minecraft/world/entity/LivingEntity;f_19802_:I", opcode = Opcodes.GETFIELD),
            remap = false,
            require = 1
    )
    private int jja$bypassDamageCooldown(int invulnerableTime, @Local(argsOnly = true) DamageSource source) {
        return LivingEntityAdapter.shouldBypassDamageCooldown((Entity) (Object) this, source) ? 0 : invulnerableTime;
    }

    /**
     * handleOnClimbable's scaffolding test on the feet state: a Hanami plant the entity passes
     * through counts as scaffolding, so it does not slide down it. Place inferred: each state test there.
     */
    @WrapOperation(
            method = "m_21297_",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/block/state/BlockState;m_60713_(Lnet/minecraft/world/level/block/Block;)Z"),
            remap = false,
            require = 1
    )
    private boolean jja$treatHanamiPlantAsScaffolding(BlockState feetState, Block block, Operation<Boolean> original) {
        return original.call(feetState, block)
                || LivingEntityAdapter.shouldTreatHanamiPlantAsScaffolding((LivingEntity) (Object) this, feetState);
    }

    /** After onEffectUpdated, a changed cooldown effect's duration reaches the client HUD. */
    @Inject(method = "m_141973_", at = @At("RETURN"), remap = false, require = 1)
    private void jja$syncCooldownHudDuration(MobEffectInstance effectInstance, boolean forced, Entity source, CallbackInfo ci) {
        LivingEntityAdapter.syncCooldownHudDuration((LivingEntity) (Object) this, effectInstance);
    }

    /** After onEffectRemoved, the removed cooldown effect's HUD duration is cleared. */
    @Inject(method = "m_7285_", at = @At("RETURN"), remap = false, require = 1)
    private void jja$clearCooldownHudDuration(MobEffectInstance effectInstance, CallbackInfo ci) {
        LivingEntityAdapter.clearCooldownHudDuration((LivingEntity) (Object) this, effectInstance);
    }
}
