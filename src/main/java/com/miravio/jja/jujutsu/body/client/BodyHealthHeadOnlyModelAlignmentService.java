/*
 * Raises the model to a fixed height when an entity is in the head-only state. For player and
 * armor models, it writes an absolute f_104201_ value into f_102808_ and f_102809_. For Geo
 * models, it gives callers a predicate and an offset constant. Head-only applies only when
 * BodyHealthClientSync.isEnabled is true, and BodyHealthLimbPenaltyService decides it from the
 * entity's synced state.
 */
package com.miravio.jja.jujutsu.body.client;

import com.miravio.jja.jujutsu.body.BodyHealthAccess;
import com.miravio.jja.jujutsu.body.BodyHealthEntityProfile;
import com.miravio.jja.jujutsu.body.BodyHealthLimbPenaltyService;
import com.miravio.jja.jujutsu.body.BodyPart;
import com.miravio.jja.jujutsu.body.PlayerBodyHealthState;

import javax.annotation.Nullable;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class BodyHealthHeadOnlyModelAlignmentService {

    static final float PLAYER_HEAD_ONLY_HEAD_Y = 24.0F;
    /**
     * Equal in size and opposite in sign to PLAYER_HEAD_ONLY_HEAD_Y.
     */
    public static final float GECKO_HEAD_ONLY_Y_OFFSET = -24.0F;

    private BodyHealthHeadOnlyModelAlignmentService() {
    }

    public static void applyHeadOnlyPlayerModel(@Nullable LivingEntity entity, @Nullable PlayerModel<?> model) {
        if (model == null || !isHeadOnly(entity)) {
            return;
        }
        // An absolute value is assigned rather than added, so calling this on every frame does not
        // accumulate.
        alignModelPart(model.f_102808_);
        alignModelPart(model.f_102809_);
    }

    public static void applyHeadOnlyArmorModel(@Nullable LivingEntity entity, @Nullable HumanoidModel<?> model) {
        if (model == null || !isHeadOnly(entity)) {
            return;
        }
        alignModelPart(model.f_102808_);
        alignModelPart(model.f_102809_);
    }

    public static boolean shouldAlignHeadOnlyGeoRootHead(
            @Nullable LivingEntity entity,
            @Nullable BodyPart part,
            @Nullable String boneName
    ) {
        // The cheap part and bone-name checks come first, so state lookups happen only for root
        // head bones.
        return part == BodyPart.HEAD
                && isRootHeadBone(boneName)
                && isHeadOnly(entity)
                && BodyHealthEntityProfile.isHumanoidRenderProfile(entity);
    }

    private static boolean isHeadOnly(@Nullable LivingEntity entity) {
        if (entity == null || !BodyHealthClientSync.isEnabled(entity)) {
            return false;
        }
        PlayerBodyHealthState state = BodyHealthAccess.getState(entity);
        return BodyHealthLimbPenaltyService.isHeadOnly(entity, state);
    }

    private static boolean isRootHeadBone(@Nullable String boneName) {
        // Matching is exact: names such as "HEAD" or a prefixed bone name are not aligned.
        return "head".equals(boneName) || "Head".equals(boneName);
    }

    private static void alignModelPart(@Nullable ModelPart part) {
        if (part != null) {
            part.f_104201_ = PLAYER_HEAD_ONLY_HEAD_Y;
        }
    }
}
