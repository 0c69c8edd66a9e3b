/*
 * Ends summons that belong to an owner, either one at a time through the summon return service or
 * all at once when the owner is stunned. A stun bumps a counter in the owner's persistent data and
 * releases every matching summon that is loaded at that moment. Each summon records the owner's
 * counter on its first check, and a later check that finds a different counter releases it, which
 * reaches summons that were not loaded during the stun. Matching summons share the owner's UUID
 * and carry a shikigami or ambush flag or a ten-shadows entity type. Rika and Geto's returnable
 * cursed spirits are excluded.
 */
package com.miravio.jja.jujutsu.ct.summon;

import com.miravio.jja.jujutsu.ct.character.geto.GetoActiveCursedSpiritReturnService;
import com.miravio.jja.world.jjc.entity.JjcEntityKind;
import com.miravio.jja.world.jjc.entity.JjcEntityKinds;
import com.miravio.jja.world.jjc.entity.JjcEntityRelations;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

/**
 * Releases server-managed summons, either on request or when their owner is stunned.
 */
public final class OwnedSummonReleaseService {
	private static final String OWNER_GENERATION = "jjaSummonReleaseGeneration";
	private static final String SUMMON_GENERATION = "jjaOwnerReleaseGeneration";

	private OwnedSummonReleaseService() {
	}

	/** Releases one managed summon through the summon return service. */
	public static boolean release(@Nullable Entity summon, SummonReleaseReason reason) {
		return summon != null && reason != null
				&& SummonReturnService.returnManagedSummon(summon, reason);
	}

	/**
	 * Requires a managed summon whose owner UUID equals the given owner's. It then always reports
	 * true, whatever the crouch right-click release does.
	 */
	static boolean release(@Nullable Entity summon, @Nullable Entity owner,
			@Nullable SummonReleaseReason reason) {
		if (summon == null || owner == null || reason == null
				|| !SummonLifecycleService.isManagedSummon(summon)
				|| !owner.m_20149_().equals(JjcEntityRelations.ownerUuid(summon))) {
			return false;
		}
		SummonLifecycleService.releaseViaCrouchRightClick(summon, owner);
		return true;
	}

	/** Bumps the owner's release generation and releases every loaded summon it owns. */
	public static void releaseForOwnerStun(@Nullable Entity owner) {
		if (owner == null || owner.m_9236_().m_5776_()) {
			return;
		}
		// The counter reads as 0 when absent, so the first stun stores 1.
		long generation = owner.getPersistentData().m_128454_(OWNER_GENERATION) + 1L;
		owner.getPersistentData().m_128356_(OWNER_GENERATION, generation);
		for (Entity summon : loadedEntities(owner)) {
			if (isStunReleaseTarget(owner, summon)) {
				release(summon, SummonReleaseReason.OWNER_STUN);
			}
		}
	}

	/** Releases a summon whose recorded release generation no longer matches its owner's. */
	static boolean releaseIfGenerationChanged(Entity summon) {
		Entity owner = JjcEntityRelations.directOwner(summon.m_9236_(), summon);
		if (owner == null || !isStunReleaseTarget(owner, summon)) {
			return false;
		}
		long ownerGeneration = owner.getPersistentData().m_128454_(OWNER_GENERATION);
		// On first sight the summon adopts the owner's current counter and is kept, so a summon
		// first seen after a stun is not released for it. Example: the summon stored 3, a stun
		// moves the owner to 4, and the next check sees 3 != 4 and releases it.
		if (!summon.getPersistentData().m_128441_(SUMMON_GENERATION)) {
			summon.getPersistentData().m_128356_(SUMMON_GENERATION, ownerGeneration);
			return false;
		}
		long summonGeneration = summon.getPersistentData().m_128454_(SUMMON_GENERATION);
		return summonGeneration != ownerGeneration
				&& release(summon, SummonReleaseReason.OWNER_STUN);
	}

	private static List<Entity> loadedEntities(Entity owner) {
		List<Entity> result = new ArrayList<>();
		// A player owner's summons may be in any dimension, so every server level is scanned.
		// Other owners scan only their own level.
		if (owner instanceof ServerPlayer player) {
			for (ServerLevel level : player.f_8924_.m_129785_()) {
				level.m_8583_().forEach(result::add);
			}
		} else if (owner.m_9236_() instanceof ServerLevel level) {
			level.m_8583_().forEach(result::add);
		}
		return result;
	}

	private static boolean isStunReleaseTarget(Entity owner, Entity summon) {
		return summon != owner
				&& summon.m_6084_()
				&& owner.m_20149_().equals(JjcEntityRelations.ownerUuid(summon))
				&& !isExcludedRikaOrCursedSpirit(summon)
				&& (summon.getPersistentData().m_128471_("Shikigami")
						|| summon.getPersistentData().m_128471_("Ambush")
						|| summon.m_6095_().m_204039_(tenShadowsTechniqueTag()));
	}

	private static boolean isExcludedRikaOrCursedSpirit(Entity summon) {
		return JjcEntityKinds.is(summon, JjcEntityKind.RikaEntity)
				|| JjcEntityKinds.is(summon, JjcEntityKind.Rika2Entity)
				|| GetoActiveCursedSpiritReturnService.isReturnableActiveCursedSpirit(summon);
	}

	private static TagKey<EntityType<?>> tenShadowsTechniqueTag() {
		return TagKey.m_203882_(Registries.f_256939_,
				ResourceLocation.fromNamespaceAndPath("jujutsucraft", "ten_shadows_technique"));
	}
}
