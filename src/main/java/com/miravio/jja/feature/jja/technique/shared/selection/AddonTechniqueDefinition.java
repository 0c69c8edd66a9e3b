/*
 * A record describing one addon technique slot, keyed by a curse technique id plus a select id. It
 * carries the name key, passive and physical flags, cost, the number of free hands required, and a
 * predicate that decides whether a given entity may currently select it. The selection catalog
 * builds these records and turns the available ones into selection candidates.
 */
package com.miravio.jja.feature.jja.technique.shared.selection;

import java.util.Objects;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;

public record AddonTechniqueDefinition(int curseTechniqueId,
                                       int selectTechniqueId,
                                       String nameKey,
                                       boolean passive,
                                       boolean physical,
                                       double cost,
                                       int requiredFreeHands,
                                       Predicate<Entity> availability) {
    /**
     * Rejects a null name key or predicate, and any hand count outside 0 to 2 (for example 3 or -1
     * throws), so later lookups can rely on both being set.
     */
    public AddonTechniqueDefinition {
        Objects.requireNonNull(nameKey, "nameKey");
        if (requiredFreeHands < 0 || requiredFreeHands > 2) {
            throw new IllegalArgumentException("requiredFreeHands must be between 0 and 2");
        }
        Objects.requireNonNull(availability, "availability");
    }

    public boolean matches(int curseTechniqueId, int selectTechniqueId) {
        return this.curseTechniqueId == curseTechniqueId && this.selectTechniqueId == selectTechniqueId;
    }

    /**
     * Packs both ids into one number as curse id times 100 plus select id, for example curse 33
     * and select 16 give 3316; the catalog's free-hands lookup matches on this value.
     */
    public int skillId() {
        return curseTechniqueId * 100 + selectTechniqueId;
    }

    /**
     * The entity is passed to the predicate unchanged, including null, so each predicate is
     * responsible for handling a missing entity.
     */
    public boolean isAvailable(@Nullable Entity entity) {
        return availability.test(entity);
    }

    /**
     * Only the select id, name key, flags and cost go into the candidate; the curse id, hand
     * requirement and predicate stay on the definition.
     */
    public TechniqueSelectionCandidate toCandidate() {
        return new TechniqueSelectionCandidate(selectTechniqueId, nameKey, passive, physical, cost);
    }
}
