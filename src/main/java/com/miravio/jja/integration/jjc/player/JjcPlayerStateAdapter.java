/*
 * Turns JJC's mutable player variables into a detached JjcPlayerState snapshot and wires
 * write-back callbacks into it. find fetches the capability through JjcPlayerCapabilityResolver
 * and copies it, while copyFrom copies each listed field into a new state. The two lambdas given
 * to the state write its values back into that same source object. The second lambda also syncs
 * the entity and invalidates technique menus.
 */
package com.miravio.jja.integration.jjc.player;

import com.miravio.jja.jujutsu.ct.management.TechniqueManagementMenus;
import com.miravio.jja.player.jjc.JjcPlayerState;
import com.miravio.jja.player.jjc.JjcPlayerStatePort;

import javax.annotation.Nullable;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/** Adapts JJC's mutable capability wrapper to the player state. */
public final class JjcPlayerStateAdapter implements JjcPlayerStatePort {
	@Override
	@Nullable
	public JjcPlayerState find(Entity entity) {
		// A missing capability gives null rather than a default state, so callers can tell apart
		// an entity without JJC variables.
		JujutsucraftModVariables.PlayerVariables variables = JjcPlayerCapabilityResolver.find(entity);
		return variables == null ? null : copyFrom(variables);
	}

	@Nullable
	public static JjcPlayerState copyFrom(@Nullable JujutsucraftModVariables.PlayerVariables source) {
		if (source == null)
			return null;
		// Both callbacks capture this source object, so the state's writes go back to the wrapper
		// it was copied from rather than to one fetched anew.
		JjcPlayerState state = new JjcPlayerState(
				changed -> copyFields(changed, source),
				(changed, entity) -> copyTo(changed, source, entity));
		// This field list must match the one in copyFields. A field added to only one side would
		// be read but never written back, or written but never read.
		state.flag_shift = source.flag_shift;
		state.flag_sukuna = source.flag_sukuna;
		state.FlagSixEyes = source.FlagSixEyes;
		state.noChangeTechnique = source.noChangeTechnique;
		state.PassiveTechnique = source.PassiveTechnique;
		state.PhysicalAttack = source.PhysicalAttack;
		state.PlayerFlag_A = source.PlayerFlag_A;
		state.PlayerFlag_B = source.PlayerFlag_B;
		state.SecondTechnique = source.SecondTechnique;
		state.use_mainSkill = source.use_mainSkill;
		state.cnt_curse1 = source.cnt_curse1;
		state.friend_num_keep = source.friend_num_keep;
		state.PlayerCharge = source.PlayerCharge;
		state.PlayerCursePower = source.PlayerCursePower;
		state.PlayerCursePowerChange = source.PlayerCursePowerChange;
		state.PlayerCursePowerFormer = source.PlayerCursePowerFormer;
		state.PlayerCursePowerMAX = source.PlayerCursePowerMAX;
		state.PlayerCurseTechnique = source.PlayerCurseTechnique;
		state.PlayerCurseTechnique2 = source.PlayerCurseTechnique2;
		state.PlayerExperience = source.PlayerExperience;
		state.PlayerFame = source.PlayerFame;
		state.PlayerLevel = source.PlayerLevel;
		state.PlayerProfession = source.PlayerProfession;
		state.PlayerSelectCurseTechnique = source.PlayerSelectCurseTechnique;
		state.PlayerSelectCurseTechniqueCost = source.PlayerSelectCurseTechniqueCost;
		state.PlayerSelectCurseTechniqueCostOrgin = source.PlayerSelectCurseTechniqueCostOrgin;
		state.PlayerTechniqueUsedNumber = source.PlayerTechniqueUsedNumber;
		state.OVERLAY1 = source.OVERLAY1;
		state.OVERLAY2 = source.OVERLAY2;
		state.OverlayCost = source.OverlayCost;
		state.OverlayCursePower = source.OverlayCursePower;
		state.PlayerSelectCurseTechniqueName = source.PlayerSelectCurseTechniqueName;
		state.BodyItem = source.BodyItem;
		return state;
	}

	/**
	 * Copies first and syncs second, so syncPlayerVariables sees the updated values for the given
	 * entity.
	 */
	private static void copyTo(
			JjcPlayerState source, JujutsucraftModVariables.PlayerVariables target, Entity entity) {
		copyFields(source, target);
		target.syncPlayerVariables(entity);
		// Only server players have their technique menus invalidated; other entities just get the
		// sync.
		if (entity instanceof ServerPlayer player)
			TechniqueManagementMenus.invalidate(player);
	}

	/**
	 * Plain field-by-field assignment with no sync or validation. The first state callback uses it
	 * alone, which writes back without syncing.
	 */
	private static void copyFields(JjcPlayerState source, JujutsucraftModVariables.PlayerVariables target) {
		target.flag_shift = source.flag_shift;
		target.flag_sukuna = source.flag_sukuna;
		target.FlagSixEyes = source.FlagSixEyes;
		target.noChangeTechnique = source.noChangeTechnique;
		target.PassiveTechnique = source.PassiveTechnique;
		target.PhysicalAttack = source.PhysicalAttack;
		target.PlayerFlag_A = source.PlayerFlag_A;
		target.PlayerFlag_B = source.PlayerFlag_B;
		target.SecondTechnique = source.SecondTechnique;
		target.use_mainSkill = source.use_mainSkill;
		target.cnt_curse1 = source.cnt_curse1;
		target.friend_num_keep = source.friend_num_keep;
		target.PlayerCharge = source.PlayerCharge;
		target.PlayerCursePower = source.PlayerCursePower;
		target.PlayerCursePowerChange = source.PlayerCursePowerChange;
		target.PlayerCursePowerFormer = source.PlayerCursePowerFormer;
		target.PlayerCursePowerMAX = source.PlayerCursePowerMAX;
		target.PlayerCurseTechnique = source.PlayerCurseTechnique;
		target.PlayerCurseTechnique2 = source.PlayerCurseTechnique2;
		target.PlayerExperience = source.PlayerExperience;
		target.PlayerFame = source.PlayerFame;
		target.PlayerLevel = source.PlayerLevel;
		target.PlayerProfession = source.PlayerProfession;
		target.PlayerSelectCurseTechnique = source.PlayerSelectCurseTechnique;
		target.PlayerSelectCurseTechniqueCost = source.PlayerSelectCurseTechniqueCost;
		target.PlayerSelectCurseTechniqueCostOrgin = source.PlayerSelectCurseTechniqueCostOrgin;
		target.PlayerTechniqueUsedNumber = source.PlayerTechniqueUsedNumber;
		target.OVERLAY1 = source.OVERLAY1;
		target.OVERLAY2 = source.OVERLAY2;
		target.OverlayCost = source.OverlayCost;
		target.OverlayCursePower = source.OverlayCursePower;
		target.PlayerSelectCurseTechniqueName = source.PlayerSelectCurseTechniqueName;
		target.BodyItem = source.BodyItem;
	}
}
