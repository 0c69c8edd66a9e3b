/*
 * Handles the return skill, which sends eligible targets back through the managed summon or Geto
 * active cursed spirit return services. tryHandle routes a cast of the return skill to cursed
 * speech execution. tryHandleRangeHit checks each hit target, returns it when allowed and marks
 * the hit on the caster.
 */
package com.miravio.jja.jujutsu.ct.character.inumaki;

import com.miravio.jja.jujutsu.ct.character.geto.GetoActiveCursedSpiritReturnService;
import com.miravio.jja.jujutsu.ct.jjc.JjcTechniqueLogic;
import com.miravio.jja.jujutsu.ct.jjc.JjcTechniqueState;
import com.miravio.jja.jujutsu.ct.summon.SummonReleaseReason;
import com.miravio.jja.jujutsu.ct.summon.SummonReturnService;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;

public final class InumakiReturnService {
    private static final String KEY_HIT_COUNT = "cnt10";

    private InumakiReturnService() {
    }

    /**
     * Returns false when the current skill isn't the return skill, so the caller can handle the
     * cast another way. The coordinates are not used.
     */
    public static boolean tryHandle(LevelAccessor world, double x, double y, double z, @Nullable Entity sourceEntity) {
        if (!isReturnSkill(sourceEntity)) {
            return false;
        }
        JjcTechniqueLogic.executeCursedSpeech(world, sourceEntity);
        return true;
    }

    public static boolean isReturnSkill(@Nullable Entity sourceEntity) {
        return sourceEntity != null
                && InumakiTechniqueSelectionService.isReturnSkill(JjcTechniqueState.currentSkillId(sourceEntity));
    }

    /**
     * Null, the caster itself and entities failing m_6084_ are rejected before the target's kind
     * is checked.
     */
    public static boolean isReturnableTarget(@Nullable Entity sourceEntity, @Nullable Entity targetEntity) {
        if (targetEntity == null || targetEntity == sourceEntity || !targetEntity.m_6084_()) {
            return false;
        }

        return isReturnableTargetType(
                targetEntity instanceof Player,
                SummonReturnService.isReturnableManagedSummon(targetEntity),
                GetoActiveCursedSpiritReturnService.isReturnableActiveCursedSpirit(targetEntity));
    }

    public static boolean tryReturnTarget(@Nullable Entity sourceEntity, @Nullable Entity targetEntity) {
        if (!isReturnableTarget(sourceEntity, targetEntity)) {
            return false;
        }

        // The managed summon path runs first. The cursed spirit path runs only if that one returns
        // false.
        return SummonReturnService.returnManagedSummon(targetEntity, SummonReleaseReason.CURSED_SPEECH)
                || GetoActiveCursedSpiritReturnService.returnActiveCursedSpirit(targetEntity);
    }

    static boolean isReturnableTargetType(
            boolean player,
            boolean managedSummon,
            boolean getoActiveCursedSpirit
    ) {
        // A player is never returnable, even when it is flagged as a summon or spirit. For
        // example, (true, true, true) gives false, while (false, false, true) gives true.
        return !player && (managedSummon || getoActiveCursedSpirit);
    }

    public static boolean tryHandleRangeHit(@Nullable Entity sourceEntity, @Nullable Entity targetEntity) {
        if (!isReturnSkill(sourceEntity)) {
            return false;
        }

        // Only a successful return raises the value under KEY_HIT_COUNT, and max keeps a higher
        // value from dropping to 1.
        if (tryReturnTarget(sourceEntity, targetEntity)) {
            sourceEntity.getPersistentData().m_128347_(KEY_HIT_COUNT,
                    Math.max(sourceEntity.getPersistentData().m_128459_(KEY_HIT_COUNT), 1.0D));
            return true;
        }

        return false;
    }

    /**
     * Only a cast that returned no target counts as eligible for a refund.
     */
    static boolean shouldRefundNoHit(boolean returnedTarget) {
        return !returnedTarget;
    }
}
