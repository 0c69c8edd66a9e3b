/*
 * Reduces the damage and effect duration that a cursed speech attack deals to a target that
 * guarded it. captureGuardContext computes a guard scale from the attacker's combat damage. When
 * the scale is below 1, it stores the scale, a string from the attacker and the level tick on the
 * target's persistent data. adjustDamage and adjustEffectInstance apply that scale only while the
 * same attacker is still in cursed speech state and at most one tick has passed. adjustDamage
 * clears the context after one use; adjustEffectInstance leaves it in place.
 */
package com.miravio.jja.jujutsu.ct.character.inumaki;

import com.miravio.jja.combat.guard.GuardDamage;
import com.miravio.jja.combat.jjc.JjcCombatState;
import com.miravio.jja.jujutsu.ct.jjc.JjcTechniqueState;
import com.miravio.jja.world.persistence.EntityPersistentData;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;

public final class CursedSpeechGuardMitigationService {
    private static final String TAG_SCALE = "jjaCursedSpeechGuardScale";
    private static final String TAG_SOURCE_UUID = "jjaCursedSpeechGuardSource";
    private static final String TAG_TICK = "jjaCursedSpeechGuardTick";

    private CursedSpeechGuardMitigationService() {
    }

    /**
     * Self-hits and attackers not in cursed speech state are ignored. A scale of 1 or more means
     * nothing was absorbed, so any older context is removed rather than left for a later hit.
     */
    public static void captureGuardContext(Entity sourceEntity, Entity targetEntity) {
        if (sourceEntity == null || targetEntity == null || sourceEntity == targetEntity || !isCursedSpeechAttack(sourceEntity)) {
            return;
        }
        double rawDamage = JjcCombatState.damage(sourceEntity);
        double guardScale = GuardDamage.scale(sourceEntity, targetEntity, rawDamage);
        if (guardScale >= 1.0D) {
            clearContext(targetEntity);
            return;
        }
        CompoundTag targetPersistentData = targetEntity.getPersistentData();
        EntityPersistentData.set(targetPersistentData, InumakiEntityData.CURSED_SPEECH_GUARD_SCALE, guardScale);
        EntityPersistentData.set(targetPersistentData, InumakiEntityData.CURSED_SPEECH_GUARD_SOURCE, sourceEntity.m_20149_());
        EntityPersistentData.set(targetPersistentData, InumakiEntityData.CURSED_SPEECH_GUARD_TICK, targetEntity.m_9236_().m_46467_());
    }

    public static void recordRangeHit(Entity sourceEntity) {
        if (!isCursedSpeechAttack(sourceEntity)) {
            return;
        }
        markCursedSpeechHit(sourceEntity);
    }

    /**
     * Example: damage 10 with a stored scale of 0.4 returns 4.0. The context is cleared here, so
     * an effect adjusted afterwards for the same hit finds no match and keeps its full duration.
     * The clamp stops a negative scale from yielding negative damage.
     */
    public static float adjustDamage(Entity sourceEntity, Entity targetEntity, float damage) {
        if (damage <= 0.0F || !hasMatchingContext(sourceEntity, targetEntity)) {
            return damage;
        }
        double guardScale = EntityPersistentData.get(targetEntity, InumakiEntityData.CURSED_SPEECH_GUARD_SCALE);
        float mitigatedDamage = (float) (damage * guardScale);
        clearContext(targetEntity);
        return Math.max(0.0F, mitigatedDamage);
    }

    /**
     * A new instance is built and every field is copied except the value from m_19557_, which is
     * multiplied by the scale and floored into the duration slot. Example: 100 × 0.25 gives 25. 3
     * × 0.25 gives 0.75, which floors to 0, so null is returned and the effect is dropped.
     */
    public static MobEffectInstance adjustEffectInstance(Entity sourceEntity, Entity targetEntity, MobEffectInstance effectInstance) {
        if (effectInstance == null || !hasMatchingContext(sourceEntity, targetEntity)) {
            return effectInstance;
        }
        double guardScale = EntityPersistentData.get(targetEntity, InumakiEntityData.CURSED_SPEECH_GUARD_SCALE);
        int reducedDuration = (int) Math.floor(effectInstance.m_19557_() * guardScale);
        if (reducedDuration <= 0) {
            return null;
        }
        return new MobEffectInstance(effectInstance.m_19544_(), reducedDuration, effectInstance.m_19564_(),
                effectInstance.m_19571_(), effectInstance.m_19572_(), effectInstance.m_19575_());
    }

    public static double resolveGuardedScale(double rawDamage, double guardAbsorption) {
        return GuardDamage.scale(rawDamage, guardAbsorption);
    }

    /**
     * The effect confirmation must be exactly 2.0. Then either the rounded combat effect id (306.4
     * becomes 306) or the current skill id must fall in the cursed speech range.
     */
    static boolean isCursedSpeechAttack(Entity sourceEntity) {
        if (sourceEntity == null) {
            return false;
        }

        CompoundTag persistentData = sourceEntity.getPersistentData();
        int currentEffectId = (int) Math.round(JjcCombatState.effect(sourceEntity));
        int skillId = JjcTechniqueState.currentSkillId(sourceEntity);
        if (JjcCombatState.effectConfirmation(sourceEntity) != 2.0D) {
            return false;
        }
        return InumakiCursedSpeechSkillService.isCursedSpeechSkill(currentEffectId)
                || InumakiCursedSpeechSkillService.isCursedSpeechSkill(skillId);
    }

    /**
     * The window allows the capture tick and the next one. A context captured at 1000 matches at
     * 1001 but not at 1002.
     */
    private static boolean hasMatchingContext(Entity sourceEntity, Entity targetEntity) {
        if (sourceEntity == null || targetEntity == null || !isCursedSpeechAttack(sourceEntity)) {
            return false;
        }

        CompoundTag targetPersistentData = targetEntity.getPersistentData();
        if (!sourceEntity.m_20149_().equals(EntityPersistentData.get(targetPersistentData, InumakiEntityData.CURSED_SPEECH_GUARD_SOURCE))) {
            return false;
        }

        long sourceTick = EntityPersistentData.get(targetPersistentData, InumakiEntityData.CURSED_SPEECH_GUARD_TICK);
        return targetEntity.m_9236_().m_46467_() - sourceTick <= 1L;
    }

    /**
     * Max keeps a counter already above 1 from being lowered.
     */
    private static void markCursedSpeechHit(Entity sourceEntity) {
        // Counter 10 holds the hit check flag
        JjcCombatState.setCounter(sourceEntity, 10,
                Math.max(JjcCombatState.counter(sourceEntity, 10), 1.0D));
    }

    /**
     * Removes the same three keys captureGuardContext writes, so no leftover scale, source or tick
     * can match a later hit.
     */
    private static void clearContext(Entity targetEntity) {
        CompoundTag persistentData = targetEntity.getPersistentData();
        EntityPersistentData.clear(persistentData, InumakiEntityData.CURSED_SPEECH_GUARD_SCALE);
        EntityPersistentData.clear(persistentData, InumakiEntityData.CURSED_SPEECH_GUARD_SOURCE);
        EntityPersistentData.clear(persistentData, InumakiEntityData.CURSED_SPEECH_GUARD_TICK);
    }
}
