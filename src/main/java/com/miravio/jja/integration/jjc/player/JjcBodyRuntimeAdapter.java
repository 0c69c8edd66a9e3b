/*
 * Implements JjcBodyRuntimePort by forwarding each call straight to one JJC procedure: the
 * physical ability refresh, the Ogi passive and the respawn handler, with arguments passed through
 * unchanged.
 */
package com.miravio.jja.integration.jjc.player;

import com.miravio.jja.jujutsu.body.JjcBodyRuntimePort;

import net.mcreator.jujutsucraft.procedures.OgiZeninPassiveSkillProcedure;
import net.mcreator.jujutsucraft.procedures.PlayerPhysicalAbilityProcedure;
import net.mcreator.jujutsucraft.procedures.WhenRespawnProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;

/** Bridges the body use case to the JJC procedures. */
public final class JjcBodyRuntimeAdapter implements JjcBodyRuntimePort {
	@Override
	public void refreshPhysicalAbility(Player player) {
		PlayerPhysicalAbilityProcedure.execute(player);
	}

	@Override
	public void applyOgiPassive(Player player) {
		OgiZeninPassiveSkillProcedure.execute(player);
	}

	@Override
	public void respawn(LevelAccessor world, double x, double y, double z, Entity entity) {
		WhenRespawnProcedure.execute(world, x, y, z, entity);
	}
}
