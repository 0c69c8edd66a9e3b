/*
 * Tracks, per thread, which entity is currently being rendered as a snapshot. renderSnapshot marks
 * an entity for the duration of an action and then puts back any outer mark, so nested calls
 * unwind correctly. shouldSuppressSnapshotRotations asks whether a given entity is the one
 * currently marked.
 */
package com.miravio.jja.jujutsu.body.client;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class BodyPartDropRenderContext {
    private static final ThreadLocal<LivingEntity> SNAPSHOT_ENTITY = new ThreadLocal<>();

    private BodyPartDropRenderContext() {
    }

    // Marks the entity as a snapshot while the action runs, restoring any outer one afterwards.
    public static void renderSnapshot(LivingEntity snapshotEntity, Runnable renderAction) {
        LivingEntity previousEntity = SNAPSHOT_ENTITY.get();
        SNAPSHOT_ENTITY.set(snapshotEntity);
        try {
            renderAction.run();
        } finally {
            // With no outer entity, the value is removed rather than set to null, leaving the
            // thread's slot empty.
            if (previousEntity == null) {
                SNAPSHOT_ENTITY.remove();
            } else {
                SNAPSHOT_ENTITY.set(previousEntity);
            }
        }
    }

    public static boolean shouldSuppressSnapshotRotations(@Nullable LivingEntity livingEntity) {
        // Compares by reference, so only the exact marked instance matches. A null argument always
        // gives false.
        return livingEntity != null && livingEntity == SNAPSHOT_ENTITY.get();
    }
}
