/*
 * Marks, for each thread, that code is running inside a skin-only HUD render, together with an
 * optional entity being rendered. renderSkinOnly raises a depth counter, runs the action and
 * lowers the counter in a finally block. Nested calls are supported, and the outer entity is
 * restored when an inner call returns. The four should... predicates all use the same condition:
 * depth above zero and a Player argument.
 */
package com.miravio.jja.jujutsu.body.client;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class BodyHealthHudRenderContext {

    private static final ThreadLocal<Integer> DEPTH = ThreadLocal.withInitial(() -> 0);
    private static final ThreadLocal<LivingEntity> CURRENT_ENTITY = new ThreadLocal<>();

    private BodyHealthHudRenderContext() {
    }

    public static void renderSkinOnly(Runnable action) {
        renderSkinOnly(null, action);
    }

    public static void renderSkinOnly(@Nullable LivingEntity entity, Runnable action) {
        // Captured before any overwrite, so a nested call can put back the outer entity.
        LivingEntity previousEntity = CURRENT_ENTITY.get();
        DEPTH.set(DEPTH.get() + 1);
        // A null entity leaves the outer call's entity visible through currentEntity inside the
        // nested call.
        if (entity != null) {
            CURRENT_ENTITY.set(entity);
        }
        try {
            action.run();
        } finally {
            int next = DEPTH.get() - 1;
            // When the outermost call exits, both thread-locals are removed rather than reset to
            // zero.
            if (next <= 0) {
                DEPTH.remove();
                CURRENT_ENTITY.remove();
            } else {
                DEPTH.set(next);
                if (previousEntity == null) {
                    CURRENT_ENTITY.remove();
                } else {
                    CURRENT_ENTITY.set(previousEntity);
                }
            }
        }
    }

    @Nullable
    public static LivingEntity currentEntity() {
        return CURRENT_ENTITY.get();
    }

    public static boolean shouldSuppressExtraPlayerLayer(@Nullable LivingEntity entity) {
        // Tests the argument passed in, not CURRENT_ENTITY, so any player rendered during the HUD
        // pass qualifies.
        return DEPTH.get() > 0 && entity instanceof Player;
    }

    public static boolean shouldFreezePlayerPose(@Nullable LivingEntity entity) {
        return DEPTH.get() > 0 && entity instanceof Player;
    }

    public static boolean shouldSuppressVanillaDamageOverlay(@Nullable LivingEntity entity) {
        return DEPTH.get() > 0 && entity instanceof Player;
    }

    public static boolean shouldSuppressTwinnedBodyTechniqueAnimation(@Nullable LivingEntity entity) {
        return DEPTH.get() > 0 && entity instanceof Player;
    }
}
