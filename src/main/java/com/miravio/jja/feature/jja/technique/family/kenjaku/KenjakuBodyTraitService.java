/*
 * Applies the Six Eyes and Twinned Body traits of Kenjaku's current body to the player, and puts
 * back the player's own values when no body applies. refreshBodyTraits either applies the body
 * through refreshTraitsFromBody or undoes the override through clearBodyDerivedTraits. Both use
 * four persistent-data flags, each pairing an "applied" marker with the native value captured
 * before the first override. The change results of setSixEyesRuntime and setTwinnedBodyRuntime
 * decide whether player variables are synced and whether TwinnedBodySyncService resends tracking
 * state.
 */
package com.miravio.jja.feature.jja.technique.family.kenjaku;

import com.miravio.jja.compat.jujutsucraft.JjaJujutsucraftRuntimeApi;
import com.miravio.jja.feature.jja.traits.JjaTraitsApi;
import com.miravio.jja.feature.jja.traits.twinnedbody.TwinnedBodySyncService;
import com.miravio.jja.feature.player.progression.JjaPlayerProgressionApi;
import com.miravio.jja.feature.player.state.JjaPlayerStateApi;
import com.miravio.jja.feature.player.state.JjaPlayerStateApi.KenjakuBodyEntry;

import java.util.Objects;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables.PlayerVariables;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;

public final class KenjakuBodyTraitService {
	/**
	 * Each APPLIED key marks an active override, and its NATIVE key holds the player's own value
	 * from before it; the pair is written and removed together.
	 */
	private static final String KEY_APPLIED_SIX_EYES = "jjaKenjakuAppliedSixEyes";
	private static final String KEY_NATIVE_SIX_EYES = "jjaKenjakuNativeSixEyes";
	private static final String KEY_APPLIED_TWINNED_BODY = "jjaKenjakuAppliedTwinnedBody";
	private static final String KEY_NATIVE_TWINNED_BODY = "jjaKenjakuNativeTwinnedBody";
	private static final ResourceLocation SIX_EYES_ADVANCEMENT_ID = ResourceLocation.fromNamespaceAndPath("jujutsucraft", "advancement_six_eyes");
	private static final ResourceLocation TWINNED_BODY_ADVANCEMENT_ID = ResourceLocation.fromNamespaceAndPath("jja", "twinned_body");

	private KenjakuBodyTraitService() {
	}

	public static void refreshBodyTraits(ServerPlayer player) {
		// A body only counts while Kenjaku is active; otherwise, or with no current body, any
		// earlier override is undone.
		KenjakuBodyEntry body = !KenjakuVirtualDeckService.isKenjakuActive(player) ? null : JjaPlayerStateApi.getKenjakuCurrentBody(player);
		if (body == null) {
			clearBodyDerivedTraits(player);
			return;
		}
		refreshTraitsFromBody(player, body);
	}

	private static void refreshTraitsFromBody(ServerPlayer player, KenjakuBodyEntry body) {
		CompoundTag data = player.getPersistentData();
		PlayerVariables variables = JjaJujutsucraftRuntimeApi.jjaGetPlayerVariables(player);
		// The native value is measured only on the first application, then the stored snapshot is
		// reused, because the live flag, effect and mark now reflect the body. Example: a player
		// without Six Eyes takes a body that has it; the first refresh stores false, and later
		// refreshes keep reading false rather than the now-true flag.
		boolean nativeSixEyes = data.m_128471_(KEY_APPLIED_SIX_EYES) ? data.m_128471_(KEY_NATIVE_SIX_EYES) : hasNativeSixEyes(player, variables);
		boolean nativeTwinnedBody = data.m_128471_(KEY_APPLIED_TWINNED_BODY) ? data.m_128471_(KEY_NATIVE_TWINNED_BODY) : hasNativeTwinnedBody(player);
		data.m_128379_(KEY_NATIVE_SIX_EYES, nativeSixEyes);
		data.m_128379_(KEY_APPLIED_SIX_EYES, true);
		data.m_128379_(KEY_NATIVE_TWINNED_BODY, nativeTwinnedBody);
		data.m_128379_(KEY_APPLIED_TWINNED_BODY, true);

		boolean variablesChanged = setSixEyesRuntime(player, variables, body.sixEyes());
		boolean twinnedChanged = setTwinnedBodyRuntime(player, body.twinnedBody());
		if (variablesChanged && variables != null) {
			variables.syncPlayerVariables(player);
		}
		if (twinnedChanged) {
			TwinnedBodySyncService.syncTrackingState(player);
		}
	}

	/**
	 * A trait is restored from its snapshot only when its applied marker is set, and the keys are
	 * dropped either way, so the next refresh takes a fresh snapshot.
	 */
	public static void clearBodyDerivedTraits(ServerPlayer player) {
		CompoundTag data = player.getPersistentData();
		PlayerVariables variables = JjaJujutsucraftRuntimeApi.jjaGetPlayerVariables(player);
		boolean variablesChanged = false;
		boolean twinnedChanged = false;
		if (data.m_128471_(KEY_APPLIED_SIX_EYES)) {
			variablesChanged = setSixEyesRuntime(player, variables, data.m_128471_(KEY_NATIVE_SIX_EYES));
		}
		data.m_128473_(KEY_APPLIED_SIX_EYES);
		data.m_128473_(KEY_NATIVE_SIX_EYES);
		if (data.m_128471_(KEY_APPLIED_TWINNED_BODY)) {
			twinnedChanged = setTwinnedBodyRuntime(player, data.m_128471_(KEY_NATIVE_TWINNED_BODY));
		}
		data.m_128473_(KEY_APPLIED_TWINNED_BODY);
		data.m_128473_(KEY_NATIVE_TWINNED_BODY);
		if (variablesChanged && variables != null) {
			variables.syncPlayerVariables(player);
		}
		if (twinnedChanged) {
			TwinnedBodySyncService.syncTrackingState(player);
		}
	}

	private static boolean hasNativeSixEyes(ServerPlayer player, PlayerVariables variables) {
		return (variables != null && variables.FlagSixEyes)
				|| player.m_21023_(JujutsucraftModMobEffects.SIX_EYES.get())
				|| JjaPlayerProgressionApi.has(player, SIX_EYES_ADVANCEMENT_ID);
	}

	private static boolean hasNativeTwinnedBody(ServerPlayer player) {
		return JjaTraitsApi.isTwinnedBodyMarked(player) || JjaPlayerProgressionApi.has(player, TWINNED_BODY_ADVANCEMENT_ID);
	}

	/**
	 * Returns true only when the variables flag flipped; the effect is added or removed on every
	 * call, even with null variables, without counting as a change.
	 */
	private static boolean setSixEyesRuntime(ServerPlayer player, PlayerVariables variables, boolean active) {
		boolean variablesChanged = false;
		if (variables != null && variables.FlagSixEyes != active) {
			variables.FlagSixEyes = active;
			variablesChanged = true;
		}
		if (active) {
			MobEffect sixEyesEffect = Objects.requireNonNull(JujutsucraftModMobEffects.SIX_EYES.get());
			// Duration Integer.MAX_VALUE, amplifier 0, non-ambient with particles hidden, so it
			// does not run out on a timer.
			player.m_7292_(new MobEffectInstance(sixEyesEffect, Integer.MAX_VALUE, 0, false, false));
		} else {
			player.m_21195_(JujutsucraftModMobEffects.SIX_EYES.get());
		}
		return variablesChanged;
	}

	private static boolean setTwinnedBodyRuntime(ServerPlayer player, boolean active) {
		boolean alreadyActive = JjaTraitsApi.isTwinnedBodyMarked(player);
		if (active) {
			JjaTraitsApi.markTwinnedBody(player);
			// Counts as a change only if the mark was absent before; clearing passes through
			// clearTwinnedBody's own result.
			return !alreadyActive;
		}
		return JjaTraitsApi.clearTwinnedBody(player);
	}
}
