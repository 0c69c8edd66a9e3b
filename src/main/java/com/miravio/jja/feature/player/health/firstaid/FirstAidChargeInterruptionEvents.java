/*
 * Checks each living entity's charge against the damage it took during one server tick. At HIGHEST
 * priority, before the attack is applied, onLivingAttack records a snapshot of the target's
 * health, keyed by the UUID from m_20148_. onServerTick then drains every queued entry in the END
 * phase and hands each snapshot to FirstAidChargeInterruptionService.interruptAfterDamage. That
 * method compares the snapshot with the health after damage. Entries hold only a WeakReference to
 * the entity, so a queued entry does not keep the entity strongly reachable.
 */
package com.miravio.jja.feature.player.health.firstaid;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "jja")
public final class FirstAidChargeInterruptionEvents {
    // Health snapshots taken before damage, evaluated at the end of the server tick.
    private static final Map<UUID, PendingDamage> PENDING_DAMAGE = new LinkedHashMap<>();

    private FirstAidChargeInterruptionEvents() {
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLivingAttack(LivingAttackEvent event) {
        LivingEntity livingEntity = event.getEntity();
        // Snapshots are taken only when m_9236_().m_5776_() is false; otherwise nothing is queued.
        if (livingEntity.m_9236_().m_5776_()) {
            return;
        }

        FirstAidChargeInterruptionService.DamageSnapshot snapshot = FirstAidChargeInterruptionService.capture(livingEntity);
        if (snapshot == null) {
            return;
        }

        // putIfAbsent keeps the earliest snapshot, so several hits in one tick are measured
        // together. For example, with 20 before the first hit, 15 after it and 10 after the
        // second, the snapshot stays 20 and the check sees a loss of 10.
        PENDING_DAMAGE.putIfAbsent(livingEntity.m_20148_(), new PendingDamage(livingEntity, snapshot));
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // END runs after the tick's damage has landed. The isEmpty test skips building an iterator
        // on quiet ticks.
        if (event.phase != TickEvent.Phase.END || PENDING_DAMAGE.isEmpty()) {
            return;
        }

        Iterator<PendingDamage> iterator = PENDING_DAMAGE.values().iterator();
        while (iterator.hasNext()) {
            PendingDamage pendingDamage = iterator.next();
            // The entry is removed before it is handled, so a failure further down cannot leave it
            // to be replayed on the next tick.
            iterator.remove();

            LivingEntity target = pendingDamage.target().get();
            // A cleared reference means the entity is no longer reachable, so its check is
            // dropped.
            if (target == null || target.m_9236_().m_5776_()) {
                continue;
            }

            FirstAidChargeInterruptionService.interruptAfterDamage(target, pendingDamage.snapshot());
        }
    }

    private record PendingDamage(
            WeakReference<LivingEntity> target,
            FirstAidChargeInterruptionService.DamageSnapshot snapshot) {
        /**
         * Lets the attack handler pass the entity directly; it is wrapped here so the record only
         * ever stores the weak form.
         */
        private PendingDamage(LivingEntity target, FirstAidChargeInterruptionService.DamageSnapshot snapshot) {
            this(new WeakReference<>(target), snapshot);
        }
    }
}
