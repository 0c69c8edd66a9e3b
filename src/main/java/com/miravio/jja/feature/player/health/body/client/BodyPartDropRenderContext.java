/*
 * Records, per thread, which entity is being drawn as a body-part drop snapshot while a render
 * action runs, so rendering code can check whether to skip live rotations for that entity.
 */
package com.miravio.jja.feature.player.health.body.client;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
/**
 * Temporarily suppresses live player model rotations while body-part drop
 * entities render an isolated snapshot of the player model.
 */
public final class BodyPartDropRenderContext {

    /**
     * Null outside renderSnapshot.
     */
    private static final ThreadLocal<LivingEntity> SNAPSHOT_ENTITY = new ThreadLocal<>();

    private BodyPartDropRenderContext() {
    }

    public static void renderSnapshot(LivingEntity snapshotEntity, Runnable renderAction) {
        // Keeping the previous value lets nested calls restore the outer entity instead of
        // clearing it. The finally block restores it even when the render throws.
        LivingEntity previousEntity = SNAPSHOT_ENTITY.get();
        SNAPSHOT_ENTITY.set(snapshotEntity);
        try {
            renderAction.run();
        } finally {
            if (previousEntity == null) {
                SNAPSHOT_ENTITY.remove();
            } else {
                SNAPSHOT_ENTITY.set(previousEntity);
            }
        }
    }

    /**
     * Matches by reference, so only the exact instance passed to renderSnapshot counts; null
     * always returns false.
     */
    public static boolean shouldSuppressSnapshotRotations(@Nullable LivingEntity livingEntity) {
        return livingEntity != null && livingEntity == SNAPSHOT_ENTITY.get();
    }
}
