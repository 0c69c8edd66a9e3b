/*
 * Finds out what the JJC technique logic reports for a given technique pair by running it against
 * the player's real state and then rolling that state back. Before the run it records ten
 * selection fields and every equipment slot's tag. It then writes the requested ids, commits, and
 * runs the selection change inside JjcTechniqueDefinitionProbeContext.runProbe. A finally block
 * restores the recorded values and commits again, even if the run throws. The captured snapshot
 * becomes a Definition, or null when it is incomplete.
 */
package com.miravio.jja.jujutsu.ct.selection;

import com.miravio.jja.jujutsu.ct.jjc.JjcTechniqueLogic;
import com.miravio.jja.jujutsu.ct.jjc.selection.JjcTechniqueDefinitionProbeContext;
import com.miravio.jja.player.jjc.JjcPlayerState;
import com.miravio.jja.player.jjc.JjcPlayerStates;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

public final class JjcTechniqueDefinitionProbe {
	private JjcTechniqueDefinitionProbe() {
	}

	/**
	 * The result of a successful probe, holding the ids, name, cost and flags that the probe
	 * snapshot reported.
	 */
	public record Definition(
		int curseTechniqueId,
		int selectTechniqueId,
		String canonicalName,
		double cost,
		boolean passive,
		boolean physical) {
	}

	/**
	 * 测试特殊技能定义
	 * @param player 目标玩家
	 * @param curseTechniqueId PlayerCurseTechnique值
	 * @param selectTechniqueId PlayerSelectCurseTechnique值
	 * @return 测试结果
	 */
	@Nullable
	public static Definition probe(ServerPlayer player, int curseTechniqueId, int selectTechniqueId) {
		return probe(player, curseTechniqueId, selectTechniqueId, false);
	}

	/**
	 * 测试特殊技能定义
	 * @param player 目标玩家
	 * @param curseTechniqueId PlayerCurseTechnique值
	 * @param selectTechniqueId PlayerSelectCurseTechnique值
	 * @param allowDomainExpansionLifecycle 是否允许领域展开生命周期
	 * @return 测试结果
	 */
	@Nullable
	public static Definition probe(ServerPlayer player, int curseTechniqueId, int selectTechniqueId, boolean allowDomainExpansionLifecycle) {
		// A curse technique id of 0 returns null before any state is read or changed.
		if (player == null || curseTechniqueId == 0) {
			return null;
		}

		JjcPlayerState jjcPlayerState = JjcPlayerStates.find(player);
		if (jjcPlayerState == null) {
			return null;
		}
		// Collects the item in every equipment slot so its tag can be saved before the run and put
		// back after it.
		List<ItemStack> equipment = Arrays.stream(EquipmentSlot.values())
			.map(player::m_6844_)
			.toList();
		JjcTechniqueDefinitionProbeContext.ProbeSnapshot snapshot = runProbeState(
			jjcPlayerState,
			equipment,
			curseTechniqueId,
			selectTechniqueId,
			allowDomainExpansionLifecycle,
			() -> JjcTechniqueLogic.changeSelection(player.m_9236_(), player.m_20185_(), player.m_20186_(), player.m_20189_(), player));
		return definitionFromSnapshot(snapshot);
	}

	/**
	 * 运行一次探针并返回快照，会在过程中保存并恢复玩家状态
	 * @param jjcPlayerState 玩家jjc数据
	 * @param equipment 装备
	 * @param curseTechniqueId Player CT ID
	 * @param selectTechniqueId Player Select CT ID
	 * @param allowDomainExpansionLifecycle 是否允许领域展开生命周期
	 * @param changeSelection 选择变化
	 * @return 探针快照
	 */
	static JjcTechniqueDefinitionProbeContext.ProbeSnapshot runProbeState(JjcPlayerState jjcPlayerState, Iterable<ItemStack> equipment, int curseTechniqueId, int selectTechniqueId, boolean allowDomainExpansionLifecycle, Runnable changeSelection) {
		// 包装装备标签访问
		ArrayList<EquipmentTagAccess> tagAccesses = new ArrayList<>();
		// Wraps each stack in EquipmentTagAccess, so the save and restore code works only through
		// that interface.
		equipment.forEach(stack -> tagAccesses.add(new ItemStackTagAccess(stack)));
		return runProbeStateWithTagAccess(jjcPlayerState, tagAccesses, curseTechniqueId, selectTechniqueId, allowDomainExpansionLifecycle, changeSelection);
	}

	/**
	 * 返回探针快照，内部方法，直接修改标签
	 * @param jjcPlayerState 玩家jjc数据
	 * @param equipment 装备
	 * @param curseTechniqueId Player CT ID
	 * @param selectTechniqueId Player Select CT ID
	 * @param allowDomainExpansionLifecycle 是否允许领域展开生命周期
	 * @param changeSelection 选择变化
	 * @return 探针快照
	 */
	static JjcTechniqueDefinitionProbeContext.ProbeSnapshot runProbeStateWithTagAccess(
		JjcPlayerState jjcPlayerState,
		Iterable<? extends EquipmentTagAccess> equipment,
		int curseTechniqueId,
		int selectTechniqueId,
		boolean allowDomainExpansionLifecycle,
		Runnable changeSelection) {

		// Captured before any write, so restore brings back the prior values. This includes
		// PlayerCurseTechnique2 and the cost, name and flag fields that are not written here but
		// may be changed by the selection run.
		ProbeStateSnapshot original = ProbeStateSnapshot.capture(jjcPlayerState, equipment);
		try {
			// Forces the first technique slot and writes the requested pair, then commits so the
			// run sees these values.
			jjcPlayerState.SecondTechnique = false;
			jjcPlayerState.PlayerCurseTechnique = curseTechniqueId;
			jjcPlayerState.PlayerSelectCurseTechnique = selectTechniqueId;
			jjcPlayerState.noChangeTechnique = true;
			jjcPlayerState.commit();

			return JjcTechniqueDefinitionProbeContext.runProbe(selectTechniqueId, true, allowDomainExpansionLifecycle, changeSelection);
		} finally {
			// Runs after both a normal return and an exception. The commit that follows pushes the
			// restored values.
			original.restore(jjcPlayerState);
			jjcPlayerState.commit();
		}
	}

	/**
	 * 返回探针快照，并检验快照是否完整
	 * @param snapshot 探针快照
	 * @return 技能定义
	 */
	@Nullable
	static Definition definitionFromSnapshot(JjcTechniqueDefinitionProbeContext.ProbeSnapshot snapshot) {
		// Gives null unless the snapshot was captured, is neither a specialized candidate nor
		// skipped, and still matched the initial select id.
		if (snapshot == null
			|| !snapshot.captured()
			|| snapshot.specializedCandidate()
			|| snapshot.skipped()
			|| !snapshot.matchesInitialSelect()) {
			return null;
		}

		// 至少需要捕获到候补、决策或验证之一
		if (!(snapshot.candidateCaptured() || snapshot.decisionCaptured() || snapshot.validationCaptured())) {
			return null;
		}

		String canonicalName = snapshot.canonicalName();
		// A null or blank name, or the five-hyphen placeholder, is rejected with null.
		if (canonicalName == null || canonicalName.isBlank() || "-----".equals(canonicalName)) {
			return null;
		}

		// The ids are taken from the snapshot, not from the probe arguments. matchesInitialSelect
		// has already tied the select id to the request.
		return new Definition(
			snapshot.curseTechniqueId(),
			snapshot.selectTechniqueId(),
			canonicalName,
			snapshot.cost(),
			snapshot.passive(),
			snapshot.physical());
	}

	/**
	 * 玩家jjc数据快照
	 */
	record PlayerVariableSnapshot(
		double curseTechnique,
		double secondCurseTechnique,
		boolean usingSecondTechnique,
		double selectedTechnique,
		double selectedTechniqueCost,
		double selectedTechniqueOriginalCost,
		String selectedTechniqueName,
		boolean passiveTechnique,
		boolean physicalAttack,
		boolean noChangeTechnique) {
		/**
		 * 获取jjc数据快照
		 * @param jjcPlayerState 玩家jjc数据
		 * @return 快照
		 **/
		static PlayerVariableSnapshot capture(JjcPlayerState jjcPlayerState) {
			// Reads the same ten fields that restore writes back, so a field added to one side
			// must also be added to the other.
			return new PlayerVariableSnapshot(
				jjcPlayerState.PlayerCurseTechnique,
				jjcPlayerState.PlayerCurseTechnique2,
				jjcPlayerState.SecondTechnique,
				jjcPlayerState.PlayerSelectCurseTechnique,
				jjcPlayerState.PlayerSelectCurseTechniqueCost,
				jjcPlayerState.PlayerSelectCurseTechniqueCostOrgin,
				jjcPlayerState.PlayerSelectCurseTechniqueName,
				jjcPlayerState.PassiveTechnique,
				jjcPlayerState.PhysicalAttack,
				jjcPlayerState.noChangeTechnique);
		}

		/**
		 * 恢复jjc数据
		 * @param jjcPlayerState 玩家jjc数据
		 **/
		void restore(JjcPlayerState jjcPlayerState) {
			jjcPlayerState.PlayerCurseTechnique = this.curseTechnique;
			jjcPlayerState.PlayerCurseTechnique2 = this.secondCurseTechnique;
			jjcPlayerState.SecondTechnique = this.usingSecondTechnique;
			jjcPlayerState.PlayerSelectCurseTechnique = this.selectedTechnique;
			jjcPlayerState.PlayerSelectCurseTechniqueCost = this.selectedTechniqueCost;
			jjcPlayerState.PlayerSelectCurseTechniqueCostOrgin = this.selectedTechniqueOriginalCost;
			jjcPlayerState.PlayerSelectCurseTechniqueName = this.selectedTechniqueName;
			jjcPlayerState.PassiveTechnique = this.passiveTechnique;
			jjcPlayerState.PhysicalAttack = this.physicalAttack;
			jjcPlayerState.noChangeTechnique = this.noChangeTechnique;
		}
	}

	/**
	 * 探针状态快照（玩家数据与装备标签）
	 */
	record ProbeStateSnapshot(PlayerVariableSnapshot variables, List<EquipmentStackSnapshot> equipment) {
		/**
		 * 捕获基础数据快照
		 * @param jjcPlayerState 玩家jjc数据
		 * @param equipment 装备
		 * @return 快照
		 **/
		static ProbeStateSnapshot capture(JjcPlayerState jjcPlayerState, Iterable<? extends EquipmentTagAccess> equipment) {
			ArrayList<EquipmentStackSnapshot> copiedEquipment = new ArrayList<>();
			equipment.forEach(stack -> copiedEquipment.add(EquipmentStackSnapshot.capture(stack)));
			return new ProbeStateSnapshot(PlayerVariableSnapshot.capture(jjcPlayerState), List.copyOf(copiedEquipment));
		}

		/**
		 * 恢复基础和物品数据
		 * @param jjcPlayerState 玩家jjc数据
		 **/
		void restore(JjcPlayerState jjcPlayerState) {
			// Restores the variables first, then each equipment tag in capture order.
			this.variables.restore(jjcPlayerState);
			this.equipment.forEach(EquipmentStackSnapshot::restore);
		}
	}

	/**
	 * 装备标签访问接口
	 */
	interface EquipmentTagAccess {
		@Nullable
		CompoundTag tag();

		void setTag(@Nullable CompoundTag tag);
	}

	/**
	 * Adapts an ItemStack to EquipmentTagAccess by forwarding tag() and setTag to the stack.
	 */
	record ItemStackTagAccess(ItemStack stack) implements EquipmentTagAccess {
		@Override
		public @Nullable CompoundTag tag() {
			return stack.m_41783_();
		}

		@Override
		public void setTag(@Nullable CompoundTag tag) {
			stack.m_41751_(tag);
		}
	}

	/**
	 * 装备标签快照
	 */
	record EquipmentStackSnapshot(EquipmentTagAccess stack, @Nullable CompoundTag tag) {
		/**
		 * 捕获装备标签数据
		 * @param stack 装备
		 * @return 快照
		 **/
		static EquipmentStackSnapshot capture(EquipmentTagAccess stack) {
			CompoundTag tag = stack.tag();
			// A missing tag is saved as null, so restore sets that slot back to having no tag.
			return new EquipmentStackSnapshot(stack, tag == null ? null : tag.m_6426_());
		}

		/**
		 * 恢复装备标签数据
		 **/
		void restore() {
			this.stack.setTag(this.tag == null ? null : this.tag.m_6426_());
		}
	}
}
