package com.miravio.jja.integration.geckolib.adapter.client;

import com.miravio.jja.jujutsu.trait.twinnedbody.JjaTwinnedBodyTechniqueAnimationRules;
import com.miravio.jja.jujutsu.trait.twinnedbody.SukunaNativeTwinnedBodyService;
import com.miravio.jja.world.jjc.content.JjcEffect;
import com.miravio.jja.world.jjc.content.JjcEffects;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * What the GeckoLib arm pose service asks of the Twinned Body trait for entities that natively
 * carry the extra arms.
 */
@OnlyIn(Dist.CLIENT)
final class GeckolibTwinnedBodyContract {
    private GeckolibTwinnedBodyContract() {
    }

    /**
     * The extra arm drawn from this main arm bone: null on re-render passes, for a null bone name,
     * for entities without native Twinned Body and for any bone other than the two arms.
     */
    @Nullable
    static GeckolibBodyHealthContract.Part resolveExtraArm(@Nullable Entity entity, @Nullable String boneName,
            boolean isReRender) {
        if (isReRender || boneName == null || entity == null || !SukunaNativeTwinnedBodyService.isNativeTwinnedBody(entity)) {
            return null;
        }
        return switch (boneName) {
            case "right_arm" -> GeckolibBodyHealthContract.Part.RIGHT_EXTRA_ARM;
            case "left_arm" -> GeckolibBodyHealthContract.Part.LEFT_EXTRA_ARM;
            default -> null;
        };
    }

    /**
     * Non-living entities always show their extra arms; living ones hide an extra arm at zero
     * health.
     */
    static boolean isExtraArmVisible(Entity entity, GeckolibBodyHealthContract.Part part) {
        return !(entity instanceof LivingEntity livingEntity) || GeckolibBodyHealthContract.isVisible(livingEntity, part);
    }

    /**
     * True while a technique plays an animation that moves only the extra arms. The animation name
     * is read from the entity's public animationprocedure field.
     */
    static boolean shouldSuppressMainArmAnimation(@Nullable Entity entity) {
        if (entity instanceof LivingEntity livingEntity
                && livingEntity.m_21023_(JjcEffects.get(JjcEffect.CURSED_TECHNIQUE))) {
            return JjaTwinnedBodyTechniqueAnimationRules.jjaIsExtraArmOnlyAnimation(readStringField(entity, "animationprocedure"));
        }
        return false;
    }

    @Nullable
    private static String readStringField(Entity entity, String fieldName) {
        try {
            Object value = entity.getClass().getField(fieldName).get(entity);
            return value instanceof String stringValue ? stringValue : null;
        } catch (ReflectiveOperationException ignored) {
            return null;
        }
    }
}
