package com.miravio.jja.jujutsu.rct;

import com.miravio.jja.jujutsu.rct.persistence.RCTEntityData;
import com.miravio.jja.network.ServerPlayTransport;
import com.miravio.jja.world.jjc.content.JjcEffect;
import com.miravio.jja.world.jjc.content.JjcEffects;
import com.miravio.jja.world.persistence.EntityPersistentData;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

/**
 * Brain damage and its cures. Brain damage does not wear off by itself: RCT regenerates it and
 * natural hunger healing chips at it. Brain destruction trades a domain burnout (UNSTABLE) for
 * brain damage, which RCT can then heal.
 */
public final class RCTBrainService {
    /**
     * Ticks of brain damage one regeneration at multiplier 1 removes.
     */
    private static final double REGENERATION_TICKS = 10.0D;
    private static final int NATURAL_HUNGER_RECOVERY_TICKS = 20;
    /**
     * Brain damage a destruction inflicts.
     */
    private static final int DESTRUCTION_BRAIN_DAMAGE_TICKS = 200;
    /**
     * Hold time for a player's brain destruction.
     */
    static final int DESTRUCTION_HOLD_TICKS = 40;

    private RCTBrainService() {
    }

    public static boolean hasBrainDamage(@Nullable LivingEntity entity) {
        return brainDamage(entity) != null;
    }

    public static boolean shouldSuppressNaturalBrainDamageDecay(@Nullable MobEffect effect) {
        return effect != null && effect == JjcEffects.get(JjcEffect.BRAIN_DAMAGE);
    }

    /**
     * One regeneration with fatigue; returns whether brain damage was healed.
     */
    public static boolean applyBrainRegeneration(ServerPlayer player, double rctMultiplier) {
        boolean applied = regenerate(player, rctMultiplier);
        if (applied) {
            RCTFatigueHelper.addRctFatigueIfPresent(player,
                    RCTEfficiencyProgression.scaleFatigueTicks(player, RCTSettings.brainHealingFatigueAmount()));
        }
        return applied;
    }

    public static boolean applyBrainRegenerationWithoutFatigue(ServerPlayer player, double rctMultiplier) {
        return regenerate(player, rctMultiplier);
    }

    public static boolean applyEntityBrainRegeneration(LivingEntity entity, double rctMultiplier) {
        return regenerate(entity, rctMultiplier);
    }

    public static void recoverBrainDamageFromNaturalHunger(@Nullable LivingEntity entity) {
        reduce(entity, NATURAL_HUNGER_RECOVERY_TICKS);
    }

    /**
     * Clears the domain burnout and inflicts brain damage in its place.
     */
    public static void completeBrainDestruction(@Nullable LivingEntity entity) {
        if (entity == null || entity.m_9236_().m_5776_()) {
            return;
        }
        MobEffect unstable = JjcEffects.get(JjcEffect.UNSTABLE);
        if (unstable != null) {
            entity.m_21195_(unstable);
        }
        MobEffect brainDamage = JjcEffects.get(JjcEffect.BRAIN_DAMAGE);
        if (brainDamage != null) {
            entity.m_7292_(new MobEffectInstance(brainDamage, DESTRUCTION_BRAIN_DAMAGE_TICKS, 0, false, true));
        }
    }

    /**
     * The player holds the brain destruction key. Only players with the mastery, while the setting
     * is on, can hold it; the client is told whether the hold is running.
     */
    public static void handleHoldMessage(ServerPlayer player, boolean holding) {
        boolean allowed = holding
                && RCTSettings.brainDestructionEnabled()
                && RCTAdvancementHelper.hasAdvancementOrSukunaEffect(player, RCTAdvancementHelper.MASTERY_RCT_BRAIN_DESTRUCTION_ID);
        setHolding(player, allowed);
    }

    /**
     * Counts the hold; at 40 ticks the brain is destroyed and the hold ends.
     */
    static void tickBrainDestructionHold(ServerPlayer player) {
        if (!EntityPersistentData.get(player, RCTEntityData.BRAIN_DESTRUCTION_HOLDING)) {
            return;
        }
        int ticks = EntityPersistentData.get(player, RCTEntityData.BRAIN_DESTRUCTION_TICKS) + 1;
        if (ticks < DESTRUCTION_HOLD_TICKS) {
            EntityPersistentData.set(player, RCTEntityData.BRAIN_DESTRUCTION_TICKS, ticks);
            return;
        }
        setHolding(player, false);
        completeBrainDestruction(player);
    }

    private static void setHolding(ServerPlayer player, boolean holding) {
        boolean was = EntityPersistentData.get(player, RCTEntityData.BRAIN_DESTRUCTION_HOLDING);
        if (holding) {
            EntityPersistentData.set(player, RCTEntityData.BRAIN_DESTRUCTION_HOLDING, true);
        } else {
            EntityPersistentData.clear(player, RCTEntityData.BRAIN_DESTRUCTION_HOLDING);
        }
        EntityPersistentData.clear(player, RCTEntityData.BRAIN_DESTRUCTION_TICKS);
        if (was != holding) {
            ServerPlayTransport.sendToPlayer(player, new JjaBrainDestructionHoldStateMessage(holding));
        }
    }

    private static boolean regenerate(@Nullable LivingEntity entity, double rctMultiplier) {
        if (!hasBrainDamage(entity) || !(rctMultiplier > 0.0D)) {
            return false;
        }
        reduce(entity, (int) Math.max(1L, Math.round(REGENERATION_TICKS * rctMultiplier)));
        return true;
    }

    private static void reduce(@Nullable LivingEntity entity, int ticks) {
        MobEffectInstance current = brainDamage(entity);
        if (current == null) {
            return;
        }
        int remaining = current.m_19557_() - ticks;
        entity.m_21195_(current.m_19544_());
        if (remaining > 0) {
            entity.m_7292_(new MobEffectInstance(current.m_19544_(), remaining, current.m_19564_(), current.m_19571_(), current.m_19572_()));
        }
    }

    @Nullable
    private static MobEffectInstance brainDamage(@Nullable LivingEntity entity) {
        MobEffect effect = JjcEffects.get(JjcEffect.BRAIN_DAMAGE);
        return entity == null || effect == null ? null : entity.m_21124_(effect);
    }
}
