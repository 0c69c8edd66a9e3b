/*
 * Reads and writes boolean flags kept in an entity's persistent data, under fixed keys such as
 * CursedSpirit and Shikigami. Each public Entity overload turns a null entity into false or a
 * no-op, and otherwise hands the entity's persistent compound to a package-level CompoundTag
 * overload, which does the actual lookup.
 */
package com.miravio.jja.world.jjc.entity;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

/** State stores read and written by JJC-owned gameplay code. */
public final class JjcEntityState {
	private static final String JJC_NAMESPACE = "jujutsucraft";
	private static final String CURSED_SPIRIT = "CursedSpirit";
	private static final String JUJUTSU_SORCERER = "JujutsuSorcerer";
	private static final String CURSE_USER = "CurseUser";
	private static final String SHIKIGAMI = "Shikigami";

	private JjcEntityState() {
	}

	public static boolean isCursedSpirit(@Nullable Entity entity) {
		return entity != null && isCursedSpirit(entity.getPersistentData());
	}

	public static void setCursedSpirit(@Nullable Entity entity, boolean cursedSpirit) {
		if (entity != null) {
			setCursedSpirit(entity.getPersistentData(), cursedSpirit);
		}
	}

	public static boolean isShikigami(@Nullable Entity entity) {
		return entity != null && isShikigami(entity.getPersistentData());
	}

	/**
	 * The namespace comes from the entity type's key through EntityType.m_20613_ and m_135827_, so
	 * an entity whose type yields jujutsucraft counts even with no flags set.
	 */
	public static boolean isJujutsuCombatant(@Nullable Entity entity) {
		return entity != null
				&& isJujutsuCombatant(EntityType.m_20613_(entity.m_6095_()).m_135827_(), entity.getPersistentData());
	}

	static boolean isCursedSpirit(CompoundTag data) {
		return data.m_128471_(CURSED_SPIRIT);
	}

	static void setCursedSpirit(CompoundTag data, boolean cursedSpirit) {
		data.m_128379_(CURSED_SPIRIT, cursedSpirit);
	}

	static boolean isShikigami(CompoundTag data) {
		return data.m_128471_(SHIKIGAMI);
	}

	/**
	 * True when the namespace matches or any of four flags is set; for example, a namespace other
	 * than jujutsucraft with only CursedSpirit true still returns true. This class has no setter
	 * for JujutsuSorcerer or CurseUser.
	 */
	static boolean isJujutsuCombatant(String namespace, CompoundTag data) {
		return JJC_NAMESPACE.equals(namespace)
				|| data.m_128471_(JUJUTSU_SORCERER)
				|| data.m_128471_(CURSE_USER)
				|| isCursedSpirit(data)
				|| isShikigami(data);
	}
}
