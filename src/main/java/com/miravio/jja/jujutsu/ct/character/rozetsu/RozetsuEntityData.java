/*
 * Persistent-data keys, all under the "rozetsu" component, for a summon's spawn time and its
 * snatched-technique record.
 */
package com.miravio.jja.jujutsu.ct.character.rozetsu;

import com.miravio.jja.world.persistence.PersistentDataKey;
import com.miravio.jja.world.persistence.PersistentDataType;

import java.util.UUID;

import net.minecraft.network.chat.Component;

final class RozetsuEntityData {
	public static final String COMPONENT = "rozetsu";
	/**
	 * Read by `RozetsuActiveSummonIndex` to order summons oldest first.
	 */
	public static final PersistentDataKey<Long> SUMMONED_GAME_TIME = PersistentDataKey.of(
			COMPONENT,
			"summoned_game_time",
			PersistentDataType.LONG
	);
	/**
	 * `createPlayerStateEntry` treats 0 as "no technique".
	 */
	public static final PersistentDataKey<Integer> SNATCHED_CURSE_TECHNIQUE = PersistentDataKey.of(
			COMPONENT,
			"snatched_curse_technique",
			PersistentDataType.INT
	);
	/**
	 * Values of 0 or below fall back to the profile's default skill when an entry is built.
	 */
	public static final PersistentDataKey<Integer> SNATCHED_PROFILE_SKILL = PersistentDataKey.of(
			COMPONENT,
			"snatched_profile_skill",
			PersistentDataType.INT
	);
	public static final PersistentDataKey<Integer> SNATCHED_PROFILE_SKILL_INDEX = PersistentDataKey.of(
			COMPONENT,
			"snatched_profile_skill_index",
			PersistentDataType.INT
	);
	/**
	 * An empty stored name falls back to the profile's source name.
	 */
	public static final PersistentDataKey<Component> SNATCHED_SOURCE_NAME = PersistentDataKey.of(
			COMPONENT,
			"snatched_source_name",
			PersistentDataType.COMPONENT
	);
	/**
	 * A blank stored id falls back to the profile's entity type id.
	 */
	public static final PersistentDataKey<String> SNATCHED_SOURCE_ENTITY_TYPE_ID = PersistentDataKey.of(
			COMPONENT,
			"snatched_source_entity_type_id",
			PersistentDataType.STRING
	);
	/**
	 * The value "item" marks a technique granted from an item.
	 */
	public static final PersistentDataKey<String> SNATCHED_ORIGIN = PersistentDataKey.of(
			COMPONENT,
			"snatched_origin",
			PersistentDataType.STRING
	);
	/**
	 * When present, `resolveSourceId` returns this value directly instead of deriving one.
	 */
	public static final PersistentDataKey<UUID> SNATCHED_SOURCE_UUID = PersistentDataKey.of(
			COMPONENT,
			"snatched_source_uuid",
			PersistentDataType.UUID
	);

	private RozetsuEntityData() {
	}
}
