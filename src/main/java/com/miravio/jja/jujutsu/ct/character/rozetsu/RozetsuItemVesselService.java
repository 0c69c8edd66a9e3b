/*
 * Grants item-based techniques to Rozetsu vessels and rebuilds their records. `tryGrant` checks
 * the target, resolves the item's profile, writes the technique onto the vessel with a
 * deterministic source id, and uses up one item. Later, `resolveSourceId` and
 * `createPlayerStateEntry` read the stored keys back, recompute the same id for item-origin
 * vessels, and fill blank fields from the catalog profile.
 */
package com.miravio.jja.jujutsu.ct.character.rozetsu;

import com.miravio.jja.jujutsu.ct.character.rozetsu.state.RozetsuPlayerState;
import com.miravio.jja.jujutsu.ct.jjc.JjcTechniqueState;
import com.miravio.jja.world.jjc.content.JjcEffect;
import com.miravio.jja.world.jjc.content.JjcEffects;
import com.miravio.jja.world.jjc.entity.JjcEntityKind;
import com.miravio.jja.world.jjc.entity.JjcEntityKinds;
import com.miravio.jja.world.jjc.entity.JjcEntityRelations;
import com.miravio.jja.world.persistence.EntityPersistentData;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.LiteralContents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

final class RozetsuItemVesselService {
	private static final String ITEM_ORIGIN = "item";

	private RozetsuItemVesselService() {
	}

	/**
	 * Returns false without changing anything when `canGrant` fails.
	 */
	static boolean tryGrant(ServerPlayer player, Entity target, ItemStack itemStack) {
		if (!canGrant(player, target, itemStack)) {
			return false;
		}

		// Non-null here, since `canGrant` just resolved the same stack.
		RozetsuTechniqueProfileCatalog.ItemTechniqueProfile profile = RozetsuTechniqueProfileCatalog.resolveItem(itemStack);
		RozetsuSummonControl.applyItemTechnique(
				target,
				createSourceId(player.m_20148_(), target.m_20148_(), profile.curseTechniqueId()),
				profile.sourceName(),
				profile.sourceEntityTypeId(),
				profile.curseTechniqueId(),
				profile.profileSkillId()
		);
		// One item is consumed only when the abilities flag `f_35937_` is false.
		if (!player.m_150110_().f_35937_) {
			itemStack.m_41774_(1);
		}
		return true;
	}

	static boolean canGrant(ServerPlayer player, Entity target, ItemStack itemStack) {
		// The item lookup runs before the target checks, and either failure blocks the grant.
		return RozetsuTechniqueProfileCatalog.resolveItem(itemStack) != null && canGrantTarget(player, target);
	}

	static boolean isItemOrigin(Entity entity) {
		return isItemOrigin(EntityPersistentData.get(entity, RozetsuEntityData.SNATCHED_ORIGIN));
	}

	static boolean isItemOrigin(String origin) {
		return ITEM_ORIGIN.equals(origin);
	}

	/**
	 * A stored UUID always wins. Otherwise only item-origin entities get an id, derived from the
	 * owner UUID, the entity's own UUID and its technique. `canGrantTarget` requires the granting
	 * player to be the owner, so this matches the id `tryGrant` created.
	 */
	static @Nullable UUID resolveSourceId(Entity entity) {
		if (EntityPersistentData.contains(entity, RozetsuEntityData.SNATCHED_SOURCE_UUID)) {
			return EntityPersistentData.get(entity, RozetsuEntityData.SNATCHED_SOURCE_UUID);
		}
		if (!isItemOrigin(entity)) {
			return null;
		}
		// A missing or malformed owner UUID gives null.
		UUID ownerId = RozetsuServerEntityLookup.parseUuid(JjcEntityRelations.ownerUuid(entity));
		if (ownerId == null) {
			return null;
		}
		return createSourceId(ownerId, entity.m_20148_(),
				EntityPersistentData.get(entity, RozetsuEntityData.SNATCHED_CURSE_TECHNIQUE));
	}

	/**
	 * Returns null when no technique is stored (0) or the catalog has no profile for it.
	 */
	static @Nullable RozetsuPlayerState.Entry createPlayerStateEntry(Entity entity, UUID sourceId) {
		int curseTechniqueId = EntityPersistentData.get(entity, RozetsuEntityData.SNATCHED_CURSE_TECHNIQUE);
		if (curseTechniqueId == 0) {
			return null;
		}

		RozetsuTechniqueProfileCatalog.ItemTechniqueProfile profile =
				RozetsuTechniqueProfileCatalog.resolveItem(curseTechniqueId);
		if (profile == null) {
			return null;
		}

		Component sourceName = EntityPersistentData.get(entity, RozetsuEntityData.SNATCHED_SOURCE_NAME);
		if (isEmpty(sourceName)) {
			sourceName = profile.sourceName();
		}
		String sourceEntityTypeId = EntityPersistentData.get(entity, RozetsuEntityData.SNATCHED_SOURCE_ENTITY_TYPE_ID);
		if (sourceEntityTypeId.isBlank()) {
			sourceEntityTypeId = profile.sourceEntityTypeId();
		}

		return new RozetsuPlayerState.Entry(
				sourceId,
				sourceName,
				sourceEntityTypeId,
				curseTechniqueId,
				storedProfileSkillId(entity, profile),
				ITEM_ORIGIN
		);
	}

	/**
	 * A component counts as empty only when it has no siblings and its contents are a literal with
	 * empty text; any other content type counts as non-empty.
	 */
	private static boolean isEmpty(Component component) {
		return component.m_7360_().isEmpty()
				&& component.m_214077_() instanceof LiteralContents literal
				&& literal.f_237368_().isEmpty();
	}

	static int nextProfileSkillId(Entity entity) {
		return RozetsuTechniqueProfileCatalog.normalizeSkillId(
				EntityPersistentData.get(entity, RozetsuEntityData.SNATCHED_CURSE_TECHNIQUE),
				EntityPersistentData.get(entity, RozetsuEntityData.SNATCHED_PROFILE_SKILL)
		);
	}

	/**
	 * A name-based UUID is deterministic, so the same owner, target and technique always give the
	 * same id, and the id can be recomputed later without being stored.
	 */
	static UUID createSourceId(UUID ownerId, UUID targetId, int curseTechniqueId) {
		return UUID.nameUUIDFromBytes(("jja:rozetsu:item:" + ownerId + ":" + targetId + ":"
				+ curseTechniqueId).getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * The target must be a plain vessel kind owned by this player and living. It must also have no
	 * snatched technique, a current skill id of 0, and no cursed-technique effect.
	 */
	private static boolean canGrantTarget(ServerPlayer player, Entity target) {
		return JjcEntityKinds.is(target, JjcEntityKind.RozetsuShikigamiVesselEntity)
				&& player.m_20149_().equals(JjcEntityRelations.ownerUuid(target))
				&& !RozetsuSummonControl.hasSnatchedTechnique(target)
				&& JjcTechniqueState.currentSkillId(target) == 0
				&& target instanceof LivingEntity vessel
				&& !vessel.m_21023_(JjcEffects.get(JjcEffect.CURSED_TECHNIQUE));
	}

	/**
	 * A stored skill above 0 is preferred over the profile default, and the chosen value is
	 * normalized against the profile's technique id.
	 */
	private static int storedProfileSkillId(Entity entity, RozetsuTechniqueProfileCatalog.ItemTechniqueProfile profile) {
		int storedProfileSkillId = EntityPersistentData.get(entity, RozetsuEntityData.SNATCHED_PROFILE_SKILL);
		return RozetsuTechniqueProfileCatalog.normalizeSkillId(
				profile.curseTechniqueId(),
				storedProfileSkillId > 0 ? storedProfileSkillId : profile.profileSkillId()
		);
	}
}
