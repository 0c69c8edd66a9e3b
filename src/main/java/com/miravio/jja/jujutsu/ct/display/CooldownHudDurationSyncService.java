/*
 * Pushes cooldown HUD tick counts from the server to one player, with one message per
 * CooldownHudEffectKind. A changed effect resends the resolved longest duration for its kind, a
 * removed effect sends 0, and syncAll refreshes every kind at once. Entities that are not server
 * players, and effects with no matching kind, are ignored.
 */
package com.miravio.jja.jujutsu.ct.display;

import com.miravio.jja.jujutsu.ct.jjc.display.CooldownHudEffectKind;
import com.miravio.jja.network.ServerPlayTransport;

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
        // Sends a message for every kind, including kinds the player has no instance of, which
        // resolve to 0.
        for (CooldownHudEffectKind kind : CooldownHudEffectKind.values()) {
            sync(player, kind);
        }
    }

    public static void syncChangedEffect(@Nullable LivingEntity entity, @Nullable MobEffectInstance effectInstance) {
        if (!(entity instanceof ServerPlayer player) || effectInstance == null) {
            return;
        }
        CooldownHudEffectKind kind = CooldownHudEffectKind.fromEffect(effectInstance.m_19544_());
        if (kind != null) {
            sync(player, kind);
        }
    }

    /**
     * Sends 0 directly, without looking up the player's current instance or walking its chain.
     */
    public static void clearRemovedEffect(@Nullable LivingEntity entity, @Nullable MobEffectInstance effectInstance) {
        if (!(entity instanceof ServerPlayer player) || effectInstance == null) {
            return;
        }
        CooldownHudEffectKind kind = CooldownHudEffectKind.fromEffect(effectInstance.m_19544_());
        if (kind != null) {
            send(player, kind, 0);
        }
    }

    private static void sync(ServerPlayer player, CooldownHudEffectKind kind) {
        // This lookup may return null, and the resolver maps null to 0.
        MobEffectInstance effectInstance = player.m_21124_(kind.effect());
        int durationTicks = CooldownHudDurationResolver.resolveLongestFiniteDuration(effectInstance);
        send(player, kind, durationTicks);
    }

    private static void send(ServerPlayer player, CooldownHudEffectKind kind, int durationTicks) {
        // Negative counts are clamped to 0 before the message is built.
        ServerPlayTransport.sendToPlayer(
                player,
                new JjaCooldownHudDurationMessage(kind, Math.max(durationTicks, 0)));
    }
}
