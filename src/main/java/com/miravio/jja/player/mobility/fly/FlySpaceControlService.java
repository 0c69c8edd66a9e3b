package com.miravio.jja.player.mobility.fly;

import com.miravio.jja.world.jjc.content.JjcEffect;
import com.miravio.jja.world.jjc.content.JjcEffects;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Flight by the space key while the fly effect lasts. A press in the air starts controlled flight
 * and lifts the player; while it is active the player glides down slowly and takes no fall
 * distance. It ends on landing or when the fly effect runs out.
 */
public final class FlySpaceControlService {
    private static final double ASCEND_SPEED = 0.42D;
    private static final double GLIDE_SPEED = -0.08D;
    private static final double JUMP_BOOST_PER_LEVEL = 0.1D;

    private static final Map<UUID, Control> CONTROLS = new ConcurrentHashMap<>();

    private FlySpaceControlService() {
    }

    public static void onSpacePressed(Player player) {
        if (player == null || player.m_20096_() || !hasFlyEffect(player)) {
            return;
        }
        Control control = CONTROLS.computeIfAbsent(player.m_20148_(), id -> new Control());
        control.held = true;
        Vec3 motion = player.m_20184_();
        player.m_20256_(new Vec3(motion.f_82479_, Math.max(motion.f_82480_, ASCEND_SPEED), motion.f_82481_));
        player.f_19789_ = 0.0F;
        markVelocityChanged(player);
    }

    public static void onSpaceReleased(Player player) {
        Control control = player == null ? null : CONTROLS.get(player.m_20148_());
        if (control != null) {
            control.held = false;
        }
    }

    /**
     * A backstep taken by a jump-boosted player loses the boost's lift, so the boost does not
     * launch the player upward.
     */
    public static Vec3 removeJumpBoostFromBackstep(Player player, Vec3 velocity) {
        if (player == null || velocity == null || velocity.f_82480_ <= 0.0D) {
            return velocity;
        }
        MobEffectInstance jumpBoost = player.m_21124_(MobEffects.f_19603_);
        if (jumpBoost == null) {
            return velocity;
        }
        double lift = JUMP_BOOST_PER_LEVEL * (jumpBoost.m_19564_() + 1);
        return new Vec3(velocity.f_82479_, Math.max(velocity.f_82480_ - lift, 0.0D), velocity.f_82481_);
    }

    public static boolean isControlledFlightActive(@Nullable Entity entity) {
        return entity != null && CONTROLS.containsKey(entity.m_20148_());
    }

    public static void clearRuntimeState(@Nullable Entity entity) {
        if (entity != null) {
            CONTROLS.remove(entity.m_20148_());
        }
    }

    /**
     * Runs each player tick: ends controlled flight when it no longer applies, else keeps the
     * descent slow and the fall distance at zero.
     */
    static void tick(Player player) {
        Control control = CONTROLS.get(player.m_20148_());
        if (control == null) {
            return;
        }
        if (player.m_20096_() || !player.m_6084_() || !hasFlyEffect(player)) {
            CONTROLS.remove(player.m_20148_());
            return;
        }
        Vec3 motion = player.m_20184_();
        if (!control.held && motion.f_82480_ < GLIDE_SPEED) {
            player.m_20256_(new Vec3(motion.f_82479_, GLIDE_SPEED, motion.f_82481_));
            markVelocityChanged(player);
        }
        control.held = false;
        player.f_19789_ = 0.0F;
    }

    private static boolean hasFlyEffect(LivingEntity entity) {
        return entity.m_21023_(JjcEffects.get(JjcEffect.FLY_EFFECT));
    }

    private static void markVelocityChanged(Player player) {
        if (player instanceof ServerPlayer serverPlayer) {
            serverPlayer.f_19864_ = true;
        }
    }

    private static final class Control {
        private boolean held;
    }
}
