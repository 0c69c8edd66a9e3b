/*
 * Tracks which living entities an untamed summon must outlive and flags the summon to despawn once
 * they are all gone. The first join or tick records the ids of nearby living entities in the
 * summon's persistent data and sets an "initialized" flag. From then on, each death removes that
 * id from every untamed summon on every server level. Whenever the stored list is empty after
 * initialization, the summon gets "flag_despawn" set in its persistent data.
 */
package com.miravio.jja.jujutsu.ct.character.megumi;

import com.miravio.jja.world.persistence.EntityPersistentData;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public final class UntamedMegumiRitualService {
    public static final String KEY_PARTICIPANTS_INITIALIZED = "jjaUntamedMegumiParticipantsInitialized";
    public static final String KEY_PARTICIPANTS = "jjaUntamedMegumiParticipants";
    private static final double SNAPSHOT_RADIUS = 16.0D;

    private UntamedMegumiRitualService() {
    }

    /**
     * This is idempotent: once the initialized flag is set, it only re-syncs the player target.
     * The snapshot is therefore taken once and is not redone after reloads.
     */
    public static void initializeParticipants(Entity summon) {
        if (!isUntamedMegumiSummon(summon) || summon.m_9236_().m_5776_()) return;
        if (EntityPersistentData.get(summon, MegumiEntityData.UNTAMED_MEGUMI_PARTICIPANTS_INITIALIZED)) {
            MegumiUntamedSummonService.syncUntamedPlayerTarget(summon);
            return;
        }
        MegumiUntamedSummonService.syncUntamedPlayerTarget(summon);

        // Snapshot the living entities near the summon when the ritual starts
        Set<String> participants = new LinkedHashSet<>();
        for (LivingEntity candidate : summon.m_9236_().m_6443_(LivingEntity.class,
                summon.m_20191_().m_82400_(SNAPSHOT_RADIUS), livingEntity -> shouldRememberParticipant(summon, livingEntity))) {
            participants.add(candidate.m_20149_());
        }

        ListTag participantTag = new ListTag();
        for (String participantId : participants) participantTag.add(StringTag.m_129297_(participantId));
        // The flag is set before the list is checked. A summon with no one nearby (empty list) is
        // flagged to despawn right away.
        EntityPersistentData.set(summon, MegumiEntityData.UNTAMED_MEGUMI_PARTICIPANTS_INITIALIZED, true);
        EntityPersistentData.set(summon, MegumiEntityData.UNTAMED_MEGUMI_PARTICIPANTS, participantTag);
        markForDespawnIfComplete(summon);
    }

    public static void tick(LivingEntity summon) {
        if (summon == null || summon.m_9236_().m_5776_() || !summon.m_6084_() || !isUntamedMegumiSummon(summon)) return;

        // This is cheap after the first tick, because initializeParticipants returns early once
        // the flag is set.
        initializeParticipants(summon);
        MegumiUntamedSummonService.syncUntamedPlayerTarget(summon);
        markForDespawnIfComplete(summon);
    }

    public static void handleParticipantDeath(LivingEntity entity) {
        if (entity == null || entity.m_9236_().m_5776_()) return;
        MinecraftServer server = entity.m_9236_().m_7654_();
        if (server == null) return;

        // The string id matches the form stored by the snapshot. The loops below visit every
        // loaded entity in every level, so each death costs time in proportion to the number of
        // loaded entities.
        String deadParticipantId = entity.m_20149_();
        for (ServerLevel level : server.m_129785_()) {
            for (Entity candidate : level.m_8583_()) {
                if (!isUntamedMegumiSummon(candidate)) continue;
                removeParticipant(candidate, deadParticipantId);
            }
        }
    }

    static boolean isUntamedMegumiSummon(Entity entity) {
        return entity != null && MegumiUntamedSummonService.isUntamedOwnedSummon(entity);
    }

    /**
     * The snapshot excludes the summon itself, entities failing the m_6084_ check, and players for
     * whom m_7500_ or m_5833_ is true.
     */
    private static boolean shouldRememberParticipant(Entity summon, LivingEntity candidate) {
        if (candidate == summon || !candidate.m_6084_()) return false;
        if (candidate instanceof Player player) return !player.m_7500_() && !player.m_5833_();
        return true;
    }

    /**
     * The list is rebuilt without every copy of the id. It is written back only when a match was
     * found. For example, removing a from [a,b] leaves [b] and no despawn; removing b next leaves
     * [] and sets the despawn flag.
     */
    private static void removeParticipant(Entity summon, String participantId) {
        if (!EntityPersistentData.contains(summon, MegumiEntityData.UNTAMED_MEGUMI_PARTICIPANTS)) return;

        ListTag participants = EntityPersistentData.get(summon, MegumiEntityData.UNTAMED_MEGUMI_PARTICIPANTS);
        ListTag remainingParticipants = new ListTag();
        boolean removed = false;
        for (int index = 0; index < participants.size(); index++) {
            String currentParticipantId = participants.m_128778_(index);
            if (participantId.equals(currentParticipantId)) {
                removed = true;
                continue;
            }
            remainingParticipants.add(StringTag.m_129297_(currentParticipantId));
        }

        if (!removed) return;
        EntityPersistentData.set(summon, MegumiEntityData.UNTAMED_MEGUMI_PARTICIPANTS, remainingParticipants);
        markForDespawnIfComplete(summon);
    }

    /**
     * Both conditions are required, so a summon that has not been initialized is never flagged.
     * This method only sets the flag; it does not remove the entity.
     */
    private static void markForDespawnIfComplete(Entity summon) {
        if (summon == null || !summon.m_6084_()) return;
        if (!EntityPersistentData.get(summon, MegumiEntityData.UNTAMED_MEGUMI_PARTICIPANTS_INITIALIZED)) return;
        if (!EntityPersistentData.get(summon, MegumiEntityData.UNTAMED_MEGUMI_PARTICIPANTS).isEmpty()) return;
        summon.getPersistentData().m_128379_("flag_despawn", true);
    }
}
