/*
 * Tints a player's model parts toward red as their First Aid health drops. The hooks wrap
 * MixinExtras Operation calls. prepare runs per entity and clears a per-thread map keyed by
 * ModelPart identity. It then fills that map with a green/blue multiplier for every part whose
 * health ratio lies strictly between 0 and 1. renderPart and compilePart look up the part being
 * drawn, scale green and blue by the multiplier, leave red and alpha alone, and forward to the
 * original call. Because each prepare wipes the map, tints reflect only the latest prepare on that
 * thread.
 */
package com.miravio.jja.feature.player.health.firstaid.client;

import com.miravio.jja.compat.firstaid.FirstAidDamageModelCompat;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class FirstAidPlayerModelTint {
    private static final float MIN_GREEN_BLUE_MULTIPLIER = 0.45F;
    /**
     * ThreadLocal gives each rendering thread its own map. IdentityHashMap matches the exact
     * ModelPart instances being drawn.
     */
    private static final ThreadLocal<Map<ModelPart, Tint>> TINTS = ThreadLocal.withInitial(IdentityHashMap::new);

    private FirstAidPlayerModelTint() {
    }

    public static void prepare(LivingEntity livingEntity, PlayerModel<?> model) {
        Map<ModelPart, Tint> tints = TINTS.get();
        // Clearing comes before the early return, so a skipped entity gets no tint left over from
        // the previous one.
        tints.clear();

        if (!(livingEntity instanceof Player player) || model == null
                || livingEntity.f_20916_ > 0 || livingEntity.f_20919_ > 0) {
            return;
        }

        // Each base part and its paired outer layer receive the same ratio, so both layers darken
        // together.
        addTint(tints, model.f_102808_, ratio(player, "HEAD"));
        addTint(tints, model.f_102809_, ratio(player, "HEAD"));
        addTint(tints, model.f_102810_, ratio(player, "BODY"));
        addTint(tints, model.f_103378_, ratio(player, "BODY"));
        addTint(tints, model.f_102812_, ratio(player, "LEFT_ARM"));
        addTint(tints, model.f_103374_, ratio(player, "LEFT_ARM"));
        addTint(tints, model.f_102811_, ratio(player, "RIGHT_ARM"));
        addTint(tints, model.f_103375_, ratio(player, "RIGHT_ARM"));
        addTint(tints, model.f_102814_, ratio(player, "LEFT_LEG"));
        addTint(tints, model.f_103376_, ratio(player, "LEFT_LEG"));
        addTint(tints, model.f_102813_, ratio(player, "RIGHT_LEG"));
        addTint(tints, model.f_103377_, ratio(player, "RIGHT_LEG"));
    }

    public static void renderPart(
            ModelPart part,
            PoseStack poseStack,
            VertexConsumer vertexConsumer,
            int packedLight,
            int packedOverlay,
            float red,
            float green,
            float blue,
            float alpha,
            Operation<Void> original) {
        // Parts absent from the map render with the caller's colours unchanged.
        Tint tint = TINTS.get().get(part);
        if (tint == null) {
            original.call(part, poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
            return;
        }

        original.call(
                part,
                poseStack,
                vertexConsumer,
                packedLight,
                packedOverlay,
                red,
                green * tint.greenBlueMultiplier(),
                blue * tint.greenBlueMultiplier(),
                alpha);
    }

    /**
     * Mirrors renderPart for the path that draws through a PoseStack.Pose instead of a PoseStack.
     */
    public static void compilePart(
            ModelPart part,
            PoseStack.Pose pose,
            VertexConsumer vertexConsumer,
            int packedLight,
            int packedOverlay,
            float red,
            float green,
            float blue,
            float alpha,
            Operation<Void> original) {
        Tint tint = TINTS.get().get(part);
        if (tint == null) {
            original.call(part, pose, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
            return;
        }

        original.call(
                part,
                pose,
                vertexConsumer,
                packedLight,
                packedOverlay,
                red,
                green * tint.greenBlueMultiplier(),
                blue * tint.greenBlueMultiplier(),
                alpha);
    }

    private static float ratio(Player player, String partFieldName) {
        // The 1.0F argument is passed to the compat lookup. A ratio of 1.0 adds no tint.
        return FirstAidDamageModelCompat.getPartHealthRatio(player, partFieldName, 1.0F);
    }

    private static void addTint(Map<ModelPart, Tint> tints, ModelPart part, float healthRatio) {
        // Full health adds no entry, and neither does exactly zero health, so only partly damaged
        // parts are tinted.
        if (part == null || healthRatio <= 0.0F || healthRatio >= 1.0F) {
            return;
        }

        float damageRatio = 1.0F - Math.max(0.0F, Math.min(1.0F, healthRatio));
        // The multiplier falls linearly from 1 toward 0.45. For example, a ratio of 0.5 gives a
        // damage of 0.5 and 1 - 0.55 * 0.5 = 0.725; a ratio of 0.1 gives 1 - 0.55 * 0.9 = 0.505.
        float greenBlueMultiplier = 1.0F - (1.0F - MIN_GREEN_BLUE_MULTIPLIER) * damageRatio;
        tints.put(part, new Tint(greenBlueMultiplier));
    }

    private record Tint(float greenBlueMultiplier) {
    }
}
