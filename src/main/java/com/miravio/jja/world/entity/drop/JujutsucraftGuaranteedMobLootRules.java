/*
 * Decides whether a dying mob should get a fixed drop while mob loot is off, and which item that
 * is. An entity type is turned into its registry id, matched by exact string to an item id, and
 * that id is looked up in the item registry.
 */
package com.miravio.jja.world.entity.drop;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.ForgeRegistries;

public final class JujutsucraftGuaranteedMobLootRules {
	private JujutsucraftGuaranteedMobLootRules() {}

	/**
	 * True only on the server side and with mob loot disabled.
	 */
	public static boolean shouldGuaranteeDrop(boolean isClientSide, boolean doMobLoot) {
		return !isClientSide && !doMobLoot;
	}

	@Nullable
	public static Item resolveGuaranteedDropItem(EntityType<?> entityType) {
		ResourceLocation dropItemId = resolveGuaranteedDropItemId(ForgeRegistries.ENTITY_TYPES.getKey(entityType));
		// Null when the entity type has no guaranteed drop.
		return dropItemId == null ? null : ForgeRegistries.ITEMS.getValue(dropItemId);
	}

	@Nullable
	static ResourceLocation resolveGuaranteedDropItemId(@Nullable ResourceLocation entityTypeId) {
		if (entityTypeId == null) {
			return null;
		}

		// Matching uses the full "namespace:path" string, so any other id falls to default and
		// yields no drop.
		return switch (entityTypeId.toString()) {
			case "jujutsucraft:choso", "jujutsucraft:eso", "jujutsucraft:kechizu" -> ResourceLocation.fromNamespaceAndPath("jujutsucraft", "death_painting");
			case "jujutsucraft:cursed_spirit_grade_01" -> ResourceLocation.fromNamespaceAndPath("jujutsucraft", "sukuna_finger");
			default -> null;
		};
	}
}
