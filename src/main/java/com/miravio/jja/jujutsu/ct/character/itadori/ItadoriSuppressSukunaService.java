/*
 * Runs the Suppress Sukuna skill each time tryHandle is called for an entity whose current skill
 * id matches. When the world check passes, the call is claimed and nothing changes. Otherwise,
 * while the raw Sukuna effect is present, the suppression effect's duration grows by a fixed step
 * up to a cap. Once Sukuna is gone, the skill and suppression are cleared. The accumulated
 * suppression time is what EffectiveSukunaService compares against the Sukuna effect's remaining
 * time.
 */
package com.miravio.jja.jujutsu.ct.character.itadori;

import com.miravio.jja.jujutsu.ct.effect.JjaMobEffects;
import com.miravio.jja.jujutsu.ct.jjc.JjcTechniqueState;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;

public final class ItadoriSuppressSukunaService {
    static final int SUPPRESSION_TICK_GAIN = 20;
    static final int MAX_SUPPRESSION_DURATION = 6000;

    private ItadoriSuppressSukunaService() {
    }

    /**
     * Returns false only when the current skill is not Suppress Sukuna; every other path claims
     * the call.
     */
    public static boolean tryHandle(LevelAccessor world, double x, double y, double z, Entity entity) {
        if (JjcTechniqueState.currentSkillId(entity) != ItadoriTechniqueSelectionService.SUPPRESS_SUKUNA_SKILL) {
            return false;
        }
        if (entity instanceof LivingEntity livingEntity) {
            if (world.m_5776_()) {
                return true;
            }
            // Losing the Sukuna effect ends the skill: suppression is removed first, then the
            // skill id is reset to 0.
            if (!EffectiveSukunaService.hasRawSukunaEffect(livingEntity)) {
                cleanupAfterSukunaEffectLoss(livingEntity);
                JjcTechniqueState.setCurrentSkill(livingEntity, 0.0);
                return true;
            }
            applySuppressionTick(livingEntity);
            return true;
        }
        // Non-living entities cannot hold effects, so the skill is simply reset.
        JjcTechniqueState.setCurrentSkill(entity, 0.0);
        return true;
    }

    public static void cleanupAfterSukunaEffectLoss(Entity entity) {
        if (entity instanceof LivingEntity livingEntity) {
            livingEntity.m_21195_(JjaMobEffects.SUKUNA_SUPPRESSION.get());
        }
    }

    /**
     * Negative input counts as 0. For example, 100 gives 120, and 5990 gives min(6010, 6000) =
     * 6000.
     */
    static int resolveNextSuppressionDuration(int currentDuration) {
        return Math.min(Math.max(0, currentDuration) + SUPPRESSION_TICK_GAIN, MAX_SUPPRESSION_DURATION);
    }

    private static void applySuppressionTick(LivingEntity livingEntity) {
        MobEffectInstance current = livingEntity.m_21124_(JjaMobEffects.SUKUNA_SUPPRESSION.get());
        // Reads the current remaining time so that each call extends suppression rather than
        // restarting it at 20.
        int currentDuration = current == null ? 0 : current.m_19557_();
        livingEntity.m_7292_(new MobEffectInstance(
                JjaMobEffects.SUKUNA_SUPPRESSION.get(),
                resolveNextSuppressionDuration(currentDuration),
                0,
                false,
                false,
                true
        ));
    }

}
