package com.miravio.jja.mixin.minecraft;

import com.miravio.jja.integration.minecraft.adapter.PlayerAdapter;
import com.miravio.jja.integration.minecraft.adapter.PlayerEntityInteractionAdapter;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(Player.class)
public abstract class PlayerMixin {
    /**
     * Every define in the player's defineSynchedData shows its accessor and initial value to the
     * adapter, which keeps the Float one (absorption); the define itself always runs.
     */
    @WrapOperation(
            method = "m_8097_",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/network/syncher/SynchedEntityData;m_135372_(Lnet/minecraft/network/syncher/EntityDataAccessor;Ljava/lang/Object;)V"),
            remap = false,
            require = 1
    )
    private void jja$captureBodyHealthAbsorptionDataAccessor(SynchedEntityData data, EntityDataAccessor<Object> accessor,
                                                             Object value, Operation<Void> original) {
        PlayerAdapter.captureBodyHealthAbsorptionDataAccessor(accessor, value);
        original.call(data, accessor, value);
    }

    /** The whole attack runs inside one body-part drop motion capture, closed even if it throws. */
    @WrapMethod(method = "m_5706_", remap = false, require = 1)
    private void jja$captureAttackMotion(Entity target, Operation<Void> original) {
        try (PlayerAdapter.MotionCaptureScope scope = PlayerAdapter.beginAttackMotionCapture()) {
            original.call(target);
        }
    }

    /** Each knockback the attack gives is recorded with the target's motion from just before it. */
    @WrapOperation(
            method = "m_5706_",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/LivingEntity;m_147240_(DDD)V"),
            remap = false,
            require = 1
    )
    private void jja$recordAttackKnockbackMotion(LivingEntity target, double strength, double x, double z,
                                                 Operation<Void> original) {
        Vec3 preMotion = PlayerAdapter.captureMotion(target);
        original.call(target, strength, x, z);
        PlayerAdapter.recordMotionAfterKnockback(target, preMotion);
    }

    /**
     * interactOn runs inside the adapter's interaction scope; the action fixed at its start may
     * replace vanilla's result when the scope completes.
     */
    @WrapMethod(method = "m_36157_", remap = false, require = 1)
    private InteractionResult jja$routeEntityInteraction(Entity target, InteractionHand hand,
                                                         Operation<InteractionResult> original) {
        try (PlayerEntityInteractionAdapter.InteractionScope scope =
                     PlayerEntityInteractionAdapter.begin((Player) (Object) this, target, hand)) {
            return scope.complete(original.call(target, hand));
        }
    }

    /**
     * The target's own interact runs with the hand emptied while a scope action is pending, and its
     * result goes through the adapter.
     */
    @WrapOperation(
            method = "m_36157_",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/Entity;m_6096_(Lnet/minecraft/world/entity/player/Player;Lnet/minecraft/world/InteractionHand;)Lnet/minecraft/world/InteractionResult;"),
            remap = false,
            require = 1
    )
    private InteractionResult jja$routeTargetInteraction(Entity target, Player player, InteractionHand hand,
                                                         Operation<InteractionResult> original) {
        InteractionResult result;
        try (PlayerEntityInteractionAdapter.TargetInputScope input =
                     PlayerEntityInteractionAdapter.beginTargetInput(player, target, hand)) {
            result = original.call(target, player, hand);
        }
        return PlayerEntityInteractionAdapter.resolveTargetResult(result, player, target, hand);
    }
}
