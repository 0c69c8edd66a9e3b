/*
 * Works out the curse energy change to apply when a summon is recalled. The original value passes
 * through unchanged unless it carries no refund yet, the owner passes
 * TechniqueBranchInput.resolve, and the summon is a non-domain ambush summon linked to that owner.
 * When all of these hold, the result is the player's queued PlayerCursePowerChange plus a refund
 * taken from the summon's base CE and its remaining health.
 */
package com.miravio.jja.jujutsu.ct.jjc.character.megumi;

import com.miravio.jja.player.input.TechniqueBranchInput;
import com.miravio.jja.player.jjc.JjcPlayerState;
import com.miravio.jja.world.content.GameContentRegistry;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class MegumiTenShadowsRecallService {
    private static final String KEY_AMBUSH = "Ambush";
    private static final String KEY_BASE_CURSE_POWER = "BaseCE";
    private static final String KEY_DOMAIN_ENTITY = "domain_entity";
    private static final String KEY_FRIEND_NUM = "friend_num";
    private static final String KEY_GIANT = "Giant";
    private static final double EPSILON = 1.0E-9;

    private MegumiTenShadowsRecallService() {
    }

    public static double resolveRecallCEChange(
        @Nullable Entity summon,
        @Nullable Entity owner,
        @Nullable JjcPlayerState playerVariables,
        double originalValue
    ) {
        if (summon == null || owner == null || playerVariables == null) {
            return originalValue;
        }
        // The refund is skipped once the original value already sits above the queued change, so
        // it is never added twice.
        if (hasJjcRefund(originalValue, playerVariables.PlayerCursePowerChange)) {
            return originalValue;
        }
        if (!isRecallRefundTarget(summon, owner)) {
            return originalValue;
        }

        double fallbackBaseCE = resolveFallbackBaseCE(summon);
        // A summon with no stored BaseCE and an unlisted type gives 0, which means no refund.
        if (fallbackBaseCE <= 0.0) {
            return originalValue;
        }
        return playerVariables.PlayerCursePowerChange
            + resolveRecallRefund(fallbackBaseCE, currentHealth(summon), maxHealth(summon));
    }

    // True when the original value already carries a refund above the queued change.
    static boolean hasJjcRefund(double originalValue, double currentQueuedChange) {
        return originalValue > currentQueuedChange + EPSILON;
    }

    // Half of the base cost, scaled by the summon's remaining health fraction.
    static double resolveRecallRefund(double baseCE, double currentHealth, double maxHealth) {
        // Both health values are clamped to at least 1, so a zero max never divides by zero.
        // Example: base 400 at 10 of 20 health gives 400 * 0.5 * 0.5 = 100.
        return baseCE * 0.5D * (Math.max(currentHealth, 1.0D) / Math.max(maxHealth, 1.0D));
    }

    /**
     * Fixed costs by entity type path, used when the summon stores no positive BaseCE. Any path
     * not listed gives 0.
     */
    static double resolveFallbackBaseCE(String entityPath, boolean giant) {
        return switch (entityPath) {
            case "round_deer", "merged_beast_agito" -> 600.0D;
            case "tiger_funeral", "piercing_ox", "divine_dog_totality" -> 400.0D;
            case "eight_handled_sword_divergent_sila_divine_general_mahoraga" -> 1000.0D;
            case "toad", "toad2" -> 150.0D;
            case "max_elephant" -> 750.0D;
            case "nue" -> giant ? 500.0D : 250.0D;
            case "divine_dog_white", "divine_dog_black" -> 100.0D;
            case "great_serpent" -> 300.0D;
            case "rabbit_escape" -> 3.0D;
            default -> 0.0D;
        };
    }

    private static boolean isRecallRefundTarget(Entity summon, Entity owner) {
        if (!TechniqueBranchInput.resolve(owner)) {
            return false;
        }
        // The summon must have Ambush set and must not be flagged as a domain entity.
        if (!summon.getPersistentData().m_128471_(KEY_AMBUSH) || summon.getPersistentData().m_128471_(KEY_DOMAIN_ENTITY)) {
            return false;
        }
        double friendNum = summon.getPersistentData().m_128459_(KEY_FRIEND_NUM);
        // A friend_num of 0 counts as no link, so an owner whose value is also 0 cannot match.
        return friendNum != 0.0D && friendNum == owner.getPersistentData().m_128459_(KEY_FRIEND_NUM);
    }

    private static double resolveFallbackBaseCE(Entity summon) {
        // A positive BaseCE stored on the summon takes priority over the type table.
        double existingBaseCE = summon.getPersistentData().m_128459_(KEY_BASE_CURSE_POWER);
        if (existingBaseCE > 0.0D) {
            return existingBaseCE;
        }
        ResourceLocation entityTypeId = GameContentRegistry.id(summon.m_6095_());
        return entityTypeId == null ? 0.0D : resolveFallbackBaseCE(entityTypeId.m_135815_(), summon.getPersistentData().m_128471_(KEY_GIANT));
    }

    private static double currentHealth(Entity summon) {
        // Non-living summons use 1 for both current and max health, so the health ratio is 1 and
        // they get the full half refund.
        return summon instanceof LivingEntity livingEntity ? livingEntity.m_21223_() : 1.0D;
    }

    private static double maxHealth(Entity summon) {
        return summon instanceof LivingEntity livingEntity ? livingEntity.m_21233_() : 1.0D;
    }
}
