/*
 * Handles choosing Kenjaku's technique. It writes id 81 into the primary technique slot, turns off
 * the secondary slot, binds the Kenjaku deck slot for players and syncs the variables. It then
 * runs the jujutsucraft selection and armor-equip procedures. The constants give the GUI button,
 * the select numbers, the skill numbers and the translation keys that other code uses.
 */
package com.miravio.jja.feature.jja.technique.family.kenjaku;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsucraft.procedures.SelectedArmorEquipProcedure;
import net.mcreator.jujutsucraft.procedures.SelectedProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelAccessor;

public final class KenjakuTechniqueSelectionService {
	/**
	 * Compared throughout the package against rounded PlayerCurseTechnique and
	 * PlayerCurseTechnique2 values.
	 */
	public static final int CURSE_TECHNIQUE_ID = 81;
	public static final int GUI_BUTTON_ID = 4;
	public static final int BODY_TAKEOVER_SELECT = 5;
	/**
	 * Each skill number equals CURSE_TECHNIQUE_ID times 100 plus its select number, for example
	 * 81*100+5 = 8105 and 81*100+20 = 8120.
	 */
	public static final int BODY_TAKEOVER_SKILL = 8105;
	public static final String BODY_TAKEOVER_NAME_KEY = "jujutsu.technique.kenjaku.body_takeover";
	public static final int DOMAIN_EXPANSION_SELECT = 20;
	public static final int DOMAIN_EXPANSION_SKILL = 8120;
	public static final String DOMAIN_EXPANSION_NAME_KEY = "entity.jujutsucraft.entity_womb_profusion";

	private KenjakuTechniqueSelectionService() {
	}

	public static void select(LevelAccessor world, double x, double y, double z, Entity entity) {
		if (entity == null) {
			return;
		}
		// If the capability is absent, no variables are written, but the two procedures below
		// still run.
		entity.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(given -> {
			JujutsucraftModVariables.PlayerVariables capability = (JujutsucraftModVariables.PlayerVariables) given;
			capability.PlayerCurseTechnique = CURSE_TECHNIQUE_ID;
			capability.SecondTechnique = false;
			if (entity instanceof Player player) {
				// bindPrimarySlot acts only when Kenjaku state exists. In that case it writes the
				// same fields again, forces slot 0 and syncs both the variables and the player
				// state.
				KenjakuVirtualDeckService.bindPrimarySlot(player, capability);
			}
			capability.syncPlayerVariables(entity);
		});
		// The procedures run after the capability has been updated and synced, so they see
		// technique 81 already in place.
		SelectedProcedure.execute(world, x, y, z, entity);
		// The same stack is passed in all eight positions.
		SelectedArmorEquipProcedure.execute(
				entity,
				ItemStack.f_41583_,
				ItemStack.f_41583_,
				ItemStack.f_41583_,
				ItemStack.f_41583_,
				ItemStack.f_41583_,
				ItemStack.f_41583_,
				ItemStack.f_41583_,
				ItemStack.f_41583_);
	}
}
