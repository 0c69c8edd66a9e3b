/*
 * Lets the per-part draw calls of a PlayerModel pick a body-health overlay without being told
 * which entity is drawn. prepare clears a per-thread map and registers each body part under two
 * model parts of the given model, keyed by object identity. resolvePreparedPartOverlay then looks
 * a part up and returns the passed overlay unchanged when the part is not registered. prepare
 * therefore has to run before each entity's parts are drawn, or lookups use the previous entity.
 */
package com.miravio.jja.jujutsu.body.client;

import com.miravio.jja.jujutsu.body.BodyPart;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class BodyHealthPlayerModelTint {
    private static final ThreadLocal<Map<ModelPart, PartRenderState>> PART_RENDER_STATES = ThreadLocal.withInitial(IdentityHashMap::new);

    private BodyHealthPlayerModelTint() {
    }

    public static void prepare(LivingEntity livingEntity, PlayerModel<?> model) {
        Map<ModelPart, PartRenderState> states = PART_RENDER_STATES.get();
        // Cleared before the null checks so an early return still leaves no entries from the
        // previous entity.
        states.clear();
        if (livingEntity == null || model == null) {
            return;
        }

        addPartState(states, livingEntity, model.f_102808_, BodyPart.HEAD);
        addPartState(states, livingEntity, model.f_102809_, BodyPart.HEAD);
        addPartState(states, livingEntity, model.f_102810_, BodyPart.TORSO);
        addPartState(states, livingEntity, model.f_103378_, BodyPart.TORSO);
        addPartState(states, livingEntity, model.f_102812_, BodyPart.LEFT_ARM);
        addPartState(states, livingEntity, model.f_103374_, BodyPart.LEFT_ARM);
        addPartState(states, livingEntity, model.f_102811_, BodyPart.RIGHT_ARM);
        addPartState(states, livingEntity, model.f_103375_, BodyPart.RIGHT_ARM);
        addPartState(states, livingEntity, model.f_102814_, BodyPart.LEFT_LEG);
        addPartState(states, livingEntity, model.f_103376_, BodyPart.LEFT_LEG);
        addPartState(states, livingEntity, model.f_102813_, BodyPart.RIGHT_LEG);
        addPartState(states, livingEntity, model.f_103377_, BodyPart.RIGHT_LEG);
    }

    public static int resolvePreparedPartOverlay(ModelPart part, int packedOverlay) {
        PartRenderState state = PART_RENDER_STATES.get().get(part);
        return state == null ? packedOverlay : state.resolveOverlay(packedOverlay);
    }

    /**
     * For controlled entities the damage overlay from BodyHealthDamageOverlayState wins whenever
     * it is not f_118083_; only in that case does the wound overlay from health apply.
     */
    public static int resolveOverlay(LivingEntity livingEntity, BodyPart part, int packedOverlay) {
        if (!BodyHealthPartOverlay.shouldControlRendering(livingEntity)) {
            return BodyHealthDamageOverlayState.resolveVanillaDamageOverlay(livingEntity, packedOverlay);
        }

        int damageOverlay = BodyHealthDamageOverlayState.resolvePartOverlay(livingEntity, part, packedOverlay);
        return damageOverlay != OverlayTexture.f_118083_
            ? damageOverlay
            : BodyHealthPartOverlay.resolveWoundOverlay(livingEntity, part);
    }

    public static int resolveWoundOverlay(float healthRatio) {
        return BodyHealthPartOverlay.resolveWoundOverlay(healthRatio);
    }

    private static void addPartState(Map<ModelPart, PartRenderState> states, LivingEntity livingEntity, ModelPart part, BodyPart bodyPart) {
        // When the entity is not controlled nothing is stored, so every lookup falls back to the
        // packed overlay passed in.
        if (part != null && BodyHealthPartOverlay.shouldControlRendering(livingEntity)) {
            states.put(part, new PartRenderState(livingEntity, bodyPart));
        }
    }

    /**
     * Holds the entity rather than a computed overlay, so the overlay is worked out at draw time
     * from the entity's current state.
     */
    private record PartRenderState(LivingEntity livingEntity, BodyPart bodyPart) {
        private int resolveOverlay(int packedOverlay) {
            return BodyHealthPlayerModelTint.resolveOverlay(this.livingEntity, this.bodyPart, packedOverlay);
        }
    }
}
