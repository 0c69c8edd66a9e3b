/*
 * Static helpers for a humanoid-model render path: one tests whether a model is a Twinned Body
 * carrier, one applies Body-Health player visibility and returns a snapshot, and one hands that
 * snapshot back to restore the model.
 */
package com.miravio.jja.integration.minecraft.adapter.client;

import com.miravio.jja.jujutsu.body.client.BodyHealthPlayerModelVisibility;
import com.miravio.jja.jujutsu.trait.twinnedbody.client.TwinnedBodyCarrierModelContract;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;

final class HumanoidModelAdapter {
    private HumanoidModelAdapter() {}

    public static boolean isTwinnedBodyCarrier(HumanoidModel<?> model) {
        return model instanceof TwinnedBodyCarrierModelContract carrier
                && carrier.jja$isTwinnedBodyCarrier();
    }

    public static BodyHealthPlayerModelVisibility.PlayerVisibilitySnapshot applyBodyHealthPlayerVisibility(HumanoidModel<?> model) {
        return BodyHealthPlayerModelVisibility.applyPreparedPlayerModel(model);
    }

    public static void restoreBodyHealthPlayerVisibility(HumanoidModel<?> model, BodyHealthPlayerModelVisibility.PlayerVisibilitySnapshot snapshot) {
        // A null snapshot, or a model that is not a PlayerModel, leaves the model untouched.
        if (snapshot != null && model instanceof PlayerModel<?> player) {
            snapshot.restore(player);
        }
    }
}
