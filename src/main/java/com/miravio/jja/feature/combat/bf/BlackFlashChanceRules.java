/*
 * Multiplies an entity's Black Flash roll count by a control multiplier: 2.0 for an effective
 * Sukuna, otherwise 1 plus the base technique efficiency progress computed from the entity's
 * technique use count and the upgrade difficulty game rule.
 */
package com.miravio.jja.feature.combat.bf;

import com.miravio.jja.feature.jja.resource.ce.CursePowerScalingRules;
import com.miravio.jja.feature.jja.technique.family.itadori.EffectiveSukunaService;
import com.miravio.jja.feature.player.progression.JjaPlayerProgressionApi;

import java.util.Objects;

import net.mcreator.jujutsucraft.init.JujutsucraftModGameRules;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public final class BlackFlashChanceRules {
    static final double MAX_CONTROL_MULTIPLIER = 2.0D;

    private BlackFlashChanceRules() {
    }

    /**
     * Example: 3 rolls for an effective Sukuna become 6; for anyone else they become 3 times one
     * plus the progress value.
     */
    public static double resolveRollCount(Entity entity, double originalRollCount) {
        return originalRollCount * resolveControlMultiplier(EffectiveSukunaService.isEffectiveSukuna(entity),
                JjaPlayerProgressionApi.getCtUsed(entity), resolveDifficulty(entity));
    }

    static double resolveControlMultiplier(boolean hasSukunaEffect, double playerTechniqueUsedNumber,
            int jujutsuUpgradeDifficulty) {
        if (hasSukunaEffect) {
            return MAX_CONTROL_MULTIPLIER;
        }
        return 1.0D + CursePowerScalingRules.resolveBaseTechniqueEfficiencyProgress(playerTechniqueUsedNumber,
                jujutsuUpgradeDifficulty);
    }

    /**
     * Non-players use difficulty 0; players read the integer game rule from their level, and
     * requireNonNull throws if the rule key field is null.
     */
    private static int resolveDifficulty(Entity entity) {
        return entity instanceof ServerPlayer player
                ? player.m_9236_().m_46469_().m_46215_(Objects.requireNonNull(JujutsucraftModGameRules.JUJUTSUUPGRADEDIFFICULTY))
                : 0;
    }
}
