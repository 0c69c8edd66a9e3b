/*
 * Gameplay rules for damage-fix adapters: gating of the zone damage boost, a domain-based damage
 * multiplier, and a mastery strength bonus that is present only when usage mastery scaling is on.
 */
package com.miravio.jja.integration.jjc.adapter;

import com.miravio.jja.jujutsu.barrier.de.DomainExpansionDamageBoost;
import com.miravio.jja.jujutsu.barrier.sd.SimpleDomainDamageBoost;
import com.miravio.jja.jujutsu.ce.zone.ZoneEffectPolicy;
import com.miravio.jja.jujutsu.progression.ProgressionSettings;
import com.miravio.jja.jujutsu.progression.mastery.JjaMasteryProgressionService;
import com.miravio.jja.player.jjc.JjcPlayerState;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

final class DamageFixGameplayAdapterSupport {
    private DamageFixGameplayAdapterSupport() {
    }

    static boolean shouldApplyZoneDamageBoost(boolean nativeResult) {
        // A native false always stays false; the zone policy can only veto a native true.
        return nativeResult && ZoneEffectPolicy.shouldApplyDamageBoost();
    }

    static double damageMultiplier(Entity entity, double nativeMultiplier) {
        // Uses the larger of the domain expansion and simple domain multipliers, not their
        // product. Example: 1.2 and 1.1 with a native 2 give 2.4.
        return Math.max(
                DomainExpansionDamageBoost.resolveMultiplier(entity),
                SimpleDomainDamageBoost.resolveMultiplier(entity)
        ) * nativeMultiplier;
    }

    static double masteryStrengthBonus(Entity entity, Player owner, JjcPlayerState state) {
        // Yields NaN when usage mastery scaling is off; any arithmetic on NaN gives NaN, so a
        // caller has to test for it before using the value.
        return ProgressionSettings.usageMasteryScalingEnabled()
                ? JjaMasteryProgressionService.resolveMasteryStrengthBonusFor(entity, owner, state)
                : Double.NaN;
    }
}
