/*
 * Handles picking Kenjaku as a technique. The primary technique is set to CURSE_TECHNIQUE_ID, the
 * second technique is turned off, players get their virtual-deck primary slot bound, and the
 * variables are synced. After that the JJC selection is applied and the default selection
 * equipped. Other code reads the public ids and translation keys declared here.
 */
package com.miravio.jja.jujutsu.ct.character.kenjaku;

import com.miravio.jja.jujutsu.ct.jjc.JjcTechniqueLogic;
import com.miravio.jja.player.jjc.JjcPlayerState;
import com.miravio.jja.player.jjc.JjcPlayerStates;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;

public final class KenjakuTechniqueSelectionService {
	public static final int CURSE_TECHNIQUE_ID = 81;
	public static final int GUI_BUTTON_ID = 4;
	public static final int BODY_TAKEOVER_SELECT = 5;
	public static final int BODY_TAKEOVER_SKILL = 8105;
	public static final String BODY_TAKEOVER_NAME_KEY = "jujutsu.technique.kenjaku.body_takeover";
	public static final int DOMAIN_EXPANSION_SELECT = 20;
	public static final int DOMAIN_EXPANSION_SKILL = 8120;
	public static final String DOMAIN_EXPANSION_NAME_KEY = "entity.jujutsucraft.entity_womb_profusion";

	private KenjakuTechniqueSelectionService() {}

	public static void select(LevelAccessor world, double x, double y, double z, Entity entity) {
		if (entity == null) {
			return;
		}
		// The JjcTechniqueLogic calls below run even when no JjcPlayerState is found.
		JjcPlayerState variables = JjcPlayerStates.find(entity);
		if (variables != null) {
			variables.PlayerCurseTechnique = CURSE_TECHNIQUE_ID;
			variables.SecondTechnique = false;
			if (entity instanceof Player player) {
				KenjakuVirtualDeckService.bindPrimarySlot(player, variables);
			}
			variables.syncPlayerVariables(entity);
		}
		JjcTechniqueLogic.applySelection(world, x, y, z, entity);
		JjcTechniqueLogic.equipDefaultSelection(entity);
	}

	/**
	 * Used for selections made by the native flow; it only binds the primary slot, does not sync,
	 * and does nothing for non-players or without state.
	 */
	public static void completeNativeSelection(Entity entity) {
		JjcPlayerState variables = JjcPlayerStates.find(entity);
		if (entity instanceof Player player && variables != null) {
			KenjakuVirtualDeckService.bindPrimarySlot(player, variables);
		}
	}
}
