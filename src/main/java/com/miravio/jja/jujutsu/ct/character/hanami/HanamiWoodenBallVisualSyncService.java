/*
 * Tells clients tracking a wooden ball, plus the ball itself, its fixed shot direction or that the
 * direction is gone. Both methods send the same message keyed by the ball's UUID, with a flag
 * saying whether the direction is set. Null balls are ignored.
 */
package com.miravio.jja.jujutsu.ct.character.hanami;

import com.miravio.jja.jujutsu.ct.character.hanami.network.JjaHanamiWoodenBallVisualMessage;
import com.miravio.jja.network.ServerPlayTransport;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

final class HanamiWoodenBallVisualSyncService {
    private HanamiWoodenBallVisualSyncService() {
    }

    public static void syncShotDirection(@Nullable Entity ball, Vec3 direction) {
        if (ball == null) {
            return;
        }
        ServerPlayTransport.sendToTrackingEntityAndSelf(
                ball,
                new JjaHanamiWoodenBallVisualMessage(ball.m_20148_(), true, direction.f_82479_, direction.f_82480_, direction.f_82481_)
        );
    }

    /**
     * The flag is false and the vector is zero, so clients drop any stored direction.
     */
    public static void clearShotDirection(@Nullable Entity ball) {
        if (ball == null) {
            return;
        }
        ServerPlayTransport.sendToTrackingEntityAndSelf(
                ball,
                new JjaHanamiWoodenBallVisualMessage(ball.m_20148_(), false, 0.0D, 0.0D, 0.0D)
        );
    }
}
