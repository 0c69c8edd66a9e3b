/*
 * Keeps a participant list for each untamed summon in its persistent data, and flags the summon
 * for despawn once that list is empty. The list holds the m_20149_ ids of living entities found
 * near the summon the first time it is processed. initializeParticipants takes this snapshot once,
 * guarded by a boolean key; tick repeats that call and the target sync each time it runs.
 * handleParticipantDeath removes the dead entity's id from every summon's list, and each change
 * then goes through markForDespawnIfComplete.
 */
package com.miravio.jja.feature.jja.technique.family.megumi;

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

    /**
     * Distance passed to m_82400_ on the summon's bounding box to form the area searched for
     * participants.
     */
    private static final double SNAPSHOT_RADIUS = 16.0D;

    private UntamedMegumiRitualService() {
    }

    public static void initializeParticipants(Entity summon) {
        if (!isUntamedMegumiSummon(summon) || summon.m_9236_().m_5776_()) {
            return;
        }

        // Once the snapshot exists, only the target is resynced, so later calls from tick or a
        // rejoin never overwrite the stored list.
        if (summon.getPersistentData().m_128471_(KEY_PARTICIPANTS_INITIALIZED)) {
            MegumiUntamedSummonService.syncUntamedPlayerTarget(summon);
            return;
        }

        MegumiUntamedSummonService.syncUntamedPlayerTarget(summon);

        // LinkedHashSet drops duplicate ids and keeps the search order in the saved list.
        Set<String> participantIds = new LinkedHashSet<>();
        for (LivingEntity candidate : summon.m_9236_().m_6443_(
                LivingEntity.class,
                summon.m_20191_().m_82400_(SNAPSHOT_RADIUS),
                livingEntity -> shouldRememberParticipant(summon, livingEntity)
        )) {
            participantIds.add(candidate.m_20149_());
        }

        ListTag participants = new ListTag();
        for (String participantId : participantIds) {
            participants.add(StringTag.m_129297_(participantId));
        }

        summon.getPersistentData().m_128379_(KEY_PARTICIPANTS_INITIALIZED, true);
        summon.getPersistentData().m_128365_(KEY_PARTICIPANTS, participants);
        // If nobody was nearby, the empty list means the summon is flagged for despawn right here.
        markForDespawnIfComplete(summon);
    }

    public static void tick(LivingEntity summon) {
        if (summon == null || summon.m_9236_().m_5776_() || !summon.m_6084_() || !isUntamedMegumiSummon(summon)) {
            return;
        }

        // After the first run this only resyncs the target, so the next line syncs a second time
        // in the same call.
        initializeParticipants(summon);
        MegumiUntamedSummonService.syncUntamedPlayerTarget(summon);
        markForDespawnIfComplete(summon);
    }

    public static void handleParticipantDeath(LivingEntity entity) {
        if (entity == null || entity.m_9236_().m_5776_()) {
            return;
        }

        MinecraftServer server = entity.m_9236_().m_7654_();
        if (server == null) {
            return;
        }

        String deadId = entity.m_20149_();
        // Every summon in every level is checked, because the entity that died may be in a
        // different level from a summon that recorded it.
        for (ServerLevel level : server.m_129785_()) {
            for (Entity candidate : level.m_8583_()) {
                if (!isUntamedMegumiSummon(candidate)) {
                    continue;
                }

                removeParticipant(candidate, deadId);
            }
        }
    }

    static boolean isUntamedMegumiSummon(Entity entity) {
        return entity != null && MegumiUntamedSummonService.isUntamedOwnedSummon(entity);
    }

    private static boolean shouldRememberParticipant(Entity summon, LivingEntity candidate) {
        // Excludes the summon itself and any entity whose m_6084_ is false; players count only
        // when both m_7500_ and m_5833_ are false.
        if (candidate == summon || !candidate.m_6084_()) {
            return false;
        }
        if (candidate instanceof Player player) {
            return !player.m_7500_() && !player.m_5833_();
        }
        return true;
    }

    private static void removeParticipant(Entity summon, String participantId) {
        // 9 = list tag type, 8 = string tag type
        if (!summon.getPersistentData().m_128425_(KEY_PARTICIPANTS, 9)) {
            return;
        }

        ListTag participants = summon.getPersistentData().m_128437_(KEY_PARTICIPANTS, 8);
        ListTag updatedParticipants = new ListTag();
        boolean removed = false;

        // Rebuilds the list without any copy of the id, so [a, b, a] minus a gives [b].
        for (int index = 0; index < participants.size(); index++) {
            String currentId = participants.m_128778_(index);
            if (participantId.equals(currentId)) {
                removed = true;
                continue;
            }
            updatedParticipants.add(StringTag.m_129297_(currentId));
        }

        // Nothing is written when the id was absent, so summons that never recorded this entity
        // stay unchanged.
        if (!removed) {
            return;
        }

        summon.getPersistentData().m_128365_(KEY_PARTICIPANTS, updatedParticipants);
        markForDespawnIfComplete(summon);
    }

    private static void markForDespawnIfComplete(Entity summon) {
        if (summon == null || !summon.m_6084_()) {
            return;
        }
        // Without this check, a summon whose list key is not yet written would read an empty list
        // and be flagged before its snapshot.
        if (!summon.getPersistentData().m_128471_(KEY_PARTICIPANTS_INITIALIZED)) {
            return;
        }
        if (summon.getPersistentData().m_128437_(KEY_PARTICIPANTS, 8).isEmpty()) {
            // Only the flag is set here; no despawn happens in this method.
            summon.getPersistentData().m_128379_("flag_despawn", true);
        }
    }
}
