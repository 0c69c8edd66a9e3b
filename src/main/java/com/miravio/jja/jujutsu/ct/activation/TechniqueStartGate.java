package com.miravio.jja.jujutsu.ct.activation;

import com.miravio.jja.jujutsu.progression.TechniqueEfficiencyProgression;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

/**
 * Player-side rules applied to JJC's technique start result. Each rule can only turn an allowed
 * start into a denied one.
 */
public final class TechniqueStartGate {
    private static final int DOMAIN_SELECT_ID = 20;

    private TechniqueStartGate() {
    }

    public static boolean applyTechniqueAvailabilityRule(@Nullable Entity source, boolean originalResult) {
        if (!originalResult || !(source instanceof Player player)) {
            return originalResult;
        }
        if (TechniqueActivationRules.canStartSelectedSkill(player)) {
            return true;
        }
        TechniqueActivationRules.cancelDeniedTechniqueStart(player);
        return false;
    }

    /**
     * A domain selection is denied while the domain type setting is shown to the player but no
     * type has been configured yet.
     */
    public static boolean applyDomainTypeBindingRule(@Nullable Entity source, boolean originalResult) {
        if (!originalResult || !(source instanceof ServerPlayer player) || player.m_7500_()) {
            return originalResult;
        }
        int selectedSkillId = TechniqueSkillResolver.resolveSelectedSkillId(player);
        if (Math.floorMod(selectedSkillId, 100) != DOMAIN_SELECT_ID) {
            return true;
        }
        return !TechniqueStartContext.isDomainTypeUnbound(player);
    }

    /**
     * Players keep a simple domain longer as their technique efficiency grows: full efficiency
     * doubles the duration. Other entities keep the original duration.
     */
    public static int resolveSimpleDomainDurationForPlayer(@Nullable Entity entity, int originalDuration) {
        if (!(entity instanceof Player) || originalDuration <= 0) {
            return originalDuration;
        }
        double progress = TechniqueEfficiencyProgression.resolveCtEfficiencyProgress(entity);
        return (int) Math.round(originalDuration * (1.0D + Math.max(0.0D, Math.min(1.0D, progress))));
    }
}
