/*
 * Replaces First Aid's hit-based debuffs with status effects driven by part health. tick first
 * strips First Aid's on-hit debuffs. It then applies MobEffects.f_19613_ at WEAKNESS_AMPLIFIER
 * when BODY health is zero, and MobEffects.f_19597_ at SLOWNESS_AMPLIFIER when any leg or foot is
 * at zero. Neither effect is applied while First Aid's morphine effect is active. Effects are
 * refreshed only on even tick counts and last briefly, so they persist while a part stays at zero
 * and lapse soon after it recovers or morphine starts.
 */
package com.miravio.jja.feature.player.health.firstaid;

import com.miravio.jja.compat.firstaid.FirstAidCompatRuntime;
import com.miravio.jja.compat.firstaid.FirstAidDamageModelCompat;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.registries.ForgeRegistries;

public final class FirstAidZeroPartDebuffService {
    static final int REFRESH_INTERVAL_TICKS = 2;
    /**
     * 2 * 2 + 1 = 5 ticks. A refresh every 2 ticks keeps the effect running, and one skipped
     * refresh still does not let it lapse, since 5 exceeds 4. Once refreshing stops, the effect
     * ends within 5 ticks.
     */
    static final int EFFECT_DURATION_TICKS = REFRESH_INTERVAL_TICKS * 2 + 1;
    static final int WEAKNESS_AMPLIFIER = 1;
    static final int SLOWNESS_AMPLIFIER = 2;
    private static final ResourceLocation FIRST_AID_MORPHINE = ResourceLocation.fromNamespaceAndPath("firstaid",
            "morphine");

    private FirstAidZeroPartDebuffService() {
    }

    public static void tick(ServerPlayer player) {
        if (!FirstAidCompatRuntime.isFirstAidLoaded()) {
            return;
        }

        FirstAidCompatRuntime.stripOnHitDebuffs(player);

        boolean morphineActive = hasMorphine(player);
        // firstAidLoaded is passed as true because the early return has already checked it.
        if (shouldApplyManagedDebuff(true, morphineActive, isPartZero(player, "BODY"), player.f_19797_)) {
            applyManagedEffect(player, MobEffects.f_19613_, WEAKNESS_AMPLIFIER);
        }
        if (shouldApplyManagedDebuff(true, morphineActive,
                isAnyPartZero(player, "LEFT_LEG", "RIGHT_LEG", "LEFT_FOOT", "RIGHT_FOOT"), player.f_19797_)) {
            applyManagedEffect(player, MobEffects.f_19597_, SLOWNESS_AMPLIFIER);
        }
    }

    static boolean shouldApplyManagedDebuff(
            boolean firstAidLoaded,
            boolean morphineActive,
            boolean partHealthZero,
            int tickCount) {
        // The split into this method and shouldAttemptRefresh keeps the decision free of game
        // objects, so it can be checked on plain values.
        return firstAidLoaded && !morphineActive && partHealthZero && shouldAttemptRefresh(tickCount);
    }

    static boolean shouldAttemptRefresh(int tickCount) {
        // Even counts refresh, e.g. 10 does and 11 does not. Java's % yields 0 for negative even
        // counts too.
        return tickCount % REFRESH_INTERVAL_TICKS == 0;
    }

    private static boolean isAnyPartZero(ServerPlayer player, String... partFieldNames) {
        for (String partFieldName : partFieldNames) {
            if (isPartZero(player, partFieldName)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isPartZero(ServerPlayer player, String partFieldName) {
        return FirstAidDamageModelCompat.isPartHealthZero(player, partFieldName);
    }

    private static boolean hasMorphine(LivingEntity livingEntity) {
        MobEffect morphine = ForgeRegistries.MOB_EFFECTS.getValue(FIRST_AID_MORPHINE);
        // If no morphine effect is registered, the lookup gives null and morphine is treated as
        // inactive.
        return morphine != null && livingEntity.m_21023_(morphine);
    }

    private static void applyManagedEffect(ServerPlayer player, MobEffect effect, int amplifier) {
        MobEffectInstance existing = player.m_21124_(effect);
        // An existing instance whose m_19564_ is above the managed amplifier is left alone. An
        // equal or lower one is overwritten.
        if (existing != null && existing.m_19564_() > amplifier) {
            return;
        }
        // The last two flags mark the instance as not ambient and hide its particles. The null is
        // the source-entity argument.
        player.m_147215_(new MobEffectInstance(effect, EFFECT_DURATION_TICKS, amplifier, false, false), null);
    }
}
