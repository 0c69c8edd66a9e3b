/*
 * Stops a non-player living entity's direct technique start when the activation rules deny the
 * resolved skill, before the skill value is stored. The caller first reports the logic-start
 * result through recordLogicStartResult, which keeps an allowed start stamped with the current
 * game time. A write of a positive "skill" value to the same tag on the same tick is then checked
 * once by shouldSuppressSkillWrite, which may deny and cancel it. After a denial,
 * shouldSuppressDeniedStartEffect blocks the technique and cooldown start effects for that entity
 * for the rest of that tick.
 */
package com.miravio.jja.jujutsu.ct.activation;

import com.google.common.collect.MapMaker;
import com.miravio.jja.world.jjc.content.JjcEffect;
import com.miravio.jja.world.jjc.content.JjcEffects;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Cancels non-player direct activation when the activation rules deny the
 * technique, before skill or cooldown state is persisted.
 */
public final class TechniqueEntityStartGuard {
    private static final String SKILL_KEY = "skill";

    /**
     * Keyed by the entity's persistent-data tag so a skill write that only sees the tag can find
     * its entity. The tag is matched by identity, as its contents change and may equal another
     * entity's. Weak keys let entries go once the tag or entity is no longer held elsewhere.
     */
    private static final Map<CompoundTag, PendingStart> PENDING_STARTS = new MapMaker().weakKeys().makeMap();
    /**
     * Maps each entity to the game time of its last denied start. WeakHashMap is not synchronized,
     * so the wrapper serialises access, and weak keys drop entries for entities that are no longer
     * held.
     */
    private static final Map<LivingEntity, Long> DENIED_STARTS =
            Collections.synchronizedMap(new WeakHashMap<>());

    private TechniqueEntityStartGuard() {
    }

    /**
     * Only an allowed result for a non-player living entity is kept. A denied result, or any
     * player, removes the entry for the tag so an older allowed record cannot apply to a later
     * write. A null entity changes nothing.
     */
    public static void recordLogicStartResult(@Nullable Entity entity, boolean allowed) {
        if (allowed && entity instanceof LivingEntity livingEntity && !(entity instanceof Player)) {
            PENDING_STARTS.put(livingEntity.getPersistentData(), new PendingStart(
                    new WeakReference<>(livingEntity), currentGameTime(livingEntity)));
        } else if (entity instanceof LivingEntity livingEntity) {
            PENDING_STARTS.remove(livingEntity.getPersistentData());
        }
    }

    public static boolean shouldSuppressSkillWrite(CompoundTag tag, String key, double value) {
        // Writes to other keys, and skill values of zero or below, pass without any lookup.
        if (!SKILL_KEY.equals(key) || value <= 0.0d) {
            return false;
        }

        PendingStart pendingStart = PENDING_STARTS.get(tag);
        if (pendingStart == null) {
            return false;
        }
        // An entry is stale once its entity has been collected or the game time has moved past the
        // recorded tick. A stale entry is dropped and the write goes through.
        if (!pendingStart.isCurrent()) {
            PENDING_STARTS.remove(tag);
            return false;
        }
        // The entry is used only once, so a second skill write on the same tick is not checked
        // again.
        PENDING_STARTS.remove(tag);

        LivingEntity livingEntity = pendingStart.entity().get();
        // The double is rounded to the nearest skill id, so 2719.6 becomes 2720.
        int skillId = (int) Math.round(value);
        if (livingEntity == null || TechniqueActivationRules.canStartResolvedSkill(livingEntity, skillId)) {
            return false;
        }

        // The tick is stored so that effects applied later in the same tick can be matched to this
        // denial.
        DENIED_STARTS.put(livingEntity, currentGameTime(livingEntity));
        TechniqueActivationRules.cancelDeniedTechniqueStart(livingEntity);
        return true;
    }

    /**
     * Returns true only for one of the three start effects, applied to an entity whose start was
     * denied on the current tick. A null entity or null effect returns false.
     */
    public static boolean shouldSuppressDeniedStartEffect(
            LivingEntity livingEntity,
            MobEffectInstance effectInstance) {
        if (livingEntity == null || effectInstance == null
                || !isStartEffect(effectInstance.m_19544_())) {
            return false;
        }

        Long deniedGameTime = DENIED_STARTS.get(livingEntity);
        if (deniedGameTime == null) {
            return false;
        }
        // The Long is unboxed, so the two times are compared by value. A denial from an earlier
        // tick is removed when it is next looked up.
        if (deniedGameTime != currentGameTime(livingEntity)) {
            DENIED_STARTS.remove(livingEntity);
            return false;
        }
        return true;
    }

    static boolean isStartEffect(@Nullable MobEffect effect) {
        // Compares by reference against the registered effect instances.
        return effect == JjcEffects.get(JjcEffect.CURSED_TECHNIQUE)
                || effect == JjcEffects.get(JjcEffect.COOLDOWN_TIME)
                || effect == JjcEffects.get(JjcEffect.COOLDOWN_TIME_COMBAT);
    }

    private static long currentGameTime(LivingEntity livingEntity) {
        return livingEntity.m_9236_().m_46467_();
    }

    /**
     * Holds the entity weakly so a pending start does not keep it alive.
     */
    private record PendingStart(WeakReference<LivingEntity> entity, long gameTime) {
        boolean isCurrent() {
            LivingEntity livingEntity = entity.get();
            return livingEntity != null && gameTime == currentGameTime(livingEntity);
        }
    }
}
