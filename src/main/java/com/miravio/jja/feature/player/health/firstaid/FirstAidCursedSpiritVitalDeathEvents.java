/*
 * Keeps a cursed-spirit player alive when First Aid would kill them through a zeroed HEAD or BODY
 * part. onLivingDeath gathers four facts and passes them to FirstAidCursedSpiritVitalDeathRules:
 * First Aid is loaded, RctMath marks the player a cursed spirit, a vital part is at zero, and the
 * death source is not one of the excluded types. If the rules allow it, the death is cancelled,
 * both vital parts are raised to at least 1, and m_21153_ lifts overall health to at least that
 * same floor.
 */
package com.miravio.jja.feature.player.health.firstaid;

import com.miravio.jja.compat.firstaid.FirstAidCompatRuntime;
import com.miravio.jja.compat.firstaid.FirstAidDamageModelCompat;
import com.miravio.jja.feature.jja.rct.RctMath;

import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "jja")
public final class FirstAidCursedSpiritVitalDeathEvents {
    /**
     * This floor is used for both the part healths and the overall health after a prevented death.
     */
    private static final float MINIMUM_VITAL_HEALTH = 1.0F;

    private FirstAidCursedSpiritVitalDeathEvents() {
    }

    /**
     * HIGHEST priority lets the cancellation run before lower-priority death listeners see the
     * event.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLivingDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof Player player) || player.m_9236_().m_5776_()) {
            return;
        }

        boolean vitalPartHealthZero = FirstAidDamageModelCompat.isPartHealthZero(player, "HEAD")
                || FirstAidDamageModelCompat.isPartHealthZero(player, "BODY");
        if (!FirstAidCursedSpiritVitalDeathRules.shouldPreventFirstAidVitalDeath(
                FirstAidCompatRuntime.isFirstAidLoaded(),
                RctMath.isCursedSpirit(player),
                vitalPartHealthZero,
                isAdministrativeOrVoidDeath(event.getSource()))) {
            return;
        }

        event.setCanceled(true);
        FirstAidDamageModelCompat.raisePartsHealthToMinimum(player, MINIMUM_VITAL_HEALTH, "HEAD", "BODY");
        // Health is only ever raised, and never past m_21233_. For example, with health 0 and a
        // cap of 20 the result is max(0, min(1, 20)) = 1; with a cap of 0.5 it becomes 0.5.
        player.m_21153_(Math.max(player.m_21223_(), Math.min(MINIMUM_VITAL_HEALTH, player.m_21233_())));
    }

    private static boolean isAdministrativeOrVoidDeath(DamageSource damageSource) {
        // A null source counts as not excluded, so prevention can still apply to it.
        return damageSource != null
                && (damageSource.m_276093_(DamageTypes.f_268724_)
                        || damageSource.m_276093_(DamageTypes.f_286979_)
                        || damageSource.m_269533_(DamageTypeTags.f_268738_));
    }
}
