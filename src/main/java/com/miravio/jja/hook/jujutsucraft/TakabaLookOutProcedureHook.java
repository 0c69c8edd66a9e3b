/*
 * After the look-out procedure, asks TakabaComedianRecoveryService to recover the comedian that
 * already exists for the player entity.
 */
package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.feature.jja.technique.family.takaba.TakabaComedianRecoveryService;

import net.minecraft.world.entity.Entity;

public final class TakabaLookOutProcedureHook {
	private TakabaLookOutProcedureHook() {}

	public static void recoverComedianAfterLookOut(Entity player) {
		TakabaComedianRecoveryService.recoverExistingComedian(player);
	}
}
