/*
 * Checks that a Hakari slot entity's owner still links to three matching slot entities, and when
 * any link is gone it removes the surviving slots, the triggering entity and the owner's slot
 * bookkeeping. It also decides whether removal of the DOMAIN_EXPANSION effect should be
 * suppressed. The slot-sequence check reads the owner's skill_domain and Reserve numbers and scans
 * the same three SLOT keys. Owners and slots are found through UUID strings stored in persistent
 * data and resolved with GetEntityFromUUIDProcedure.
 */
package com.miravio.jja.feature.jja.technique.family.hakari;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.mcreator.jujutsucraft.entity.SlotEntity;
import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.procedures.GetEntityFromUUIDProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;

/**
 * Cleans up broken Hakari slot trios and guards domain expansion removal
 * while the slot sequence is running.
 */
public final class HakariSlotMachineService {
    /**
     * Upper bound used by capSlotVisualRadius, whose lower bound is 1.0.
     */
    public static final double SLOT_VISUAL_RADIUS_CAP = 22.0;

    private static final String KEY_OWNER_UUID = "OWNER_UUID";
    private static final String KEY_RESERVE = "Reserve";
    private static final String KEY_SKILL_DOMAIN = "skill_domain";
    /**
     * Compared against the rounded skill_domain number before the slot-sequence suppression
     * applies at all.
     */
    private static final int HAKARI_DOMAIN_ID = 29;

    /**
     * Owner persistent-data keys, each holding the UUID string of one slot entity; resolving,
     * scanning and clearing all walk them in this order.
     */
    private static final String[] SLOT_KEYS = new String[] {
        "SLOT1",
        "SLOT2",
        "SLOT3"
    };

    private HakariSlotMachineService() {}

    /**
     * Clamps into the range 1.0 to 22.0: 30.0 gives 22.0, 0.5 gives 1.0, and 10.0 stays 10.0.
     */
    public static double capSlotVisualRadius(double radius) {
        return Math.max(1.0, Math.min(radius, SLOT_VISUAL_RADIUS_CAP));
    }

    /**
     * Returns true only when it removed entities. It does nothing on a non-server world or for a
     * non-slot entity, when the owner can't be resolved or isn't living, and when all three slots
     * resolve.
     */
    public static boolean cleanupBrokenSlotTrio(LevelAccessor world, Entity entity) {
        if (!(world instanceof ServerLevel) || !(entity instanceof SlotEntity)) {
            return false;
        }

        Entity owner = resolveOwner(world, entity);
        if (!(owner instanceof LivingEntity)) {
            return false;
        }

        List<Entity> resolvedSlots = new ArrayList<>(SLOT_KEYS.length);
        boolean broken = false;
        for (String key : SLOT_KEYS) {
            Entity slot = resolveSlot(world, owner, key);
            // A slot counts only if it is a SlotEntity with the same m_9236_ as the triggering
            // entity; an empty UUID, an unresolved entity or a mismatch marks the trio broken.
            if (slot instanceof SlotEntity && slot.m_9236_() == entity.m_9236_()) {
                resolvedSlots.add(slot);
            } else {
                broken = true;
            }
        }

        if (!broken) {
            return false;
        }

        // Only the slots that did resolve are removed here. The triggering entity is removed
        // separately, so it goes even if it was not among them, and the owner's keys are cleared
        // last.
        for (Entity slot : resolvedSlots) {
            slot.m_146870_();
        }
        entity.m_146870_();
        cleanupOwnerState(owner);
        return true;
    }

    /**
     * Suppresses for any non-null entity whenever the effect is DOMAIN_EXPANSION, with no
     * domain-id, Reserve or slot check.
     */
    public static boolean shouldSuppressJackpotDomainRemoval(
        @Nullable LivingEntity livingEntity,
        @Nullable MobEffect effect
    ) {
        return livingEntity != null && effect == JujutsucraftModMobEffects.DOMAIN_EXPANSION.get();
    }

    public static boolean shouldSuppressSlotSequenceDomainRemoval(
        @Nullable LivingEntity livingEntity,
        @Nullable MobEffect effect
    ) {
        if (livingEntity == null || effect != JujutsucraftModMobEffects.DOMAIN_EXPANSION.get()) {
            return false;
        }

        CompoundTag data = livingEntity.getPersistentData();
        // Rounding lets stored values such as 28.6 or 29.4 both count as 29.
        if (Math.round(data.m_128459_(KEY_SKILL_DOMAIN)) != HAKARI_DOMAIN_ID) {
            return false;
        }

        // A non-zero Reserve is enough on its own; otherwise a single slot that passes hasLiveSlot
        // keeps the domain.
        return data.m_128459_(KEY_RESERVE) != 0.0
            || hasLiveSlot(livingEntity.m_9236_(), livingEntity);
    }

    @Nullable
    private static Entity resolveOwner(LevelAccessor world, Entity entity) {
        String ownerUuid = entity.getPersistentData().m_128461_(KEY_OWNER_UUID);
        // An empty UUID string yields null without calling the lookup.
        return ownerUuid.isEmpty() ? null : GetEntityFromUUIDProcedure.execute(world, ownerUuid);
    }

    @Nullable
    private static Entity resolveSlot(LevelAccessor world, Entity owner, String key) {
        String slotUuid = owner.getPersistentData().m_128461_(key);
        return slotUuid.isEmpty() ? null : GetEntityFromUUIDProcedure.execute(world, slotUuid);
    }

    private static boolean hasLiveSlot(LevelAccessor world, Entity owner) {
        for (String key : SLOT_KEYS) {
            Entity slot = resolveSlot(world, owner, key);
            // Unlike cleanupBrokenSlotTrio, this also requires m_6084_ and compares against the
            // owner's m_9236_.
            if (slot instanceof SlotEntity && slot.m_6084_() && slot.m_9236_() == owner.m_9236_()) {
                return true;
            }
        }
        return false;
    }

    private static void cleanupOwnerState(Entity owner) {
        CompoundTag data = owner.getPersistentData();
        for (String key : SLOT_KEYS) {
            data.m_128473_(key);
        }
        // With Reserve back at 0.0, the Reserve branch of shouldSuppressSlotSequenceDomainRemoval
        // no longer holds for this owner.
        data.m_128347_(KEY_RESERVE, 0.0);
    }
}
