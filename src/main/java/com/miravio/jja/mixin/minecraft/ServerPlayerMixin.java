package com.miravio.jja.mixin.minecraft;

import com.miravio.jja.integration.minecraft.adapter.ServerPlayerAdapter;
import com.llamalad7.mixinextras.injector.v2.WrapWithCondition;
import com.llamalad7.mixinextras.sugar.Local;

import net.minecraft.network.PacketSendListener;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.damagesource.DamageSource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ServerPlayer.class)
public abstract class ServerPlayerMixin {
    /**
     * Runs in die once the death message is made, just before the combat kill packet goes out. When
     * the adapter puts the player into the revive wait, the rest of die is cancelled.
     */
    @Inject(
            method = "m_6667_",
            at = {
                    @At(value = "INVOKE", target = "Lnet/minecraft/server/network/ServerGamePacketListenerImpl;m_243119_(Lnet/minecraft/network/protocol/Packet;Lnet/minecraft/network/PacketSendListener;)V"),
                    @At(value = "INVOKE", target = "Lnet/minecraft/server/network/ServerGamePacketListenerImpl;m_9829_(Lnet/minecraft/network/protocol/Packet;)V")
            },
            cancellable = true,
            remap = false,
            require = 1
    )
    private void jja$enterReviveWaitingAfterVanillaDeathMessage(DamageSource damageSource, CallbackInfo ci) {
        if (ServerPlayerAdapter.tryEnterReviveWaitingAfterVanillaDeathMessage((ServerPlayer) (Object) this, damageSource)) {
            ci.cancel();
        }
    }

    /** The combat kill packet with the listener is sent only when the adapter allows it. */
    @WrapWithCondition(
            method = "m_6667_",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/server/network/ServerGamePacketListenerImpl;m_243119_(Lnet/minecraft/network/protocol/Packet;Lnet/minecraft/network/PacketSendListener;)V"),
            remap = false,
            require = 1
    )
    private boolean jja$sendCombatKillPacketWithListener(ServerGamePacketListenerImpl connection, Packet<?> packet,
                                                         PacketSendListener listener,
                                                         @Local(argsOnly = true) DamageSource damageSource) {
        return ServerPlayerAdapter.shouldSendCombatKillPacket((ServerPlayer) (Object) this, damageSource, packet);
    }

    /** The plain combat kill packet is sent only when the adapter allows it. */
    @WrapWithCondition(
            method = "m_6667_",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/server/network/ServerGamePacketListenerImpl;m_9829_(Lnet/minecraft/network/protocol/Packet;)V"),
            remap = false,
            require = 1
    )
    private boolean jja$sendCombatKillPacket(ServerGamePacketListenerImpl connection, Packet<?> packet,
                                             @Local(argsOnly = true) DamageSource damageSource) {
        return ServerPlayerAdapter.shouldSendCombatKillPacket((ServerPlayer) (Object) this, damageSource, packet);
    }
}
