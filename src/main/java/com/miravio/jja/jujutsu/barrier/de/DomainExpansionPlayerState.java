/*
 * Holds a player's domain expansion choices: base and branch type options, a mask of seen types,
 * and compound tags for imbue assignments, descriptors and initialized domains. copyFrom, writeTo
 * and readFrom each take m_6426_ results of the tags instead of passing the tag objects along, and
 * reset gives every field its starting value.
 */
package com.miravio.jja.jujutsu.barrier.de;

import net.minecraft.nbt.CompoundTag;

final class DomainExpansionPlayerState {
	/**
	 * -1 marks that no option is chosen; reset restores it.
	 */
	int baseTypeOption = -1;
	int branchTypeOption = -1;
	int seenTypeMask;
	CompoundTag imbueAssignments = new CompoundTag();
	CompoundTag imbueDescriptors = new CompoundTag();
	CompoundTag initializedImbueDomains = new CompoundTag();
	DomainExpansionPlayerState() {}
	void copyFrom(DomainExpansionPlayerState source) {
		this.baseTypeOption = source.baseTypeOption;
		this.branchTypeOption = source.branchTypeOption;
		this.seenTypeMask = source.seenTypeMask;
		this.imbueAssignments = source.imbueAssignments.m_6426_();
		this.imbueDescriptors = source.imbueDescriptors.m_6426_();
		this.initializedImbueDomains = source.initializedImbueDomains.m_6426_();
	}

	void writeTo(CompoundTag nbt) {
		nbt.m_128405_("base_type_option", this.baseTypeOption);
		nbt.m_128405_("branch_type_option", this.branchTypeOption);
		nbt.m_128405_("seen_type_mask", this.seenTypeMask);
		nbt.m_128365_("imbue_assignments", this.imbueAssignments.m_6426_());
		nbt.m_128365_("imbue_descriptors", this.imbueDescriptors.m_6426_());
		nbt.m_128365_("initialized_imbue_domains", this.initializedImbueDomains.m_6426_());
	}

	void readFrom(CompoundTag nbt) {
		this.baseTypeOption = nbt.m_128451_("base_type_option");
		this.branchTypeOption = nbt.m_128451_("branch_type_option");
		// A negative stored mask is raised to 0.
		this.seenTypeMask = Math.max(0, nbt.m_128451_("seen_type_mask"));
		this.imbueAssignments = compound(nbt, "imbue_assignments");
		this.imbueDescriptors = compound(nbt, "imbue_descriptors");
		this.initializedImbueDomains = compound(nbt, "initialized_imbue_domains");
	}

	void reset() {
		this.baseTypeOption = -1;
		this.branchTypeOption = -1;
		this.seenTypeMask = 0;
		this.imbueAssignments = new CompoundTag();
		this.imbueDescriptors = new CompoundTag();
		this.initializedImbueDomains = new CompoundTag();
	}

	private static CompoundTag compound(CompoundTag nbt, String key) {
		// A key that is absent, or that fails the type check, yields a fresh empty tag.
		return nbt.m_128425_(key, 10) ? nbt.m_128469_(key).m_6426_() : new CompoundTag();
	}

}
