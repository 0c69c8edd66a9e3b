/*
 * Runs after Dhruv's native summon procedures to tidy up his shikigami, and only when a world and
 * an owner are given and the world check passes. Each handler searches around the owner for live
 * shikigami of one kind owned by that same entity. Mice are flagged as trail makers, and then the
 * entries past the per-kind cap are dismissed. The search and the caps are package-visible, so the
 * registration display counts the same set against the same limits.
 */
package com.miravio.jja.jujutsu.ct.character.dhruv;

import com.miravio.jja.world.jjc.entity.JjcEntityKind;
import com.miravio.jja.world.jjc.entity.JjcEntityKinds;
import com.miravio.jja.world.jjc.entity.JjcEntityRelations;
import com.miravio.jja.world.persistence.EntityPersistentData;

import java.util.Comparator;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

/**
 * Dhruv's shikigami after the native summon: the mole-rat is marked as a trail maker, and both
 * kinds are capped per owner, the oldest extra one being dismissed.
 */
public final class DhruvSummonService {
    static final int DHRUV_TECHNIQUE_ID = 37;
    static final int MOUSE_SELECT_ID = 5;
    static final int PTEROSAUR_SELECT_ID = 6;
    static final int MAX_MICE = 3;
    static final int MAX_PTEROSAURS = 2;
    /**
     * Shikigami farther than this from their owner are neither counted nor capped.
     */
    static final double SEARCH_RADIUS = 128.0D;

    private DhruvSummonService() {
    }

    public static void handleMouseSummon(LevelAccessor world, @Nullable Entity owner) {
        if (world == null || world.m_5776_() || owner == null) {
            return;
        }
        // Every mouse found is flagged before the cap is applied, so the ones about to be
        // dismissed carry the flag as well.
        List<Entity> mice = ownedShikigami(owner, JjcEntityKind.ShikigamiHeterocephalusGlaberEntity);
        for (Entity mouse : mice) {
            EntityPersistentData.set(mouse, DhruvEntityData.TRAIL, true);
        }
        dismissOldest(mice, MAX_MICE);
    }

    public static void handlePterosaurSummon(LevelAccessor world, @Nullable Entity owner) {
        if (world == null || world.m_5776_() || owner == null) {
            return;
        }
        dismissOldest(ownedShikigami(owner, JjcEntityKind.ShikigamiPterosaurEntity), MAX_PTEROSAURS);
    }

    /** Dhruv's shikigami roam on their own instead of following their owner. */
    public static boolean usesAutonomousPatrol(@Nullable Entity summon) {
        return JjcEntityKinds.is(summon, JjcEntityKind.ShikigamiHeterocephalusGlaberEntity)
                || JjcEntityKinds.is(summon, JjcEntityKind.ShikigamiPterosaurEntity);
    }

    static List<Entity> ownedShikigami(Entity owner, JjcEntityKind kind) {
        // Ownership is matched by comparing this string id with the owner id stored on each
        // candidate. Only live candidates of the requested kind count.
        String ownerId = owner.m_20149_();
        return owner.m_9236_().m_6249_(owner, owner.m_20191_().m_82400_(SEARCH_RADIUS),
                candidate -> candidate.m_6084_() && JjcEntityKinds.is(candidate, kind)
                        && ownerId.equals(JjcEntityRelations.ownerUuid(candidate)));
    }

    /** The youngest (lowest tick count) stay; everything past the cap is discarded. */
    private static void dismissOldest(List<Entity> summons, int max) {
        if (summons.size() <= max) {
            return;
        }
        // Example with MAX_MICE 3 and four mice whose sorted values are 5, 40, 200 and 900:
        // indexes 0 to 2 stay, and the one at 900 is removed.
        List<Entity> byAge = summons.stream().sorted(Comparator.comparingInt((Entity e) -> e.f_19797_)).toList();
        for (int index = max; index < byAge.size(); index++) {
            byAge.get(index).m_146870_();
        }
    }
}
