/*
 * Handles a right-click with a recommendation item: it acts only when the stack holds the JjcItems
 * RECOMMENDATION_2 item and returns false otherwise, and true once it has handled the click.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.equipment.ConsumableInteraction;
import com.miravio.jja.jujutsu.body.BodyRespawn;
import com.miravio.jja.jujutsu.progression.SorcererGradeRecommendations;
import com.miravio.jja.world.jjc.content.JjcItem;
import com.miravio.jja.world.jjc.content.JjcItems;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelAccessor;

public final class Recommendation1RightClickedInAirProcedureAdapter {
	private Recommendation1RightClickedInAirProcedureAdapter() {
	}

	public static boolean handle(LevelAccessor world, double x, double y, double z,
			Entity entity,
			ItemStack itemstack) {
		if (entity == null || itemstack == null
				|| itemstack.m_41720_() != JjcItems.get(JjcItem.RECOMMENDATION_2)) {
			return false;
		}
		// Only a ServerPlayer can advance a grade; any other entity reaches confirm with changed
		// set to false.
		boolean changed = entity instanceof ServerPlayer serverPlayer && SorcererGradeRecommendations.applyNext(serverPlayer);
		boolean success = ConsumableInteraction.confirm(world, entity, changed);
		// The 5-tick cooldown is applied whether or not confirmation succeeds.
		ConsumableInteraction.applyCooldown(entity, itemstack, 5);
		if (!success) {
			ConsumableInteraction.displayRejected(entity);
			// A rejected use still returns true, without calling m_41774_ or the respawn step.
			return true;
		}
		if (entity instanceof LivingEntity livingEntity) {
			livingEntity.m_21011_(InteractionHand.MAIN_HAND, true);
		}
		itemstack.m_41774_(1);
		BodyRespawn.preservingDamageModel(world, x, y, z, entity);
		return true;
	}

}
