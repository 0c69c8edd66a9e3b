/*
 * Holds one addon technique entry, keyed by a curse technique id and a select id, and checks its
 * fields when it is built. The catalog uses it to match a pair, test availability for an entity,
 * pack a combined skill id, or build a selection candidate.
 */
package com.miravio.jja.jujutsu.ct.selection;

import java.util.Objects;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;

record AddonTechniqueDefinition(
	int curseTechniqueId,
	int selectTechniqueId,
	String nameKey,
	boolean passive,
	boolean physical,
	double cost,
	int requiredFreeHands,
	Predicate<Entity> availability) {
	//生成技能定义
	public AddonTechniqueDefinition(
		int curseTechniqueId,
		int selectTechniqueId,
		String nameKey,
		boolean passive,
		boolean physical,
		double cost,
		int requiredFreeHands,
		Predicate<Entity> availability) {
		// nameKey and availability must be non-null, and requiredFreeHands must be 0, 1 or 2. Any
		// other value throws before a field is set, so every built definition keeps these bounds.
		Objects.requireNonNull(nameKey, "nameKey");
		if (requiredFreeHands < 0 || requiredFreeHands > 2) {
			throw new IllegalArgumentException("requiredFreeHands must be between 0 and 2");
		}
		Objects.requireNonNull(availability, "availability");
		this.curseTechniqueId = curseTechniqueId;
		this.selectTechniqueId = selectTechniqueId;
		this.nameKey = nameKey;
		this.passive = passive;
		this.physical = physical;
		this.cost = cost;
		this.requiredFreeHands = requiredFreeHands;
		this.availability = availability;
	}

	//判断技能候补是否匹配
	public boolean matches(int curseTechniqueId, int selectTechniqueId) {
		return this.curseTechniqueId == curseTechniqueId && this.selectTechniqueId == selectTechniqueId;
	}

	//返回技能ID
	public int skillId() {
		// Packs both ids into one number, for example curse 33 and select 7 give 3307. Each pair
		// gets a distinct number only while selectTechniqueId stays within 0 to 99.
		return this.curseTechniqueId * 100 + this.selectTechniqueId;
	}

	//判断选中候补是否可用
	public boolean isAvailable(@Nullable Entity entity) {
		return this.availability.test(entity);
	}

	//转换为选择候补
	public TechniqueSelectionCandidate toCandidate() {
		return new TechniqueSelectionCandidate(
			this.selectTechniqueId,
			this.nameKey,
			this.passive,
			this.physical,
			this.cost);
	}
}
