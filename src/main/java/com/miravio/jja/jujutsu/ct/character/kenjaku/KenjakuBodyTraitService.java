/*
 * Overlays the six-eyes and twinned-body traits of a player's current Kenjaku body onto the
 * player, and restores the player's own traits when no body applies. refreshBodyTraits applies the
 * overlay only when Kenjaku is active and a current body exists; otherwise it restores. The first
 * overlay records two entries per trait in persistent data: an applied flag and whether the player
 * had the trait natively. Clearing restores the native values and removes all four entries. Both
 * paths sync to clients only when the matching runtime state changed.
 */
package com.miravio.jja.jujutsu.ct.character.kenjaku;

import com.miravio.jja.jujutsu.ct.character.kenjaku.state.KenjakuPlayerState;
import com.miravio.jja.jujutsu.ct.character.kenjaku.state.KenjakuStateRepository;
import com.miravio.jja.jujutsu.progression.PlayerAdvancementService;
import com.miravio.jja.jujutsu.trait.twinnedbody.TwinnedBodyRuntimeStateAccess;
import com.miravio.jja.jujutsu.trait.twinnedbody.TwinnedBodySyncService;
import com.miravio.jja.player.jjc.JjcPlayerState;
import com.miravio.jja.player.jjc.JjcPlayerStates;
import com.miravio.jja.world.jjc.content.JjcEffect;
import com.miravio.jja.world.jjc.content.JjcEffects;
import com.miravio.jja.world.persistence.EntityPersistentData;

import java.util.Objects;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;

final class KenjakuBodyTraitService {
	private static final String KEY_APPLIED_SIX_EYES = "jjaKenjakuAppliedSixEyes";
	private static final String KEY_NATIVE_SIX_EYES = "jjaKenjakuNativeSixEyes";
	private static final String KEY_APPLIED_TWINNED_BODY = "jjaKenjakuAppliedTwinnedBody";
	private static final String KEY_NATIVE_TWINNED_BODY = "jjaKenjakuNativeTwinnedBody";
	private static final ResourceLocation SIX_EYES_ADVANCEMENT_ID = net.minecraft.resources.ResourceLocation
			.fromNamespaceAndPath("jujutsucraft", "advancement_six_eyes");
	private static final ResourceLocation TWINNED_BODY_ADVANCEMENT_ID = net.minecraft.resources.ResourceLocation
			.fromNamespaceAndPath("jja", "twinned_body");

	private KenjakuBodyTraitService() {
	}

	public static void refreshBodyTraits(ServerPlayer player) {
		KenjakuPlayerState.BodyEntry body = !KenjakuVirtualDeckService.isKenjakuActive(player) ? null
				: KenjakuStateRepository.currentBody(player);
		if (body == null) {
			clearBodyDerivedTraits(player);
		} else {
			refreshTraitsFromBody(player, body);
		}
	}

	private static void refreshTraitsFromBody(ServerPlayer player, KenjakuPlayerState.BodyEntry body) {
		CompoundTag data = player.getPersistentData();
		JjcPlayerState variables = JjcPlayerStates.find(player);
		// Once an overlay is applied, the stored native value is reused instead of the live state,
		// which by then shows the body's trait. Example: a player without six eyes in a six-eyes
		// body has FlagSixEyes true after the first refresh. Re-reading it would record native
		// true, and clearing would then leave six eyes on.
		boolean nativeSixEyes = EntityPersistentData.get(data, KenjakuEntityData.APPLIED_SIX_EYES).booleanValue()
				? EntityPersistentData.get(data, KenjakuEntityData.NATIVE_SIX_EYES).booleanValue()
				: hasNativeSixEyes(player, variables);
		boolean nativeTwinnedBody = EntityPersistentData.get(data, KenjakuEntityData.APPLIED_TWINNED_BODY)
				.booleanValue()
						? EntityPersistentData.get(data, KenjakuEntityData.NATIVE_TWINNED_BODY).booleanValue()
						: hasNativeTwinnedBody(player);
		EntityPersistentData.set(data, KenjakuEntityData.NATIVE_SIX_EYES, nativeSixEyes);
		EntityPersistentData.set(data, KenjakuEntityData.APPLIED_SIX_EYES, true);
		EntityPersistentData.set(data, KenjakuEntityData.NATIVE_TWINNED_BODY, nativeTwinnedBody);
		EntityPersistentData.set(data, KenjakuEntityData.APPLIED_TWINNED_BODY, true);
		// The runtime setters run only after both native values are captured. Running them first
		// would make the live checks read the body's traits as native.
		boolean variablesChanged = setSixEyesRuntime(player, variables, body.sixEyes());
		boolean twinnedChanged = setTwinnedBodyRuntime(player, body.twinnedBody());
		// The null check covers a missing player-variables object. In that case the six-eyes
		// effect is still applied, but there is no variable to sync.
		if (variablesChanged && variables != null) {
			variables.syncPlayerVariables(player);
		}
		if (twinnedChanged) {
			TwinnedBodySyncService.syncTrackingState(player);
		}
	}

	public static void clearBodyDerivedTraits(ServerPlayer player) {
		CompoundTag data = player.getPersistentData();
		JjcPlayerState variables = JjcPlayerStates.find(player);
		boolean variablesChanged = false;
		boolean twinnedChanged = false;
		// Native values are restored only where an overlay was applied, so a player who never had
		// one keeps their current traits.
		if (EntityPersistentData.get(data, KenjakuEntityData.APPLIED_SIX_EYES).booleanValue()) {
			variablesChanged = setSixEyesRuntime(player, variables,
					EntityPersistentData.get(data, KenjakuEntityData.NATIVE_SIX_EYES).booleanValue());
		}
		// The entries are removed whether or not anything was restored, so the next overlay takes
		// a fresh native snapshot.
		EntityPersistentData.clear(data, KenjakuEntityData.APPLIED_SIX_EYES);
		EntityPersistentData.clear(data, KenjakuEntityData.NATIVE_SIX_EYES);
		if (EntityPersistentData.get(data, KenjakuEntityData.APPLIED_TWINNED_BODY).booleanValue()) {
			twinnedChanged = setTwinnedBodyRuntime(player,
					EntityPersistentData.get(data, KenjakuEntityData.NATIVE_TWINNED_BODY).booleanValue());
		}
		EntityPersistentData.clear(data, KenjakuEntityData.APPLIED_TWINNED_BODY);
		EntityPersistentData.clear(data, KenjakuEntityData.NATIVE_TWINNED_BODY);
		if (variablesChanged && variables != null) {
			variables.syncPlayerVariables(player);
		}
		if (twinnedChanged) {
			TwinnedBodySyncService.syncTrackingState(player);
		}
	}

	/**
	 * Any one of three sources counts as native: the FlagSixEyes variable, the m_21023_ check
	 * against the six-eyes effect, or the six-eyes advancement. A missing variables object skips
	 * only the first.
	 */
	private static boolean hasNativeSixEyes(ServerPlayer player, JjcPlayerState variables) {
		return variables != null && variables.FlagSixEyes
				|| player.m_21023_(JjcEffects.get(JjcEffect.SIX_EYES))
				|| PlayerAdvancementService.has(player, SIX_EYES_ADVANCEMENT_ID);
	}

	private static boolean hasNativeTwinnedBody(ServerPlayer player) {
		return TwinnedBodyRuntimeStateAccess.isTwinnedBodyMarked(player)
				|| PlayerAdvancementService.has(player, TWINNED_BODY_ADVANCEMENT_ID);
	}

	/**
	 * Returns true only when FlagSixEyes changed; changes to the effect are not reported. The
	 * effect is re-added at amplifier 0 for Integer.MAX_VALUE ticks, with ambient and visible
	 * false, and requireNonNull throws if the effect lookup yields null.
	 */
	private static boolean setSixEyesRuntime(ServerPlayer player, JjcPlayerState variables, boolean active) {
		boolean variablesChanged = false;
		if (variables != null && variables.FlagSixEyes != active) {
			variables.FlagSixEyes = active;
			variablesChanged = true;
		}
		if (active) {
			MobEffect sixEyesEffect = Objects.requireNonNull(
					JjcEffects.get(JjcEffect.SIX_EYES));
			player.m_7292_(new MobEffectInstance(sixEyesEffect, Integer.MAX_VALUE, 0, false, false));
		} else {
			player.m_21195_(JjcEffects.get(JjcEffect.SIX_EYES));
		}
		return variablesChanged;
	}

	/**
	 * Marking reports a change only when the player was not already marked. The clearing branch
	 * returns whatever clearTwinnedBody returns.
	 */
	private static boolean setTwinnedBodyRuntime(ServerPlayer player, boolean active) {
		boolean alreadyActive = TwinnedBodyRuntimeStateAccess.isTwinnedBodyMarked(player);
		if (active) {
			TwinnedBodyRuntimeStateAccess.markTwinnedBody(player);
			return !alreadyActive;
		}
		return TwinnedBodyRuntimeStateAccess.clearTwinnedBody(player);
	}
}
