/*
 * Holds one player's stored revive data: the wait countdown, revives left, the hold they run on
 * someone else and a special stage with its tick count. writeTo and readFrom map each field to its
 * own NBT key, copyFrom copies all seven fields from another instance, and reset returns the
 * defaults.
 */
package com.miravio.jja.jujutsu.revival.state;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;

/**
 * A player waits for revival while remaining ticks are above 0.
 */
final class RevivalPlayerState {
	/**
	 * Both a new instance and reset start with 3 revives.
	 */
	static final int DEFAULT_REMAINING_REVIVES = 3;

	private int reviveRemainingTicks;
	private int remainingRevives = DEFAULT_REMAINING_REVIVES;
	private boolean reviveHoldActive;
	private int reviveHoldTicks;
	@Nullable
	private UUID reviveHoldTarget;
	/**
	 * Stored as an int id rather than the stage type.
	 */
	private int reviveSpecialStage;
	private int reviveSpecialTicks;

	int getReviveRemainingTicks() { return this.reviveRemainingTicks; }
	void setReviveRemainingTicks(int value) { this.reviveRemainingTicks = value; }

	int getRemainingRevives() { return this.remainingRevives; }
	void setRemainingRevives(int value) { this.remainingRevives = value; }

	boolean isReviveHoldActive() { return this.reviveHoldActive; }
	void setReviveHoldActive(boolean value) { this.reviveHoldActive = value; }

	int getReviveHoldTicks() { return this.reviveHoldTicks; }
	void setReviveHoldTicks(int value) { this.reviveHoldTicks = value; }

	@Nullable
	UUID getReviveHoldTarget() { return this.reviveHoldTarget; }
	void setReviveHoldTarget(@Nullable UUID value) { this.reviveHoldTarget = value; }

	int getReviveSpecialStage() { return this.reviveSpecialStage; }
	void setReviveSpecialStage(int value) { this.reviveSpecialStage = value; }

	int getReviveSpecialTicks() { return this.reviveSpecialTicks; }
	void setReviveSpecialTicks(int value) { this.reviveSpecialTicks = value; }

	/**
	 * A zero or negative countdown means not waiting.
	 */
	boolean isWaitingForRevive() { return this.reviveRemainingTicks > 0; }

	void copyFrom(RevivalPlayerState other) {
		this.reviveRemainingTicks = other.reviveRemainingTicks;
		this.remainingRevives = other.remainingRevives;
		this.reviveHoldActive = other.reviveHoldActive;
		this.reviveHoldTicks = other.reviveHoldTicks;
		// UUID objects are immutable, so both states may share one.
		this.reviveHoldTarget = other.reviveHoldTarget;
		this.reviveSpecialStage = other.reviveSpecialStage;
		this.reviveSpecialTicks = other.reviveSpecialTicks;
	}

	void writeTo(CompoundTag nbt) {
		nbt.m_128405_("remaining_ticks", this.reviveRemainingTicks);
		nbt.m_128405_("remaining_revives", this.remainingRevives);
		nbt.m_128379_("hold_active", this.reviveHoldActive);
		nbt.m_128405_("hold_ticks", this.reviveHoldTicks);
		// No hold_target key is written without a target; readFrom turns the missing key back into
		// null.
		if (this.reviveHoldTarget != null) {
			nbt.m_128362_("hold_target", this.reviveHoldTarget);
		}
		nbt.m_128405_("special_stage", this.reviveSpecialStage);
		nbt.m_128405_("special_ticks", this.reviveSpecialTicks);
	}

	/**
	 * A tag without "remaining_revives" keeps the default of 3.
	 */
	void readFrom(CompoundTag nbt) {
		this.reviveRemainingTicks = nbt.m_128451_("remaining_ticks");
		// Only remaining_revives has an explicit fallback; the other fields take whatever the tag
		// read returns for a missing key.
		this.remainingRevives = nbt.m_128441_("remaining_revives") ? nbt.m_128451_("remaining_revives") : DEFAULT_REMAINING_REVIVES;
		this.reviveHoldActive = nbt.m_128471_("hold_active");
		this.reviveHoldTicks = nbt.m_128451_("hold_ticks");
		// The target is read only when the tag reports a UUID under hold_target.
		this.reviveHoldTarget = nbt.m_128403_("hold_target") ? nbt.m_128342_("hold_target") : null;
		this.reviveSpecialStage = nbt.m_128451_("special_stage");
		this.reviveSpecialTicks = nbt.m_128451_("special_ticks");
	}

	void reset() {
		// Ends any wait and hold and gives back the full 3 revives.
		this.reviveRemainingTicks = 0;
		this.remainingRevives = DEFAULT_REMAINING_REVIVES;
		this.reviveHoldActive = false;
		this.reviveHoldTicks = 0;
		this.reviveHoldTarget = null;
		this.reviveSpecialStage = 0;
		this.reviveSpecialTicks = 0;
	}
}
