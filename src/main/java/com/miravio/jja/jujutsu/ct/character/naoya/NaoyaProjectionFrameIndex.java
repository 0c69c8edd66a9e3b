/*
 * Finds and removes the projection frame entities a player owns by scanning a large box around the
 * player and matching each candidate's OWNER_UUID tag against the player's id string.
 * findFirstPending picks the lowest-count pending frame, findSuccessor picks the nearest frame
 * with a given count, and discardOwned removes every owned frame in range.
 */
package com.miravio.jja.jujutsu.ct.character.naoya;

import com.miravio.jja.world.jjc.entity.JjcEntityKind;
import com.miravio.jja.world.jjc.entity.JjcEntityKinds;
import com.miravio.jja.world.jjc.entity.JjcEntityType;
import com.miravio.jja.world.jjc.entity.JjcEntityTypes;

import java.util.Comparator;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

final class NaoyaProjectionFrameIndex {

    /**
     * Exclusive upper bound on a frame's cnt5 count; frames at 20 or above are skipped by both
     * search methods.
     */
    private static final int MAX_FRAME_COUNT = 20;
    private static final double SEARCH_HORIZONTAL_DIAMETER = 2048.0;
    private static final double SEARCH_VERTICAL_HEIGHT = 768.0;

    private NaoyaProjectionFrameIndex() {
    }

    static boolean isProjectionFrameType(@Nullable Entity entity) {
        return entity != null && entity.m_6095_() == JjcEntityTypes.get(JjcEntityType.ENTITY_PROJECTION_SORCERY);
    }

    /**
     * Also accepts any FrameEntity kind, while the ownership checks below use only the stricter
     * type test.
     */
    static boolean isProjectionFrameEntity(@Nullable Entity entity) {
        return isProjectionFrameType(entity) || JjcEntityKinds.is(entity, JjcEntityKind.FrameEntity);
    }

    static AABB searchBox(ServerPlayer owner) {
        return AABB.m_165882_(owner.m_20182_(), SEARCH_HORIZONTAL_DIAMETER, SEARCH_VERTICAL_HEIGHT, SEARCH_HORIZONTAL_DIAMETER);
    }

    static boolean isOwned(Entity candidate, String ownerUuid) {
        return isProjectionFrameType(candidate)
                && ownerUuid.equals(candidate.getPersistentData().m_128461_("OWNER_UUID"));
    }

    @Nullable
    static Entity findFirstPending(ServerLevel level, ServerPlayer owner) {
        String ownerUuid = owner.m_20149_();
        // Pending means cnt5 strictly between 1 and 20 with cnt2 at zero; for counts 1, 3, 5 and
        // 20, only 3 and 5 pass, and the ascending sort returns the frame at 3.
        List<Entity> pendingFrames = level.m_6443_(
                Entity.class,
                searchBox(owner),
                candidate -> isOwned(candidate, ownerUuid)
                        && candidate.getPersistentData().m_128459_("cnt5") > 1
                        && candidate.getPersistentData().m_128459_("cnt5") < MAX_FRAME_COUNT
                        && candidate.getPersistentData().m_128459_("cnt2") == 0
        );
        pendingFrames.sort(Comparator.comparingDouble(candidate -> candidate.getPersistentData().m_128459_("cnt5")));
        return pendingFrames.isEmpty() ? null : pendingFrames.get(0);
    }

    @Nullable
    static Entity findSuccessor(
            ServerLevel level,
            ServerPlayer owner,
            Vec3 searchCenter,
            int expectedFrameCount
    ) {
        String ownerUuid = owner.m_20149_();
        // cnt5 is rounded before the equality test, so a frame at 4.4 matches expectedFrameCount
        // 4, and one at 19.6 rounds to 20 yet still passes the unrounded below-20 check.
        List<Entity> successors = level.m_6443_(
                Entity.class,
                searchBox(owner),
                candidate -> isOwned(candidate, ownerUuid)
                        && (int) Math.round(candidate.getPersistentData().m_128459_("cnt5")) == expectedFrameCount
                        && candidate.getPersistentData().m_128459_("cnt5") < MAX_FRAME_COUNT
                        && candidate.getPersistentData().m_128459_("cnt2") == 0
        );
        // When several frames share the expected count, the one closest to searchCenter is
        // returned; no match yields null.
        successors.sort(Comparator.comparingDouble(candidate -> candidate.m_20182_().m_82557_(searchCenter)));
        return successors.isEmpty() ? null : successors.get(0);
    }

    static void discardOwned(ServerLevel level, ServerPlayer owner) {
        String ownerUuid = owner.m_20149_();
        // Only ownership is checked, so owned frames with any cnt5 or cnt2 value inside the box
        // are removed.
        for (Entity frame : level.m_6443_(
                Entity.class,
                searchBox(owner),
                candidate -> isOwned(candidate, ownerUuid)
        )) {
            frame.m_146870_();
        }
    }
}
