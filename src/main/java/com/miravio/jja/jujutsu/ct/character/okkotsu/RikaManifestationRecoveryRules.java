/*
 * Scales an owner's natural CE recovery by the number of live, recovering Rika entities within the
 * search range that name the owner as theirs; countOwnedRecoveringRika reports the same count.
 * When the owner's pool is already at or above its maximum, each such Rika loses its recovering
 * flag and the amount passes through unchanged, so later calls find none and stop boosting.
 */
package com.miravio.jja.jujutsu.ct.character.okkotsu;

import com.miravio.jja.player.jjc.JjcPlayerState;
import com.miravio.jja.player.jjc.JjcPlayerStates;
import com.miravio.jja.world.jjc.entity.JjcEntityRelations;
import com.miravio.jja.world.persistence.EntityPersistentData;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;

/**
 * Natural CE recovery while recovering Rika manifestations are out: each one adds the base amount
 * again. Once the owner's pool is full, the Rikas stop recovering.
 */
public final class RikaManifestationRecoveryRules {
    /**
     * Size passed to the area search around the owner; Rikas beyond it neither boost recovery nor
     * have their flag cleared.
     */
    private static final double SEARCH_RADIUS = 128.0D;

    private RikaManifestationRecoveryRules() {
    }

    public static double modifyHealCE(@Nullable Entity entity, double amount) {
        // Zero or negative amounts return at once without running the area search.
        if (entity == null || amount <= 0.0D) {
            return amount;
        }
        List<Entity> recovering = ownedRecoveringRika(entity);
        if (recovering.isEmpty()) {
            return amount;
        }
        JjcPlayerState state = JjcPlayerStates.find(entity);
        // A missing player state counts as not full, so the boost still applies.
        if (state != null && state.PlayerCursePower >= state.PlayerCursePowerMAX) {
            recovering.forEach(rika -> EntityPersistentData.clear(rika, OkkotsuEntityData.RIKA_RECOVERING));
            return amount;
        }
        // Example: a base of 2.0 with two recovering Rikas gives 2.0 * (1 + 2) = 6.0.
        return amount * (1.0D + recovering.size());
    }

    public static int countOwnedRecoveringRika(@Nullable Entity entity) {
        return entity == null ? 0 : ownedRecoveringRika(entity).size();
    }

    private static List<Entity> ownedRecoveringRika(Entity owner) {
        String ownerId = owner.m_20149_();
        // The owner itself is passed as the excluded entity; a candidate must be Rika, alive,
        // owned by this owner's id string and still flagged.
        return owner.m_9236_().m_6249_(owner, owner.m_20191_().m_82400_(SEARCH_RADIUS),
                candidate -> OkkotsuRikaRules.isRika(candidate) && candidate.m_6084_()
                        && ownerId.equals(JjcEntityRelations.ownerUuid(candidate))
                        && EntityPersistentData.get(candidate, OkkotsuEntityData.RIKA_RECOVERING));
    }
}
