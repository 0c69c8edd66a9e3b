/*
 * Holds one technique slot offered to the player and builds its label: the resolved display name,
 * or the literal canonical name when resolution yields no text, followed by optional cost and
 * summon-count suffixes.
 */
package com.miravio.jja.jujutsu.ct.registration;

import com.miravio.jja.jujutsu.ct.display.JjaLocalizedComponents;
import com.miravio.jja.jujutsu.ct.display.JjaTechniqueDisplayNameResolver;

import java.util.Objects;

import javax.annotation.Nullable;

import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.Entity;

public record TechniqueSlotCandidate(String canonicalName, int selectTechniqueId, long displayedCost,
		int summonCurrentCount, int summonMaxCount) {
	/** A count of -1 means the candidate has no summon-count suffix. */
	private static final int NO_SUMMON_COUNT = -1;

	public TechniqueSlotCandidate(String canonicalName, int selectTechniqueId, long displayedCost) {
		// Both counts start at -1, so this form never shows a summon suffix.
		this(canonicalName, selectTechniqueId, displayedCost, NO_SUMMON_COUNT, NO_SUMMON_COUNT);
	}

	public TechniqueSlotCandidate {
		canonicalName = Objects.requireNonNull(canonicalName, "canonicalName");
	}

	public MutableComponent displayNameComponent(@Nullable Entity entity, int curseTechniqueId) {
		MutableComponent displayName = JjaTechniqueDisplayNameResolver.resolveDisplayNameComponent(
				entity,
				curseTechniqueId,
				this.selectTechniqueId,
				this.canonicalName);
		if (!JjaLocalizedComponents.hasText(displayName)) {
			displayName = JjaLocalizedComponents.literal(this.canonicalName);
		}
		// Only positive costs show, so a cost of 12 adds (12) while 0 adds nothing.
		if (this.displayedCost > 0L) {
			displayName.m_130946_("(" + this.displayedCost + ")");
		}
		// Both counts must be set: current 2 and max 5 add (2/5), while -1 in either one skips the
		// suffix.
		if (this.summonCurrentCount != NO_SUMMON_COUNT && this.summonMaxCount != NO_SUMMON_COUNT) {
			displayName.m_130946_("(" + this.summonCurrentCount + "/" + this.summonMaxCount + ")");
		}
		return displayName;
	}
}
