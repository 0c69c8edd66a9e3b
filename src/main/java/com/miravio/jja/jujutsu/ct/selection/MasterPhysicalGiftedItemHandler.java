/*
 * Turns a server player with stored state and a positive PlayerCursePowerFormer into a
 * technique-less player: PlayerCurseTechnique is set to -1, the change is synced, and only then
 * ForceRandomProfessionFlagService runs. Other entities and players without state are ignored.
 */
package com.miravio.jja.jujutsu.ct.selection;

import com.miravio.jja.jujutsu.ct.jjc.selection.ForceRandomProfessionFlagService;
import com.miravio.jja.player.jjc.JjcPlayerState;
import com.miravio.jja.player.jjc.JjcPlayerStates;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public final class MasterPhysicalGiftedItemHandler
{
	private MasterPhysicalGiftedItemHandler()
	{
	}

	public static void handle(LevelAccessor world, double x, double y, double z, Entity entity)
	{
		if(entity instanceof ServerPlayer player)
		{
			JjcPlayerState variables = JjcPlayerStates.find(player);
			if(variables != null && shouldPreparePhysicalGiftedMastery(variables.PlayerCursePowerFormer))
			{
				variables.PlayerCurseTechnique = -1.0D;
				variables.syncPlayerVariables(player);
				ForceRandomProfessionFlagService.handle(player);
			}
		}
	}

	static boolean shouldPreparePhysicalGiftedMastery(double playerCEFormer)
	{
		// The check is strictly positive, so a former value of 0 or below prepares nothing.
		return playerCEFormer > 0.0D;
	}
}
