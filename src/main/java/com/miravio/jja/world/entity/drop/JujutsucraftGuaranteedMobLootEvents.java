/*
 * Spawns one extra item where a living entity dies on the server, but only when the loot rules
 * allow a drop and map the entity's type to an item.
 */
package com.miravio.jja.world.entity.drop;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "jja")
public final class JujutsucraftGuaranteedMobLootEvents {
	private JujutsucraftGuaranteedMobLootEvents() {}

	/**
	 * Lowest priority makes this run after other listeners for the same death event.
	 */
	@SubscribeEvent(priority = EventPriority.LOWEST)
	public static void onLivingDeath(LivingDeathEvent event) {
		Entity entity = event.getEntity();
		// Client-side levels are skipped, since only a ServerLevel is used to add the item entity.
		if (!(entity.m_9236_() instanceof ServerLevel level)) {
			return;
		}
		// The rules decide from the level's client-side flag and a boolean game rule value.
		if (!JujutsucraftGuaranteedMobLootRules.shouldGuaranteeDrop(level.m_5776_(), level.m_46469_().m_46207_(GameRules.f_46135_))) {
			return;
		}

		// Null means this entity type has no guaranteed drop.
		Item dropItem = JujutsucraftGuaranteedMobLootRules.resolveGuaranteedDropItem(entity.m_6095_());
		if (dropItem == null) {
			return;
		}

		// The stack holds a single item and spawns at the entity's x, y, z position.
		level.m_7967_(new ItemEntity(level, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), new ItemStack(dropItem)));
	}
}
