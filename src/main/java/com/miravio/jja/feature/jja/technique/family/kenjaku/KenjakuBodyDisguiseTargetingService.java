/*
 * Decides whether a mob may pick a player who is disguised in a Kenjaku body as a target on its
 * own, and records who that player has attacked. recordProvocation fills a shared concurrent map
 * from the disguised player's UUID to the UUIDs of entities they damaged. shouldBlockNaturalTarget
 * checks that map first, so any entity the player has hit may target them as usual. Otherwise it
 * compares the attacker and its root owner with the stored body by Sukuna status, entity type,
 * friendly group tags and profession. clearPlayer drops one player's whole record.
 */
package com.miravio.jja.feature.jja.technique.family.kenjaku;

import com.miravio.jja.compat.jujutsucraft.JjaJujutsucraftRuntimeApi;
import com.miravio.jja.feature.jja.technique.family.itadori.EffectiveSukunaService;
import com.miravio.jja.feature.player.state.JjaPlayerStateApi;

import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.registries.ForgeRegistries;

public final class KenjakuBodyDisguiseTargetingService {
	/**
	 * A tag counts as shared when it contains the body's type and also the type of the attacker or
	 * of its root owner.
	 */
	private static final List<TagKey<EntityType<?>>> FRIENDLY_GROUP_TAGS = List.of(tag("forge", "group_1"), tag("forge", "group_2"), tag("forge", "group_3"), tag("forge", "group_4"), tag("forge", "group_5"), tag("jujutsucraft", "zenin"));
	// Disguised player UUID -> UUIDs of entities that player has damaged while disguised
	private static final ConcurrentHashMap<UUID, Set<UUID>> PROVOKED_TARGETS = new ConcurrentHashMap<>();

	private KenjakuBodyDisguiseTargetingService() {
	}

	/**
	 * Damage from a summon or projectile is credited to the root living owner when one resolves;
	 * otherwise the direct source entity is used. Self-damage and damage taken while no disguise
	 * is active are ignored.
	 */
	public static void recordProvocation(DamageSource source, LivingEntity damagedEntity) {
		Entity sourceEntity = source == null ? null : source.m_7639_();
		Entity attacker = JjaJujutsucraftRuntimeApi.jjaResolveRootLivingOwner(damagedEntity.m_9236_(), sourceEntity);
		if (attacker == null) {
			attacker = sourceEntity;
		}
		if (!(attacker instanceof Player disguisedPlayer) || disguisedPlayer == damagedEntity || !hasActiveDisguise(disguisedPlayer)) {
			return;
		}
		// Repeat hits on the same entity are absorbed by the set. Entries stay until clearPlayer
		// removes the player's whole set.
		PROVOKED_TARGETS.computeIfAbsent(disguisedPlayer.m_20148_(), ignored -> ConcurrentHashMap.newKeySet()).add(damagedEntity.m_20148_());
	}

	/**
	 * Returns true only when the target is a disguised player, the attacker is a different
	 * non-null entity that the player has not damaged, and the stored body would not draw this
	 * attacker. For example, a mob whose type equals the body's type gets true, so its targeting
	 * is blocked.
	 */
	public static boolean shouldBlockNaturalTarget(LevelAccessor world, Entity attacker, Entity target) {
		if (!(target instanceof Player disguisedPlayer) || attacker == null || attacker == target || !hasActiveDisguise(disguisedPlayer)) {
			return false;
		}
		// The check uses the attacker's own UUID, not its owner's. A summon is freed only if the
		// player damaged that summon itself.
		if (hasProvoked(disguisedPlayer, attacker)) {
			return false;
		}
		JjaPlayerStateApi.KenjakuBodyEntry body = JjaPlayerStateApi.getKenjakuCurrentBody(disguisedPlayer);
		// With no stored body the result is false, so targeting goes ahead.
		return body != null && !wouldNaturallyTargetDisguisedBody(world, attacker, body);
	}

	public static void clearPlayer(Entity entity) {
		if (entity != null) {
			PROVOKED_TARGETS.remove(entity.m_20148_());
		}
	}

	private static boolean hasActiveDisguise(Player player) {
		return KenjakuVirtualDeckService.isKenjakuActive(player) && JjaPlayerStateApi.hasKenjakuCurrentBody(player);
	}

	private static boolean hasProvoked(Player disguisedPlayer, Entity attacker) {
		Set<UUID> provokedTargets = PROVOKED_TARGETS.get(disguisedPlayer.m_20148_());
		return provokedTargets != null && provokedTargets.contains(attacker.m_20148_());
	}

	/**
	 * Returns true when the attacker would still target the body. The checks run in order: Sukuna
	 * on either side always allows it, and a matching type, a shared group, or a shared curse-user
	 * or sorcerer profession forbids it.
	 */
	private static boolean wouldNaturallyTargetDisguisedBody(LevelAccessor world, Entity attacker, JjaPlayerStateApi.KenjakuBodyEntry body) {
		ResourceLocation bodyTypeId = parseResourceLocation(body.entityTypeId());
		Entity attackerOwner = JjaJujutsucraftRuntimeApi.jjaResolveRootLivingOwner(world, attacker);
		if (attackerOwner == null) {
			attackerOwner = attacker;
		}
		if (hasSukuna(attacker) || hasSukuna(attackerOwner)) {
			return true;
		}

		// If the stored id does not parse or is not registered, the type and group checks are
		// skipped and only professions decide.
		EntityType<?> bodyType = bodyTypeId == null ? null : ForgeRegistries.ENTITY_TYPES.getValue(bodyTypeId);
		if (bodyType != null && (attacker.m_6095_() == bodyType || attackerOwner.m_6095_() == bodyType)) {
			return false;
		}
		if (bodyType != null && sharesFriendlyGroup(attacker, attackerOwner, bodyType)) {
			return false;
		}

		BodyProfession bodyProfession = resolveBodyProfession(body);
		BodyProfession attackerProfession = resolveAttackSideProfession(attacker, attackerOwner);
		if (bodyProfession.curseUser() && attackerProfession.curseUser()) {
			return false;
		}
		// Targeting is forbidden only if both sides carry the sorcerer flag. For example, a
		// curse-user body against a sorcerer attacker gets false at the curse-user check, then
		// true here, so the attacker still targets. The cursed-spirit flag never forbids
		// targeting.
		return !bodyProfession.jujutsuSorcerer() || !attackerProfession.jujutsuSorcerer();
	}

	private static boolean sharesFriendlyGroup(Entity attacker, Entity attackerOwner, EntityType<?> bodyType) {
		for (TagKey<EntityType<?>> tag : FRIENDLY_GROUP_TAGS) {
			if (bodyType.m_204039_(tag) && (attacker.m_6095_().m_204039_(tag) || attackerOwner.m_6095_().m_204039_(tag))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * When attacker and owner differ, their flags are OR-ed. A plain summon owned by a sorcerer
	 * therefore counts as a sorcerer.
	 */
	private static BodyProfession resolveAttackSideProfession(Entity attacker, Entity attackerOwner) {
		BodyProfession attackerProfession = resolveEntityProfession(attacker);
		if (attacker == attackerOwner) {
			return attackerProfession;
		}
		return attackerProfession.merge(resolveEntityProfession(attackerOwner));
	}

	/**
	 * A disguised player resolves to their body's profession. Any other entity is checked by
	 * persistent-data flags in the order spirit, curse user, sorcerer, then by type id, so the
	 * curse-user list wins over the human check.
	 */
	private static BodyProfession resolveEntityProfession(Entity entity) {
		if (entity instanceof Player player) {
			JjaPlayerStateApi.KenjakuBodyEntry body = hasActiveDisguise(player) ? JjaPlayerStateApi.getKenjakuCurrentBody(player) : null;
			if (body != null) {
				return resolveBodyProfession(body);
			}
		}

		if (entity.getPersistentData().m_128471_("CursedSpirit")) {
			return BodyProfession.CURSED_SPIRIT;
		}
		if (entity.getPersistentData().m_128471_("CurseUser")) {
			return BodyProfession.CURSE_USER;
		}
		if (entity.getPersistentData().m_128471_("JujutsuSorcerer")) {
			return BodyProfession.JUJUTSU_SORCERER;
		}
		ResourceLocation entityTypeId = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
		if (KenjakuBodyHumanClassifier.isCurseUserBody(entityTypeId)) {
			return BodyProfession.CURSE_USER;
		}
		if (KenjakuBodyHumanClassifier.isHumanBody(entityTypeId)) {
			return BodyProfession.JUJUTSU_SORCERER;
		}
		return BodyProfession.NONE;
	}

	/**
	 * Uses the same order as the entity lookup, but reads the flags stored in the body entry.
	 */
	private static BodyProfession resolveBodyProfession(JjaPlayerStateApi.KenjakuBodyEntry body) {
		if (body.cursedSpirit()) {
			return BodyProfession.CURSED_SPIRIT;
		}
		if (body.curseUser()) {
			return BodyProfession.CURSE_USER;
		}
		if (body.jujutsuSorcerer()) {
			return BodyProfession.JUJUTSU_SORCERER;
		}
		ResourceLocation entityTypeId = parseResourceLocation(body.entityTypeId());
		if (KenjakuBodyHumanClassifier.isCurseUserBody(entityTypeId)) {
			return BodyProfession.CURSE_USER;
		}
		if (KenjakuBodyHumanClassifier.isHumanBody(entityTypeId)) {
			return BodyProfession.JUJUTSU_SORCERER;
		}
		return BodyProfession.NONE;
	}

	private static boolean hasSukuna(Entity entity) {
		return EffectiveSukunaService.isEffectiveSukuna(entity);
	}

	/**
	 * Returns null when the string is not a valid resource location, which the type lookup above
	 * handles.
	 */
	@Nullable
	private static ResourceLocation parseResourceLocation(String value) {
		return ResourceLocation.m_135820_(value);
	}

	private static TagKey<EntityType<?>> tag(String namespace, String path) {
		return TagKey.m_203882_(Registries.f_256939_, ResourceLocation.fromNamespaceAndPath(namespace, path));
	}

	/**
	 * Each constant sets one flag. Only merge can produce a value with several flags set.
	 */
	private record BodyProfession(boolean jujutsuSorcerer, boolean curseUser, boolean cursedSpirit) {
		private static final BodyProfession NONE = new BodyProfession(false, false, false);
		private static final BodyProfession JUJUTSU_SORCERER = new BodyProfession(true, false, false);
		private static final BodyProfession CURSE_USER = new BodyProfession(false, true, false);
		private static final BodyProfession CURSED_SPIRIT = new BodyProfession(false, false, true);

		private BodyProfession merge(BodyProfession other) {
			return new BodyProfession(this.jujutsuSorcerer || other.jujutsuSorcerer, this.curseUser || other.curseUser, this.cursedSpirit || other.cursedSpirit);
		}
	}
}
