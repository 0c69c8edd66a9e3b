/*
 * Decides which main skill select value applies to an entity by layering overrides in a fixed
 * order. Registered technique slots come first, then the Kenjaku virtual deck, then the Rika and
 * technique 33 cases, and last the domain expansion swap. The method returns APPLY only when some
 * step changed the select, and NONE otherwise. A CANCEL from the registered slots is returned at
 * once.
 */
package com.miravio.jja.feature.jja.technique.shared.activation;

import com.miravio.jja.feature.jja.technique.family.kenjaku.KenjakuVirtualDeckService;
import com.miravio.jja.feature.jja.technique.shared.slot.RegisteredCurseTechniqueSlots;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.procedures.LocateRikaProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;

public final class MainSkillSelectOverride {
	private MainSkillSelectOverride() {
	}

	public static RegisteredCurseTechniqueSlots.SelectOverride resolve(LevelAccessor world, Entity entity, double currentCt, double currentSelect) {
		if (entity == null) {
			return RegisteredCurseTechniqueSlots.SelectOverride.none();
		}

		double select = currentSelect;
		boolean changed = false;
		// The technique id arrives as a double and is rounded, so 4.6 counts as 5.
		int effectiveCurseTechniqueId = (int) Math.round(currentCt);
		RegisteredCurseTechniqueSlots.SelectOverride slotOverride = RegisteredCurseTechniqueSlots.resolveSelectOverride(entity, currentCt);
		if (slotOverride.type() == RegisteredCurseTechniqueSlots.SelectOverrideType.CANCEL) {
			return slotOverride;
		}

		// 注册技能槽已给出选择 ID 时，跳过下面的 Kenjaku、Rika 与 33 号技术覆盖。
		boolean registeredSlotApplied = false;
		if (slotOverride.type() == RegisteredCurseTechniqueSlots.SelectOverrideType.APPLY) {
			select = slotOverride.select();
			changed = true;
			registeredSlotApplied = true;
		}

		if (!registeredSlotApplied && KenjakuVirtualDeckService.isKenjakuActive(entity)) {
			// The deck id replaces the effective id, so the Rika and 33 checks below test the deck
			// technique rather than currentCt. Deck id 81 maps to 5.0; any other id goes through
			// the upstream table, with the current select as fallback.
			effectiveCurseTechniqueId = KenjakuVirtualDeckService.resolveCurrentDeckTechniqueId(entity, effectiveCurseTechniqueId);
			double kenjakuSelect = effectiveCurseTechniqueId == 81
					? 5.0
					: resolveUpstreamMainSelect(effectiveCurseTechniqueId, select);
			// Double.compare leaves changed false when the deck yields the same select.
			if (Double.compare(select, kenjakuSelect) != 0) {
				select = kenjakuSelect;
				changed = true;
			}
		}

		// Example: currentCt 5.0 and select 10.0, with Rika located, turns select into 19.0.
		if (!registeredSlotApplied && effectiveCurseTechniqueId == 5 && select == 10.0D && LocateRikaProcedure.execute(world, entity)) {
			select = 19.0D;
			changed = true;
		}
		if (!registeredSlotApplied && effectiveCurseTechniqueId == 33) {
			select = 5.0D;
			changed = true;
		}
		// This swap runs even after a registered slot has applied, so a select of 20.0 becomes
		// 21.0 under domain expansion.
		if (select == 20.0D && entity instanceof LivingEntity living
				&& living.m_21023_(JujutsucraftModMobEffects.DOMAIN_EXPANSION.get())) {
			select = 21.0D;
			changed = true;
		}

		return changed ? RegisteredCurseTechniqueSlots.SelectOverride.apply(select) : RegisteredCurseTechniqueSlots.SelectOverride.none();
	}

	/**
	 * Ids missing from the table return fallback unchanged: 39 gives 8.0, but 100 gives fallback.
	 */
	public static double resolveUpstreamMainSelect(int curseTechniqueId, double fallback) {
		return switch (curseTechniqueId) {
			case 1, 2, 7, 12, 13, 15, 16, 19, 20, 21, 22, 24, 25, 30, 31, 32, 35, 36, 44, 45, 47, 48, 49, 50 -> 5.0;
			case 6 -> 4.0;
			case 4, 10, 17, 29, 34, 40 -> 6.0;
			case 23 -> 6.0;
			case 5, 9, 18, 37, 38, 41, 46 -> 10.0;
			case 26 -> 11.0;
			case 11, 28 -> 15.0;
			case 8 -> 7.0;
			case 3, 39 -> 8.0;
			case 27, 33 -> 20.0;
			case 42 -> 0.0;
			case 43 -> 5.0;
			default -> fallback;
		};
	}
}
