/*
 * Reports whether the curtain suppresses an entity's render, answering exactly as
 * CurtainClientState.shouldSuppressEntityRender does for the possibly null entity.
 */
package com.miravio.jja.integration.minecraft.adapter.client;

import com.miravio.jja.jujutsu.barrier.curtain.client.CurtainClientState;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;

/**
 * Adapts classes from {@code net.minecraft.client.renderer.entity}.
 */
public final class EntityRenderDispatcherAdapter {
    private EntityRenderDispatcherAdapter() {
    }

    public static boolean shouldSuppressCurtainTargetRender(@Nullable Entity entity) {
        return CurtainClientState.shouldSuppressEntityRender(entity);
    }
}
