/*
 * Keeps an entity's twinned-body technique animation state in step with the animations it plays.
 * The two public overloads differ only in where the Level comes from, and both return early on
 * null input or when m_5776_() is true before reaching the shared private method.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.combat.damage.PhysicalStrikeInput;
import com.miravio.jja.jujutsu.ct.activation.PhysicalAttackAnimationMirrorSyncService;
import com.miravio.jja.jujutsu.ct.activation.PhysicalAttackArmResolver;
import com.miravio.jja.jujutsu.trait.twinnedbody.JjaTwinnedBodyTechniqueAnimationRules;
import com.miravio.jja.jujutsu.trait.twinnedbody.TwinnedBodyStatus;
import com.miravio.jja.jujutsu.trait.twinnedbody.TwinnedBodyTechniqueAnimation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;

public final class PlayAnimationIfPossibleProcedureAdapter {
    private PlayAnimationIfPossibleProcedureAdapter() {
    }

    public static void updateTwinnedBodyTechniqueAnimationState(Entity entity, String animationName) {
        if (entity == null || animationName == null || entity.m_9236_().m_5776_()) {
            return;
        }
        updateTwinnedBodyTechniqueAnimationState(entity.m_9236_(), entity, animationName);
    }

    public static void updateTwinnedBodyTechniqueAnimationState(LevelAccessor world, Entity entity, String animationName) {
        // A LevelAccessor that is not a Level is ignored.
        if (world == null || animationName == null || entity == null || !(world instanceof Level level) || level.m_5776_()) {
            return;
        }
        updateTwinnedBodyTechniqueAnimationState(level, entity, animationName);
    }

    private static void updateTwinnedBodyTechniqueAnimationState(Level level, Entity entity, String animationName) {
        // Reset animations clear the state even for entities that are not marked.
        if (JjaTwinnedBodyTechniqueAnimationRules.jjaIsAnimationReset(animationName)) {
            TwinnedBodyTechniqueAnimation.clear(entity);
            return;
        }
        if (!TwinnedBodyStatus.isMarked(entity) || !JjaTwinnedBodyTechniqueAnimationRules.jjaIsExtraArmOnlyAnimation(animationName)) {
            return;
        }
        int durationTicks = JjaTwinnedBodyTechniqueAnimationRules.jjaResolveServerExtraArmOnlyAnimationDurationTicks(animationName);
        // A non-positive duration leaves any existing state untouched; otherwise, for example,
        // game time 1000 with a 12-tick duration sets active until 1012.
        if (durationTicks > 0) {
            long activeUntilGameTime = level.m_46467_() + durationTicks;
            TwinnedBodyTechniqueAnimation.setActive(entity, activeUntilGameTime);
        }
    }

    /**
     * Same steps as the other adapter's method, but without updating the twinned-body state.
     */
    public static String resolveBodyHealthPhysicalAnimationName(Entity entity, String animationName) {
        PhysicalAttackArmResolver.AnimationResolution resolution = PhysicalAttackArmResolver.resolveAnimation(entity, animationName);
        PhysicalAttackAnimationMirrorSyncService.sync(entity, resolution);
        PhysicalStrikeInput.record(entity, resolution.animationName());
        return resolution.animationName();
    }

}
