/*
 * Works out the curse-power change to apply when a summon is recalled, adding a refund of the
 * summon's base cost to the player's queued change. resolveRecallCursePowerChange runs the steps
 * in order: null guards, a check that no refund is already present, the recall-target rules,
 * base-cost lookup (stored value first, then a per-type table) and the health-scaled refund. Any
 * early exit returns originalValue unchanged.
 */
package com.miravio.jja.feature.jja.technique.family.megumi;

import com.miravio.jja.feature.player.input.JjaPlayerInputApi;

import javax.annotation.Nullable;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.registries.ForgeRegistries;

public final class MegumiTenShadowsRecallService {
    private static final String KEY_AMBUSH = "Ambush";
    private static final String KEY_BASE_CURSE_POWER = "BaseCursePower";
    private static final String KEY_DOMAIN_ENTITY = "domain_entity";
    private static final String KEY_FRIEND_NUM = "friend_num";
    private static final String KEY_GIANT = "Giant";
    private static final double EPSILON = 1.0E-9D;

    private MegumiTenShadowsRecallService() {}

    public static double resolveRecallCursePowerChange(
            @Nullable Entity summon,
            @Nullable Entity owner,
            @Nullable JujutsucraftModVariables.PlayerVariables playerVariables,
            double originalValue
    ) {
        if (summon == null || owner == null || playerVariables == null) {
            return originalValue;
        }
        // An original value above the queued change means a refund is already in it, so it is
        // returned as is rather than having a second refund stacked on top.
        if (hasUpstreamRefund(originalValue, playerVariables.PlayerCursePowerChange)) {
            return originalValue;
        }
        if (!isRecallRefundTarget(summon, owner)) {
            return originalValue;
        }

        double fallbackBaseCursePower = resolveFallbackBaseCursePower(summon);
        if (fallbackBaseCursePower <= 0.0D) {
            return originalValue;
        }
        // The refund is added to the queued change, not to originalValue. For example, base 100
        // with the summon at 10 of 20 health gives 100 × 0.5 × 0.5 = 25 added to the queue.
        return playerVariables.PlayerCursePowerChange
                + resolveRecallRefund(fallbackBaseCursePower, currentHealth(summon), maxHealth(summon));
    }

    static boolean hasUpstreamRefund(double originalValue, double currentQueuedChange) {
        // The EPSILON margin keeps float noise from counting as a refund: with a queued 50 and an
        // original of 50.0000000001, the gap of 1e-10 is under 1e-9, so this returns false.
        return originalValue > currentQueuedChange + EPSILON;
    }

    // Half of the base cost, scaled by the summon's remaining health fraction.
    static double resolveRecallRefund(double baseCursePower, double currentHealth, double maxHealth) {
        // Both health values are floored at 1, so a zero max health never divides by zero and a
        // dead summon still counts as 1 health. For example, base 400 at 0.5 of 40 health gives
        // 400 × 0.5 × (1/40) = 5.
        return baseCursePower * 0.5D * (Math.max(currentHealth, 1.0D) / Math.max(maxHealth, 1.0D));
    }

    /**
     * The key is the entity type path without its namespace, and a giant nue costs twice a normal
     * one. Unknown paths return 0, which makes the caller keep originalValue.
     */
    static double resolveFallbackBaseCursePower(String entityPath, boolean giant) {
        return switch (entityPath) {
            case "divine_dog_white", "divine_dog_black" -> 100.0D;
            case "toad", "toad2" -> 150.0D;
            case "nue" -> giant ? 500.0D : 250.0D;
            case "rabbit_escape" -> 3.0D;
            case "piercing_ox", "tiger_funeral", "divine_dog_totality" -> 400.0D;
            case "great_serpent" -> 300.0D;
            case "max_elephant" -> 750.0D;
            case "round_deer", "merged_beast_agito" -> 600.0D;
            case "eight_handled_sword_divergent_sila_divine_general_mahoraga" -> 1000.0D;
            default -> 0.0D;
        };
    }

    private static boolean isRecallRefundTarget(Entity summon, Entity owner) {
        // The owner must be holding the technique modifier, so ordinary recalls never get this
        // refund.
        if (!JjaPlayerInputApi.resolveTechniqueModifierHeld(owner)) {
            return false;
        }
        // Only summons flagged Ambush qualify, and any summon also flagged domain_entity is
        // excluded.
        if (!summon.getPersistentData().m_128471_(KEY_AMBUSH)
                || summon.getPersistentData().m_128471_(KEY_DOMAIN_ENTITY)) {
            return false;
        }
        double friendNum = summon.getPersistentData().m_128459_(KEY_FRIEND_NUM);
        // A zero friend_num never matches, so two entities that both carry zero are not paired.
        return friendNum != 0.0D && friendNum == owner.getPersistentData().m_128459_(KEY_FRIEND_NUM);
    }

    private static double resolveFallbackBaseCursePower(Entity summon) {
        // A positive BaseCursePower stored on the summon takes priority over the type table.
        double existingBaseCursePower = summon.getPersistentData().m_128459_(KEY_BASE_CURSE_POWER);
        if (existingBaseCursePower > 0.0D) {
            return existingBaseCursePower;
        }
        ResourceLocation entityTypeId = ForgeRegistries.ENTITY_TYPES.getKey(summon.m_6095_());
        if (entityTypeId == null) {
            return 0.0D;
        }
        return resolveFallbackBaseCursePower(entityTypeId.m_135815_(), summon.getPersistentData().m_128471_(KEY_GIANT));
    }

    private static double currentHealth(Entity summon) {
        // A non-living summon gets 1.0 here and in maxHealth, so its ratio is 1 and it receives
        // the full half refund.
        return summon instanceof LivingEntity livingEntity ? livingEntity.m_21223_() : 1.0D;
    }

    private static double maxHealth(Entity summon) {
        return summon instanceof LivingEntity livingEntity ? livingEntity.m_21233_() : 1.0D;
    }
}
