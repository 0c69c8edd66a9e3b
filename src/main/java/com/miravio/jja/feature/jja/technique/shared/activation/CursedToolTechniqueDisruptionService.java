/*
 * Adjusts how cancel-cursed-technique and unstable effects land, depending on the cursed tool the
 * source holds as judged by TwinnedBodyEffectiveMainHandService. resolveAppliedEffect rewrites an
 * incoming effect instance: with the black rope, a cancel effect is suppressed and an unstable
 * effect is pinned to 40 ticks. handleAttemptedEffect reacts on the server to a cancel effect by
 * interrupting the target's technique charge. With the inverted spear of heaven, it also discards
 * ranged ammo entities, either the target itself or ammo the target owns. shouldBypassInfinity
 * exposes the tool check used against infinity.
 */
package com.miravio.jja.feature.jja.technique.shared.activation;

import com.miravio.jja.feature.jja.traits.twinnedbody.TwinnedBodyEffectiveMainHandService;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;

import net.mcreator.jujutsucraft.init.JujutsucraftModItems;
import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;

public final class CursedToolTechniqueDisruptionService {
	private static final int BLACK_ROPE_UNSTABLE_DURATION_TICKS = 40;
	/**
	 * Entity types tagged forge:ranged_ammo count as ranged ammo, both for the direct-target check
	 * and for the ownership scan.
	 */
	private static final TagKey<EntityType<?>> RANGED_AMMO_TAG = TagKey.m_203882_(Registries.f_256939_,
			ResourceLocation.fromNamespaceAndPath("forge", "ranged_ammo"));

	private CursedToolTechniqueDisruptionService() {
	}

	/**
	 * Returns null when a black-rope source sends a cancel effect, and a 40-tick copy when it
	 * sends unstable. Otherwise it returns the given instance, which includes the case of a null
	 * source or a source without the rope.
	 */
	@Nullable
	public static MobEffectInstance resolveAppliedEffect(@Nullable Entity source, @Nullable MobEffectInstance effectInstance) {
		if (effectInstance == null) {
			return null;
		}
		if (isBlackRope(source) && isCancelCursedTechnique(effectInstance)) {
			return null;
		}
		if (isBlackRope(source) && isUnstable(effectInstance)) {
			return copyWithDuration(effectInstance, BLACK_ROPE_UNSTABLE_DURATION_TICKS);
		}
		return effectInstance;
	}

	public static void handleAttemptedEffect(@Nullable Entity source, @Nullable LivingEntity target, @Nullable MobEffectInstance effectInstance) {
		// Only server-side cancel effects are handled; other effects, client-side calls and null
		// inputs return without doing anything.
		if (target == null || effectInstance == null || target.m_9236_().m_5776_() || !isCancelCursedTechnique(effectInstance)) {
			return;
		}
		// Ammo hit directly has no charge to interrupt; it is discarded only when the source holds
		// the inverted spear, and the method stops here either way.
		if (isRangedAmmo(target)) {
			if (isInvertedSpearOfHeaven(source)) {
				discardLoadedEntity(target);
			}
			return;
		}

		TechniqueChargeInterruptionService.cancelCurrentTechniqueCharge(target);
		if (isInvertedSpearOfHeaven(source)) {
			discardOwnedRangedAmmo(target);
		}
	}

	public static boolean shouldBypassInfinity(@Nullable Entity source) {
		return TwinnedBodyEffectiveMainHandService.hasMatching(source, TwinnedBodyEffectiveMainHandService::isInfinityBypassTool);
	}

	private static void discardOwnedRangedAmmo(Entity owner) {
		if (!(owner.m_9236_() instanceof ServerLevel serverLevel)) {
			return;
		}

		String ownerUuid = owner.m_20149_();
		// A missing double key reads as 0.0, so a zero NameRanged is excluded below; otherwise
		// ammo lacking the tag, which also reads 0.0, would match.
		double ownerNameRanged = owner.getPersistentData().m_128459_("NameRanged");
		// Matches are gathered first and discarded only after the scan ends, so no entity is
		// removed while the level's entities are being walked.
		List<Entity> ownedRangedAmmo = new ArrayList<>();
		for (Entity candidate : serverLevel.m_8583_()) {
			if (candidate == owner || !isRangedAmmo(candidate)) {
				continue;
			}

			// Ammo counts as owned if its stored OWNER_UUID string equals the owner's UUID, or if
			// its NameRanged_ranged value equals the owner's nonzero NameRanged.
			boolean ownerMatches = ownerUuid.equals(candidate.getPersistentData().m_128461_("OWNER_UUID"));
			boolean nameRangedMatches = ownerNameRanged != 0.0D
					&& ownerNameRanged == candidate.getPersistentData().m_128459_("NameRanged_ranged");
			if (ownerMatches || nameRangedMatches) {
				ownedRangedAmmo.add(candidate);
			}
		}

		for (Entity rangedAmmo : ownedRangedAmmo) {
			discardLoadedEntity(rangedAmmo);
		}
	}

	private static void discardLoadedEntity(Entity entity) {
		// Only live entities are discarded, so an entity that is already gone is left alone.
		if (entity.m_6084_()) {
			entity.m_146870_();
		}
	}

	private static boolean isRangedAmmo(Entity entity) {
		return entity.m_6095_().m_204039_(RANGED_AMMO_TAG);
	}

	private static boolean isCancelCursedTechnique(MobEffectInstance effectInstance) {
		return effectInstance.m_19544_() == JujutsucraftModMobEffects.CANCEL_CURSED_TECHNIQUE.get();
	}

	private static boolean isUnstable(MobEffectInstance effectInstance) {
		return effectInstance.m_19544_() == JujutsucraftModMobEffects.UNSTABLE.get();
	}

	private static boolean isInvertedSpearOfHeaven(@Nullable Entity source) {
		return isMainHandItem(source, JujutsucraftModItems.INVERTED_SPEAR_OF_HEAVEN.get());
	}

	private static boolean isBlackRope(@Nullable Entity source) {
		return isMainHandItem(source, JujutsucraftModItems.BLACK_ROPE.get());
	}

	private static boolean isMainHandItem(@Nullable Entity source, Item item) {
		return TwinnedBodyEffectiveMainHandService.hasMatching(source, itemStack -> itemStack.m_41720_() == item);
	}

	private static MobEffectInstance copyWithDuration(MobEffectInstance effectInstance, int duration) {
		// If the duration already equals the target, the original instance is returned. Otherwise
		// a new instance keeps the effect, amplifier and all three flags and changes only the
		// duration.
		if (effectInstance.m_19557_() == duration) {
			return effectInstance;
		}
		return new MobEffectInstance(Objects.requireNonNull(effectInstance.m_19544_()), duration, effectInstance.m_19564_(),
				effectInstance.m_19571_(), effectInstance.m_19572_(), effectInstance.m_19575_());
	}
}
