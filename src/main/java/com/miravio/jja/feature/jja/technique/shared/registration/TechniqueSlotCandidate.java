package com.miravio.jja.feature.jja.technique.shared.registration;

import com.miravio.jja.feature.jja.technique.shared.display.JjaLocalizedComponents;
import com.miravio.jja.feature.jja.technique.shared.display.JjaTechniqueDisplayNameResolver;

import java.util.Objects;

import javax.annotation.Nullable;

import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.Entity;

/**
 * Cached-list entry model for technique candidate lists.
 */
public record TechniqueSlotCandidate(String canonicalName, int selectTechniqueId, long displayedCost,
                                     int summonCurrentCount, int summonMaxCount) {
    /** Sentinel value indicating that a candidate has no summon-count suffix. */
    private static final int NO_SUMMON_COUNT = -1;

    /**
     * Only the name is null-checked. Cost and summon counts pass through as given.
     */
    public TechniqueSlotCandidate {
        canonicalName = Objects.requireNonNull(canonicalName, "canonicalName");
    }

    /** Returns the localized display text plus cached cost/summon-count decorations. */
    public String displayName(@Nullable Entity entity, int curseTechniqueId) {
        return displayNameComponent(entity, curseTechniqueId).getString();
    }

    /** Returns the localized display component plus cached cost/summon-count decorations. */
    public MutableComponent displayNameComponent(@Nullable Entity entity, int curseTechniqueId) {
        MutableComponent displayName = JjaTechniqueDisplayNameResolver.resolveDisplayNameComponent(entity, curseTechniqueId, selectTechniqueId, canonicalName);
        // If the resolver yields no text, the raw canonical name is shown instead.
        if (!JjaLocalizedComponents.hasText(displayName)) {
            displayName = JjaLocalizedComponents.literal(canonicalName);
        }
        // A cost of 0 or below adds no suffix. Cost 12 with counts 2 and 5 gives "Name(12)(2/5)",
        // with the cost always first.
        if (this.displayedCost > 0L) {
            displayName.m_130946_("(" + this.displayedCost + ")");
        }
        if (this.hasSummonCountSuffix()) {
            displayName.m_130946_("(" + this.summonCurrentCount + "/" + this.summonMaxCount + ")");
        }
        return displayName;
    }

    /** Returns whether this candidate should show a summon-count suffix. */
    public boolean hasSummonCountSuffix() {
        // If either count is -1 the suffix is omitted. Other negative values still display.
        return this.summonCurrentCount != NO_SUMMON_COUNT && this.summonMaxCount != NO_SUMMON_COUNT;
    }
}
