package com.miravio.jja.jujutsu.rct;

import com.miravio.jja.jujutsu.rct.persistence.RCTEntityData;
import com.miravio.jja.jujutsu.rct.state.RCTStateRepository;
import com.miravio.jja.world.jjc.content.JjcEffect;
import com.miravio.jja.world.jjc.content.JjcEffects;
import com.miravio.jja.world.persistence.EntityPersistentData;

import javax.annotation.Nullable;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/**
 * RCT channel state. The self channel is JJC's RCT effect; output rides on it while output is
 * toggled on; jackpot keeps the addon channel open without the effect.
 */
public final class RCTStateService {
    private RCTStateService() {
    }

    public static boolean isSelfRctChannelActive(@Nullable Entity entity) {
        return effect(entity, JjcEffect.REVERSE_CURSED_TECHNIQUE) != null;
    }

    /**
     * Auto RCT keeps the channel open even where JJC's own check says it is closed.
     */
    public static boolean isSelfRctChannelActive(@Nullable Entity entity, boolean originalChannelActive) {
        return originalChannelActive || isAutoRctRunning(entity) && isSelfRctChannelActive(entity);
    }

    /**
     * The channel the player opened by hand, as opposed to one auto RCT keeps.
     */
    public static boolean isManualRctChannelActive(@Nullable Entity entity) {
        return isSelfRctChannelActive(entity) && !isAutoRctRunning(entity);
    }

    public static boolean isOutputRctChannelActive(@Nullable Entity entity) {
        return isSelfRctChannelActive(entity) && isOutputEnabled(entity);
    }

    public static boolean isAddonRctChannelActive(@Nullable Entity entity) {
        return isSelfRctChannelActive(entity) || hasJackpot(entity);
    }

    public static boolean isOutputEnabled(@Nullable Entity entity) {
        return entity != null && RCTSettings.outputEnabled() && RCTStateRepository.outputEnabled(entity);
    }

    public static boolean isBrainRegenerationEnabled(@Nullable Entity entity) {
        return entity != null && RCTSettings.brainRegenerationEnabled() && RCTStateRepository.brainRegenerationEnabled(entity);
    }

    public static boolean hasJackpot(@Nullable Entity entity) {
        return effect(entity, JjcEffect.JACKPOT) != null;
    }

    /**
     * The RCT effect's amplifier, remembered so the level survives the effect briefly dropping;
     * 0 when it never had one.
     */
    public static int resolveAddonRctEffectLevel(@Nullable Entity entity) {
        if (entity == null) {
            return 0;
        }
        MobEffectInstance rct = effect(entity, JjcEffect.REVERSE_CURSED_TECHNIQUE);
        if (rct != null) {
            int level = Math.max(0, rct.m_19564_());
            EntityPersistentData.set(entity, RCTEntityData.LAST_RCT_EFFECT_LEVEL, level);
            return level;
        }
        return Math.max(0, EntityPersistentData.get(entity, RCTEntityData.LAST_RCT_EFFECT_LEVEL));
    }

    public static boolean isAutoRctRunning(@Nullable Entity entity) {
        return entity != null && EntityPersistentData.get(entity, RCTEntityData.AUTO_RCT_RUNNING);
    }

    public static void setAutoRctRunning(@Nullable Entity entity, boolean running) {
        if (entity == null) {
            return;
        }
        if (running) {
            EntityPersistentData.set(entity, RCTEntityData.AUTO_RCT_RUNNING, true);
        } else {
            EntityPersistentData.clear(entity, RCTEntityData.AUTO_RCT_RUNNING);
        }
    }

    /**
     * Starting a cursed technique ends RCT, except while auto RCT or a jackpot keeps it.
     */
    public static boolean canKeepRctOnCtStart(@Nullable LivingEntity entity) {
        return isAutoRctRunning(entity) || hasJackpot(entity);
    }

    /**
     * Drops runtime flags on login, respawn and dimension change.
     */
    public static void clearRuntimeState(@Nullable Entity entity) {
        if (entity == null) {
            return;
        }
        EntityPersistentData.clear(entity, RCTEntityData.AUTO_RCT_RUNNING);
        EntityPersistentData.clear(entity, RCTEntityData.BRAIN_DESTRUCTION_HOLDING);
        EntityPersistentData.clear(entity, RCTEntityData.BRAIN_DESTRUCTION_TICKS);
        RCTRuntimeStateAccess.clear(entity);
    }

    @Nullable
    private static MobEffectInstance effect(@Nullable Entity entity, JjcEffect jjcEffect) {
        if (!(entity instanceof LivingEntity living)) {
            return null;
        }
        MobEffect effect = JjcEffects.get(jjcEffect);
        return effect == null ? null : living.m_21124_(effect);
    }
}
