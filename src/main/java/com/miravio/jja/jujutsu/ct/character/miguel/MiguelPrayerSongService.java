/*
 * Tracks Prayer Song as an on/off flag stored per entity. tryHandlePrayerSong catches the start
 * skill, flips the flag and clears the current skill. tickPassivePrayerSong, while the flag is on,
 * keeps a short effect refreshed, or removes it when refreshing isn't allowed. onActiveTick queues
 * a CE drain on the server while that effect is present. The resolve hooks make the Prayer Song
 * selection cost nothing and count as passive.
 */
package com.miravio.jja.jujutsu.ct.character.miguel;

import com.miravio.jja.jujutsu.ce.JjaCEAccountingService;
import com.miravio.jja.jujutsu.ct.activation.cost.PrayerSongMaintenanceCostRules;
import com.miravio.jja.jujutsu.ct.jjc.JjcTechniqueRuntime;
import com.miravio.jja.jujutsu.ct.jjc.JjcTechniqueState;
import com.miravio.jja.player.jjc.JjcPlayerState;
import com.miravio.jja.player.jjc.JjcPlayerStates;
import com.miravio.jja.world.jjc.content.JjcEffect;
import com.miravio.jja.world.jjc.content.JjcEffects;
import com.miravio.jja.world.persistence.EntityPersistentData;

import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Miguel's Prayer Song is toggled by skill 3005 and then kept alive as a
 * passive by refreshing a short PRAYER_SONG effect.
 */
public final class MiguelPrayerSongService {

    private static final String PRAYER_SONG_NAME_KEY = "effect.jujutsucraft.prayer_song";
    private static final String KEY_PRAYER_SONG_ENABLED = "jjaPrayerSongEnabled";
    /**
     * With one tick per game tick, the effect is renewed once it drops below 15 ticks, so it holds
     * between 14 and 18 ticks. Once refreshing stops, it lapses within 18 ticks.
     */
    private static final int EFFECT_DURATION_TICKS = 18;
    private static final int EFFECT_REFRESH_THRESHOLD_TICKS = 15;
    private static final double PRAYER_SONG_DRAIN_WEIGHT = 1.0D;

    private MiguelPrayerSongService() {
    }

    public static double resolveBaseCost(int curseTechniqueId, int selectTechniqueId, double originalCost) {
        // Only the pair technique 30 with selection 5 costs 0.0. Any other pair, such as 30 with
        // 19, keeps its original cost.
        return isPrayerSongSelection(curseTechniqueId, selectTechniqueId) ? 0.0D : originalCost;
    }

    public static boolean resolvePassive(int curseTechniqueId, int selectTechniqueId, boolean originalPassive) {
        return isPrayerSongSelection(curseTechniqueId, selectTechniqueId) || originalPassive;
    }

    public static double resolveRuntimeTechniqueCost(Entity entity, double displayedCost) {
        // The cost is zero while the start skill is running, or while the active technique and the
        // rounded selection match Prayer Song.
        return isPrayerSongSelectedOrStarting(entity) ? 0.0D : displayedCost;
    }

    /**
     * Returns true only when the current skill is the Prayer Song skill. Clearing the skill to 0
     * afterwards means the next call does not toggle again.
     */
    public static boolean tryHandlePrayerSong(Entity entity) {
        if (!isPrayerSongStartSkill(entity)) {
            return false;
        }
        togglePrayerSong(entity);
        JjcTechniqueState.setCurrentSkill(entity, 0.0D);
        return true;
    }

    public static void tickPassivePrayerSong(Entity entity) {
        if (!isPrayerSongEnabled(entity)) {
            return;
        }
        // A non-living or dead entity loses the flag entirely, so Prayer Song does not come back
        // by itself.
        if (!(entity instanceof LivingEntity livingEntity) || !livingEntity.m_6084_()) {
            disablePrayerSong(entity);
            return;
        }

        // When refreshing is blocked, only the effect is removed and the flag stays on, so the
        // effect returns once the runtime checks pass again. This branch also runs on the client,
        // where refreshing is always blocked.
        if (!canRefreshPrayerSong(entity, livingEntity)) {
            removePrayerSongEffect(livingEntity);
            return;
        } else {
            refreshPrayerSongEffectIfNeeded(livingEntity);
        }
    }

    public static void onActiveTick(Entity entity) {
        if (!isPrayerSongActiveOnServer(entity)) {
            return;
        }
        // The drain weight of 1.0 is converted by PrayerSongMaintenanceCostRules and queued
        // against the entity's player state.
        JjcPlayerState playerVariables = JjcPlayerStates.find(entity);
        JjaCEAccountingService.queueRawSpend(
                playerVariables,
                PrayerSongMaintenanceCostRules.resolveWeightedDrain(PRAYER_SONG_DRAIN_WEIGHT));
    }

    public static boolean shouldKeepSelectionVisible(int curseTechniqueId, int selectTechniqueId) {
        return isPrayerSongSelection(curseTechniqueId, selectTechniqueId);
    }

    public static void clearForCharacterChange(Entity entity) {
        disablePrayerSong(entity);
    }

    /**
     * Turning on applies the effect right away when allowed, instead of waiting for the next
     * passive tick. Turning off also removes the effect.
     */
    private static void togglePrayerSong(Entity entity) {
        if (isPrayerSongEnabled(entity)) {
            disablePrayerSong(entity);
            sendPrayerSongStatusMessage(entity, false);
            return;
        }

        EntityPersistentData.set(entity, MiguelEntityData.PRAYER_SONG_ENABLED, true);
        sendPrayerSongStatusMessage(entity, true);
        if (entity instanceof LivingEntity livingEntity
                && livingEntity.m_6084_()
                && canRefreshPrayerSong(entity, livingEntity)) {
            applyPrayerSongEffect(livingEntity);
        }
    }

    /**
     * Safe to call with null. It clears the flag and, for living entities, removes the effect.
     */
    private static void disablePrayerSong(Entity entity) {
        if (entity == null) {
            return;
        }
        EntityPersistentData.set(entity, MiguelEntityData.PRAYER_SONG_ENABLED, false);
        if (entity instanceof LivingEntity livingEntity) {
            removePrayerSongEffect(livingEntity);
        }
    }

    private static boolean canRefreshPrayerSong(Entity entity, LivingEntity livingEntity) {
        // Refreshing happens only on the server and only when the runtime allows both active ticks
        // and starting a passive.
        return !livingEntity.m_9236_().m_5776_()
                && JjcTechniqueRuntime.isActiveTickAllowed(entity)
                && JjcTechniqueRuntime.canStartPassive(entity);
    }

    private static void refreshPrayerSongEffectIfNeeded(LivingEntity livingEntity) {
        MobEffectInstance current = livingEntity.m_21124_(JjcEffects.get(JjcEffect.PRAYER_SONG));
        // A missing effect counts as 0 ticks remaining, so it is applied at once.
        int remainingDuration = current == null ? 0 : current.m_19557_();
        if (remainingDuration < EFFECT_REFRESH_THRESHOLD_TICKS) {
            applyPrayerSongEffect(livingEntity);
        }
    }

    private static void applyPrayerSongEffect(LivingEntity livingEntity) {
        if (!livingEntity.m_9236_().m_5776_()) {
            // The three false flags make the effect non-ambient, without particles and without an
            // icon.
            livingEntity.m_7292_(new MobEffectInstance(
                    JjcEffects.get(JjcEffect.PRAYER_SONG),
                    EFFECT_DURATION_TICKS,
                    resolvePrayerSongAmplifier(livingEntity),
                    false,
                    false,
                    false));
        }
    }

    private static void removePrayerSongEffect(LivingEntity livingEntity) {
        livingEntity.m_21195_(JjcEffects.get(JjcEffect.PRAYER_SONG));
    }

    private static int resolvePrayerSongAmplifier(LivingEntity livingEntity) {
        // Copies the amplifier of the entity's MobEffects.f_19600_ effect, or 0 when it has none.
        return effectAmplifier(livingEntity, MobEffects.f_19600_);
    }

    private static boolean isPrayerSongSelectedOrStarting(Entity entity) {
        if (isPrayerSongStartSkill(entity)) {
            return true;
        }
        JjcPlayerState playerVariables = JjcPlayerStates.find(entity);
        return playerVariables != null
                && JjcPlayerStates.activeTechniqueId(entity) == MiguelTechniqueSelectionService.CURSE_TECHNIQUE_ID
                && (int) Math.round(playerVariables.PlayerSelectCurseTechnique) == MiguelTechniqueSelectionService.PRAYER_SONG_SELECT;
    }

    private static boolean isPrayerSongStartSkill(Entity entity) {
        return JjcTechniqueState.currentSkillId(entity) == MiguelTechniqueSelectionService.PRAYER_SONG_SKILL;
    }

    private static boolean isPrayerSongEnabled(Entity entity) {
        return entity != null && EntityPersistentData.get(entity, MiguelEntityData.PRAYER_SONG_ENABLED);
    }

    private static boolean isPrayerSongActiveOnServer(Entity entity) {
        return entity instanceof LivingEntity livingEntity
                && livingEntity.m_6084_()
                && !livingEntity.m_9236_().m_5776_()
                && livingEntity.m_21023_(JjcEffects.get(JjcEffect.PRAYER_SONG));
    }

    private static void sendPrayerSongStatusMessage(Entity entity, boolean enabled) {
        // Only players get the message, and only on the server side. It reads as the translated
        // effect name followed by ": true" or ": false".
        if (!(entity instanceof Player player) || player.m_9236_().m_5776_()) {
            return;
        }
        player.m_5661_(Component.m_237115_(PRAYER_SONG_NAME_KEY)
                .m_7220_(Component.m_237113_(": "))
                .m_7220_(Component.m_237113_(Boolean.toString(enabled))), false);
    }

    /**
     * Returns 0 when the effect is absent, which is the same amplifier as the effect's lowest
     * level.
     */
    private static int effectAmplifier(LivingEntity livingEntity, MobEffect effect) {
        MobEffectInstance instance = livingEntity.m_21124_(effect);
        return instance == null ? 0 : instance.m_19564_();
    }

    private static boolean isPrayerSongSelection(int curseTechniqueId, int selectTechniqueId) {
        return curseTechniqueId == MiguelTechniqueSelectionService.CURSE_TECHNIQUE_ID
                && selectTechniqueId == MiguelTechniqueSelectionService.PRAYER_SONG_SELECT;
    }
}
