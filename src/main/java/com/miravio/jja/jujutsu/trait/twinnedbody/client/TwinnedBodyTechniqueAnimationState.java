/*
 * Routes every client extra-arm animation call through one static port that can be swapped at
 * runtime, so callers keep fixed entry points while the playback backend changes. The port starts
 * as a do-nothing implementation that reports no animation. Each later call goes to whichever port
 * was installed last, and the volatile field lets an install on one thread be seen by calls on
 * other threads.
 */
package com.miravio.jja.jujutsu.trait.twinnedbody.client;

import java.util.Objects;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.player.AbstractClientPlayer;

/**
 * Client extra-arm animation facade.
 *
 * <p>Delegates to the installed {@link TwinnedBodyAnimationPort}; until one is
 * installed, no animation is played.</p>
 */
public final class TwinnedBodyTechniqueAnimationState {
    /**
     * Never null: it starts as the do-nothing port and install rejects null, so the delegating
     * methods need no null check.
     */
    private static volatile TwinnedBodyAnimationPort port = new NoAnimationPlayback();

    private TwinnedBodyTechniqueAnimationState() {}

    /** Installs the animation adapter. */
    public static void install(TwinnedBodyAnimationPort animationPort) {
        // A null argument throws NullPointerException naming "animationPort" and leaves the
        // previous port in place.
        port = Objects.requireNonNull(animationPort, "animationPort");
    }

    /**
     * The result comes straight from the port; before any install it is always false.
     */
    public static boolean playExtraArmAnimation(AbstractClientPlayer player, String name, boolean override, boolean suppress) {
        return port.play(player, name, override, suppress);
    }

    public static boolean hasActiveAnimation(@Nullable AbstractClientPlayer player) {
        return port.isActive(player);
    }

    /**
     * Before any install this is always false, so main arms are never reported as suppressed.
     */
    public static boolean shouldSuppressMainArms(@Nullable AbstractClientPlayer player) {
        return port.suppressesMainArms(player);
    }

    /**
     * Each delegate reads the port field once per call, so a concurrent install affects only later
     * calls.
     */
    public static void applyToCarrier(AbstractClientPlayer player, HumanoidModel<?> model, float partialTicks) {
        port.apply(player, model, partialTicks);
    }

    /** Ticks the installed animation adapter. */
    public static void tick() {
        port.tick();
    }

    /** Clears playback for one player. */
    public static void clear(@Nullable UUID playerId) {
        // A null id is passed through unchanged; the port decides how to handle it.
        port.clear(playerId);
    }

    public static void clearAll() {
        port.clearAll();
    }

    /**
     * The default port: every query answers false and every action does nothing, so the facade can
     * be called before install.
     */
    private static final class NoAnimationPlayback implements TwinnedBodyAnimationPort {

        @Override
        public boolean play(AbstractClientPlayer player, String name, boolean override, boolean suppress) {
            return false;
        }

        @Override
        public boolean isActive(@Nullable AbstractClientPlayer player) {
            return false;
        }

        @Override
        public boolean suppressesMainArms(@Nullable AbstractClientPlayer player) {
            return false;
        }

        @Override
        public void apply(AbstractClientPlayer player, HumanoidModel<?> model, float partialTicks) {
        }

        @Override
        public void tick() {
        }

        @Override
        public void clear(@Nullable UUID playerId) {
        }

        @Override
        public void clearAll() {
        }
    }
}
