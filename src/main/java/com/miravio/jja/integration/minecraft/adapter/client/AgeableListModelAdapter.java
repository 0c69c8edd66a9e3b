/*
 * Wraps body-health model visibility in an apply/restore pair. applyBodyHealthPlayerVisibility
 * first poses a PlayerModel for the entity held by BodyHealthHudRenderContext. For a HumanoidModel
 * it then applies visibility through HumanoidModelAdapter and wraps the returned snapshot.
 * restoreBodyHealthPlayerVisibility hands that snapshot back, so both calls belong to the same
 * model.
 */
package com.miravio.jja.integration.minecraft.adapter.client;

import com.miravio.jja.jujutsu.body.client.BodyHealthHudRenderContext;
import com.miravio.jja.jujutsu.body.client.BodyHealthPlayerModelVisibility;

import net.minecraft.client.model.AgeableListModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;

/**
 * Adapts classes from {@code net.minecraft.client.model}.
 */
public final class AgeableListModelAdapter {
    private AgeableListModelAdapter() {
    }

    public static VisibilitySnapshot applyBodyHealthPlayerVisibility(AgeableListModel<?> model) {
        if (model instanceof PlayerModel<?> playerModel) {
            PlayerModelAdapter.applyFinalBodyHealthHudPose(BodyHealthHudRenderContext.currentEntity(), playerModel);
        }
        BodyHealthPlayerModelVisibility.PlayerVisibilitySnapshot snapshot = model instanceof HumanoidModel<?> humanoidModel
                ? HumanoidModelAdapter.applyBodyHealthPlayerVisibility(humanoidModel)
                : null;
        // Null results for models that are not a HumanoidModel, or when the delegate gives null;
        // restore then passes null on.
        return snapshot == null ? null : new VisibilitySnapshot(snapshot);
    }

    public static void restoreBodyHealthPlayerVisibility(AgeableListModel<?> model, VisibilitySnapshot snapshot) {
        if (model instanceof HumanoidModel<?> humanoidModel) {
            HumanoidModelAdapter.restoreBodyHealthPlayerVisibility(humanoidModel, snapshot == null ? null : snapshot.delegate);
        }
    }

    public static final class VisibilitySnapshot {
        private final BodyHealthPlayerModelVisibility.PlayerVisibilitySnapshot delegate;

        private VisibilitySnapshot(BodyHealthPlayerModelVisibility.PlayerVisibilitySnapshot delegate) {
            this.delegate = delegate;
        }
    }
}
