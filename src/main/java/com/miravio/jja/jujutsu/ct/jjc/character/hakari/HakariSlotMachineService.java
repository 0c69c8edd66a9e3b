/*
 * Keeps an owner's three slot entities and their domain effect consistent on the server. The
 * owner's persistent data holds each slot's UUID under the three slot keys, plus a reserve number,
 * and each slot holds its owner's UUID, so lookups go from a slot to its owner and then to all
 * three slots. When any of the three cannot be resolved as a slot in the same level, the ones that
 * can are discarded along with the calling slot, and the owner's slot keys and reserve are
 * cleared. The two domain checks report whether removal of the domain-expansion effect should be
 * held back; the slot-sequence check holds it only for domain id 29 while a reserve or a live slot
 * remains.
 */
package com.miravio.jja.jujutsu.ct.jjc.character.hakari;

import com.miravio.jja.world.jjc.content.JjcEffect;
import com.miravio.jja.world.jjc.content.JjcEffects;
import com.miravio.jja.world.jjc.entity.JjcEntityKind;
import com.miravio.jja.world.jjc.entity.JjcEntityKinds;
import com.miravio.jja.world.jjc.entity.JjcEntityRelations;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;

/**
 * Shared behavior for the Hakari slot-machine entities and domain.
 */
public final class HakariSlotMachineService {

    public static final double SLOT_VISUAL_RADIUS_CAP = 22.0D;

    /**
     * Compared with the rounded skill_domain double, so a stored 29.4 matches while 29.5 rounds to
     * 30 and does not.
     */
    private static final int HAKARI_DOMAIN_ID = 29;
    private static final String KEY_OWNER_UUID = "OWNER_UUID";
    /**
     * Each name is a key in the owner's data; a trio counts as complete only when all three
     * resolve.
     */
    private static final String[] SLOT_KEYS = {"SLOT1", "SLOT2", "SLOT3"};
    private static final String KEY_RESERVE = "Reserve";
    private static final String KEY_SKILL_DOMAIN = "skill_domain";

    private HakariSlotMachineService() {
    }

    /**
     * Clamps the radius to [1, 22]: 30.0 becomes 22.0, 0.5 becomes 1.0 and 10.0 is returned
     * unchanged.
     */
    public static double capSlotVisualRadius(double resolvedRadius) {
        return Math.max(1.0D, Math.min(resolvedRadius, SLOT_VISUAL_RADIUS_CAP));
    }

    /**
     * Returns true only when it removed entities. It returns false and touches nothing off the
     * server, for non-slot entities, or when the owner UUID is blank or does not resolve to a
     * living entity.
     */
    public static boolean cleanupBrokenSlotTrio(LevelAccessor world, Entity slot) {
        if (!(world instanceof ServerLevel) || !JjcEntityKinds.is(slot, JjcEntityKind.SlotEntity)) {
            return false;
        }

        Entity owner = resolveOwner(world, slot);
        if (!(owner instanceof LivingEntity)) {
            return false;
        }

        // A slot is present only if its UUID resolves to a slot entity in the same level as the
        // calling slot; a blank key, an unresolved UUID or another level marks the trio
        // incomplete.
        boolean incomplete = false;
        List<Entity> allSlots = new ArrayList<>(SLOT_KEYS.length);
        for (String key : SLOT_KEYS) {
            Entity resolved = resolveSlot(world, owner, key);
            if (JjcEntityKinds.is(resolved, JjcEntityKind.SlotEntity) && resolved.m_9236_() == slot.m_9236_()) {
                allSlots.add(resolved);
            } else {
                incomplete = true;
            }
        }

        // With all three present nothing is removed, and the caller is told so through false.
        if (!incomplete) {
            return false;
        }

        for (Entity remaining : allSlots) {
            remaining.m_146870_();
        }
        // The calling slot is discarded even if the owner no longer lists it. The owner's keys are
        // then cleared, so the reserve and live-slot checks stop holding the domain.
        slot.m_146870_();
        cleanupOwnerState(owner);
        return true;
    }

    /**
     * Holds the effect for any non-null target whenever it is the domain-expansion effect, with no
     * check of domain id, reserve or slots.
     */
    public static boolean shouldSuppressJackpotDomainRemoval(@Nullable LivingEntity target, @Nullable MobEffect effect) {
        return target != null
                && effect == JjcEffects.get(JjcEffect.DOMAIN_EXPANSION);
    }

    public static boolean shouldSuppressSlotSequenceDomainRemoval(@Nullable LivingEntity target, @Nullable MobEffect effect) {
        if (target == null || effect != JjcEffects.get(JjcEffect.DOMAIN_EXPANSION)) {
            return false;
        }

        CompoundTag data = target.getPersistentData();
        // A missing skill_domain reads as 0.0, which rounds to 0 and never equals the domain id.
        if (Math.round(data.m_128459_(KEY_SKILL_DOMAIN)) != HAKARI_DOMAIN_ID) {
            return false;
        }

        // Keep the domain while the slot sequence still holds a reserve or a live slot.
        return data.m_128459_(KEY_RESERVE) != 0.0D || hasLiveSlot(target.m_9236_(), target);
    }

    @Nullable
    private static Entity resolveOwner(LevelAccessor world, Entity slot) {
        // A missing key reads as an empty string, which yields null without a lookup.
        String uuid = slot.getPersistentData().m_128461_(KEY_OWNER_UUID);
        return uuid.isEmpty() ? null : JjcEntityRelations.resolve(world, uuid);
    }

    @Nullable
    private static Entity resolveSlot(LevelAccessor world, Entity owner, String key) {
        String uuid = owner.getPersistentData().m_128461_(key);
        return uuid.isEmpty() ? null : JjcEntityRelations.resolve(world, uuid);
    }

    /**
     * Unlike the trio check, this also needs the slot to be alive and compares it with the owner's
     * level; one qualifying slot is enough.
     */
    private static boolean hasLiveSlot(LevelAccessor world, Entity owner) {
        for (String key : SLOT_KEYS) {
            Entity slot = resolveSlot(world, owner, key);
            if (JjcEntityKinds.is(slot, JjcEntityKind.SlotEntity) && slot.m_6084_() && slot.m_9236_() == owner.m_9236_()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes the three UUID keys outright and sets the reserve to 0, so neither branch of the
     * slot-sequence check keeps the domain for this owner.
     */
    private static void cleanupOwnerState(Entity owner) {
        CompoundTag data = owner.getPersistentData();
        for (String key : SLOT_KEYS) {
            data.m_128473_(key);
        }
        data.m_128347_(KEY_RESERVE, 0.0D);
    }
}
