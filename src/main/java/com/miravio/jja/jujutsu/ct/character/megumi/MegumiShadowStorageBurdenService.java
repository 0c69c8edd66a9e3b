/*
 * Applies a per-tick burden to a player from their shadow storage load and capacity. The rules
 * turn load and capacity into a slowness level, and on every twentieth tick into overload damage
 * scaled by the player's m_21233_ value.
 */
package com.miravio.jja.jujutsu.ct.character.megumi;

import com.miravio.jja.combat.damage.CombatDamageSources;
import com.miravio.jja.combat.damage.JjaDamageTypes;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;

final class MegumiShadowStorageBurdenService {
    private static final int EFFECT_DURATION = 25;

    private MegumiShadowStorageBurdenService() {}

    static void tick(ServerPlayer player) {
        if (player == null || !player.m_6084_() || player.m_5833_()) {
            return;
        }
        double load = MegumiShadowStorageService.resolveLoad(player);
        double capacity = MegumiShadowStorageService.resolveCapacity(player);
        int amplifier = MegumiShadowRules.storageSlownessAmplifier(load, capacity);
        // A negative amplifier means no slowness. Otherwise the 25-tick effect is reapplied when
        // it is missing, no stronger than required or has 25 ticks or fewer left, and the stronger
        // of the new and current amplifiers is kept.
        if (amplifier >= 0) {
            MobEffectInstance current = player.m_21124_(MobEffects.f_19597_);
            if (current == null
                    || current.m_19564_() <= amplifier
                    || current.m_19557_() <= EFFECT_DURATION) {
                player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, EFFECT_DURATION,
                        Math.max(amplifier, current == null ? -1 : current.m_19564_()),
                        false, false, true));
            }
        }
        // Damage is checked only when f_19797_ is a multiple of 20, separately from the slowness
        // branch.
        if (player.f_19797_ % 20 == 0) {
            float damage = MegumiShadowRules.storageOverloadDamage(player.m_21233_(), load, capacity);
            // Zero or negative damage from the rules means no hit is dealt that tick.
            if (damage > 0.0F) {
                player.m_6469_(CombatDamageSources.create(player.m_9236_(),
                        JjaDamageTypes.SHADOW_STORAGE_OVERLOAD, null, null), damage);
            }
        }
    }
}
