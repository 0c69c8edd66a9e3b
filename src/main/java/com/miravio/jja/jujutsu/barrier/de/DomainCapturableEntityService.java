/*
 * Decides whether a domain can capture an entity. It rejects a null entity, one for which
 * m_213877_ is true, and any entity CurtainViewerRules reports as complete physical gifted. A
 * dropped item qualifies only if its stack carries the forge:cursed_tool tag. Any other entity
 * qualifies unless its type is tagged forge:no_curse_power.
 */
package com.miravio.jja.jujutsu.barrier.de;

import com.miravio.jja.jujutsu.barrier.curtain.CurtainViewerRules;

import javax.annotation.Nullable;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

final class DomainCapturableEntityService {
	private DomainCapturableEntityService() {
	}

	public static boolean isCapturableByDomain(@Nullable Entity entity) {
		if (entity == null || entity.m_213877_() || CurtainViewerRules.isCompletePhysicalGifted(entity)) {
			return false;
		}
		// An item entity is judged only by its stack, so the entity-type tag never applies to it.
		// A stack for which m_41619_ is true never qualifies.
		if (entity instanceof ItemEntity item) {
			return isCursedTool(item.m_32055_());
		}
		return !entity.m_6095_().m_204039_(noCEEntityTag());
	}

	private static boolean isCursedTool(ItemStack stack) {
		return !stack.m_41619_() && stack.m_204117_(cursedToolItemTag());
	}

	private static TagKey<EntityType<?>> noCEEntityTag() {
		return TagKey.m_203882_(Registries.f_256939_, ResourceLocation.fromNamespaceAndPath("forge", "no_curse_power"));
	}

	private static TagKey<Item> cursedToolItemTag() {
		return TagKey.m_203882_(Registries.f_256913_, ResourceLocation.fromNamespaceAndPath("forge", "cursed_tool"));
	}
}
