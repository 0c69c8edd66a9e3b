/*
 * Lists the entity kinds JJA can ask JJC for, each tied to a registry path derived from its
 * constant name.
 */
package com.miravio.jja.world.jjc.entity;

import java.util.Locale;

/** Stable JJA-facing entity-type identities implemented by JJC. */
public enum JjcEntityType {
	BATHYNOMUS_GIGANTEUS,
	BULLET_CANNON_PROJECTILE,
	BULLET_EYE,
	BULLET_TOOTH,
	CHOSO,
	COCKROACHES,
	DIVINE_DOG_BLACK,
	DIVINE_DOG_TOTALITY,
	DIVINE_DOG_WHITE,
	DOMAIN_EXPANSION_ENTITY,
	DOLL_1,
	EIGHT_HANDLED_SWORD_DIVERGENT_SILA_DIVINE_GENERAL_MAHORAGA,
	ENTITY_PROJECTION_SORCERY,
	ENTITY_CRACK,
	ENTITY_CRYSTAL,
	ENTITY_HAND,
	ENTITY_JACOBS_LADDER_CIRCLE,
	ENTITY_RECEIPT,
	ENTITY_TREE_HANAMI,
	FIST,
	GARUDA,
	GREAT_SERPENT,
	HANAMI,
	MAX_ELEPHANT,
	MERGED_BEAST_AGITO,
	MOON_DREGS,
	ENERGY_BALL_WHITE,
	NUE,
	PIERCING_OX,
	PURE_LOVE_CANNON,
	PURPLE,
	RABBIT_ESCAPE,
	ROUND_DEER,
	ROZETSU_SHIKIGAMI,
	ROZETSU_SHIKIGAMI_VESSEL,
	ROZETSU_SHIKIGAMI_VESSEL_2,
	RYU,
	SEA_SERPENT,
	SEA_SERPENT_MINI,
	SHIKIGAMI_HETEROCEPHALUS_GLABER,
	SHIKIGAMI_PTEROSAUR,
	STEVENSON_SCREEN,
	SUKUNA,
	TIGER_FUNERAL,
	TOAD,
	WOODEN_BALL_1,
	WOODEN_SPEAR_1,
	WOODEN_SPEAR_2;

	/** Returns the JJC registry path backing this JJA identity. */
	public String registryPath() {
		// Lower-cases the constant name with Locale.ROOT so the path does not shift with the
		// default locale; DIVINE_DOG_WHITE gives divine_dog_white, so renaming a constant changes
		// its path.
		return name().toLowerCase(Locale.ROOT);
	}
}
