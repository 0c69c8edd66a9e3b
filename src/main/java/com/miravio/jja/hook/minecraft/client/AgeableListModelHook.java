/*
 * Brackets a list-model render with body-health visibility changes. The apply call runs first and
 * returns a snapshot, and the restore call later takes that snapshot back. Player models also get
 * their final HUD pose from PlayerModelHook before visibility is applied. Only humanoid models
 * take part in the visibility step.
 */
package com.miravio.jja.hook.minecraft.client;

import com.miravio.jja.feature.player.health.body.client.BodyHealthHudRenderContext;
import com.miravio.jja.feature.player.health.body.client.BodyHealthPlayerModelVisibility;

import net.minecraft.client.model.AgeableListModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;

public final class AgeableListModelHook {
    private AgeableListModelHook() {
    }

    /**
     * Posing comes first so the visibility change acts on the HUD-posed model. The snapshot is
     * null for non-humanoid models, and it must be passed unchanged to
     * restoreBodyHealthPlayerVisibility.
     */
    public static BodyHealthPlayerModelVisibility.PlayerVisibilitySnapshot applyBodyHealthPlayerVisibility(AgeableListModel<?> model) {
        if (model instanceof PlayerModel<?> playerModel) {
            PlayerModelHook.applyFinalBodyHealthHudPose(BodyHealthHudRenderContext.currentEntity(), playerModel);
        }
        return model instanceof HumanoidModel<?> humanoidModel
                ? HumanoidModelHook.applyBodyHealthPlayerVisibility(humanoidModel)
                : null;
    }

    public static void restoreBodyHealthPlayerVisibility(
            AgeableListModel<?> model,
            BodyHealthPlayerModelVisibility.PlayerVisibilitySnapshot snapshot
    ) {
        // Non-humanoid models got a null snapshot from apply, so nothing is restored for them.
        if (model instanceof HumanoidModel<?> humanoidModel) {
            HumanoidModelHook.restoreBodyHealthPlayerVisibility(humanoidModel, snapshot);
        }
    }
}
