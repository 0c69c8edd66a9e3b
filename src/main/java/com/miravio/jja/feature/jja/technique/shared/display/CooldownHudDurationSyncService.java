/*
 * Sends the player's cooldown-HUD durations from server to client as one
 * JjaCooldownHudDurationMessage per effect kind. syncAll sends every kind, and syncChangedEffect
 * resends only the kind that matches a changed effect. clearRemovedEffect sends zero for a removed
 * effect. Durations come from CooldownHudDurationResolver, so the HUD can show a longer hidden
 * effect instead of the outer one.
 */
package com.miravio.jja.feature.jja.technique.shared.display;

import com.miravio.jja.feature.jja.technique.shared.display.network.JjaCooldownHudDurationMessage;
import com.miravio.jja.network.JjaPacketSenders;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

public final class CooldownHudDurationSyncService {
    private CooldownHudDurationSyncService() {
    }

    public static void syncAll(ServerPlayer player) {
        if (player == null) {
            return;
        }
        for (CooldownHudEffectKind kind : CooldownHudEffectKind.values()) {
            sync(player, kind);
        }
    }

    public static void syncChangedEffect(@Nullable LivingEntity livingEntity, @Nullable MobEffectInstance effectInstance) {
        // Only server players get packets. Other entities, null effects and effects that match no
        // kind are ignored.
        if (!(livingEntity instanceof ServerPlayer player) || effectInstance == null) {
            return;
        }
        CooldownHudEffectKind kind = CooldownHudEffectKind.fromEffect(effectInstance.m_19544_());
        if (kind != null) {
            sync(player, kind);
        }
    }

    public static void clearRemovedEffect(@Nullable LivingEntity livingEntity, @Nullable MobEffectInstance effectInstance) {
        if (!(livingEntity instanceof ServerPlayer player) || effectInstance == null) {
            return;
        }
        CooldownHudEffectKind kind = CooldownHudEffectKind.fromEffect(effectInstance.m_19544_());
        if (kind != null) {
            // The client treats zero as an order to delete its entry for that kind.
            send(player, kind, 0);
        }
    }

    private static void sync(ServerPlayer player, CooldownHudEffectKind kind) {
        // A null instance resolves to 0, and that clears the client entry.
        MobEffectInstance effectInstance = player.m_21124_(kind.effect());
        int durationTicks = CooldownHudDurationResolver.resolveLongestFiniteDuration(effectInstance);
        send(player, kind, durationTicks);
    }

    private static void send(ServerPlayer player, CooldownHudEffectKind kind, int durationTicks) {
        JjaPacketSenders.sendToPlayer(player,
                new JjaCooldownHudDurationMessage(kind, Math.max(durationTicks, 0)));
    }
}
