/*
 * Registers the body-part drop entity type under the "jja" namespace through a deferred register
 * and adds its attribute listener to the mod event bus. register must be given the mod bus, or
 * BODY_PART_DROP never resolves and no attributes are supplied.
 */
package com.miravio.jja.feature.player.health.body;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class BodyHealthEntities {
	public static final DeferredRegister<EntityType<?>> ENTITY_TYPES = DeferredRegister
			.create(ForgeRegistries.ENTITY_TYPES, "jja");

	/**
	 * The builder lambda runs only when the deferred register fires, so BODY_PART_DROP.get() is
	 * valid only after registration.
	 */
	public static final RegistryObject<EntityType<BodyPartDropEntity>> BODY_PART_DROP = ENTITY_TYPES
			.register("body_part_drop", () -> EntityType.Builder
					.<BodyPartDropEntity>m_20704_(BodyPartDropEntity::new, MobCategory.MISC)
					.m_20699_(0.5F, 0.75F)
					.m_20702_(32)
					.m_20717_(10)
					.m_20712_("body_part_drop"));

	private BodyHealthEntities() {
	}

	public static void register(IEventBus modEventBus) {
		ENTITY_TYPES.register(modEventBus);
		modEventBus.addListener(BodyHealthEntities::registerAttributes);
	}

	private static void registerAttributes(EntityAttributeCreationEvent event) {
		// Supplies the attributes built by BodyPartDropEntity.createAttributes() for the
		// registered type. get() is safe here because this event comes after registration.
		event.put(BODY_PART_DROP.get(), BodyPartDropEntity.createAttributes().m_22265_());
	}
}
