/*
 * Tracks a short per-player use swing for one extra arm on the client and bends that arm's model
 * part while the swing runs. play starts or restarts a state for a player UUID, tick advances
 * every state once and expires it after DURATION_TICKS, and applyToExtraArm reads the state each
 * frame to adjust the arm. Only one hand per player is tracked, so a new play replaces the
 * previous hand and resets its tick count to zero.
 */
package com.miravio.jja.feature.jja.traits.twinnedbody.client;

import com.miravio.jja.feature.jja.traits.twinnedbody.TwinnedBodyExtraHand;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class TwinnedBodyExtraHandUseAnimationState {
    private static final int DURATION_TICKS = 8;
    /**
     * Keyed by player UUID; entries leave only through tick expiry, clear or clearAll.
     */
    private static final Map<UUID, UseState> STATES = new HashMap<>();

    private TwinnedBodyExtraHandUseAnimationState() {
    }

    public static void play(@Nullable UUID playerId, TwinnedBodyExtraHand hand) {
        if (playerId == null || hand == null) {
            return;
        }

        STATES.put(playerId, new UseState(hand));
    }

    @Nullable
    public static TwinnedBodyExtraHand activeHand(@Nullable AbstractClientPlayer player) {
        UseState state = state(player);
        return state == null ? null : state.hand;
    }

    public static void applyToExtraArm(@Nullable AbstractClientPlayer player, TwinnedBodyExtraHand hand, ModelPart arm, float partialTicks) {
        UseState state = state(player);
        if (state == null || state.hand != hand || arm == null) {
            return;
        }

        // Elapsed ticks plus partialTicks, divided by 8 and bounded to 0..1 by m_14036_; for
        // example, ticks 2 with partialTicks 0 gives 0.25.
        float progress = Mth.m_14036_((state.ticks + partialTicks) / DURATION_TICKS, 0.0F, 1.0F);
        float eased = 1.0F - progress;
        // eased = 1 - (1 - progress)^4 rises fast and then flattens: progress 0.25 gives 1 -
        // 0.75^4 ≈ 0.684.
        eased = 1.0F - eased * eased * eased * eased;

        float swing = Mth.m_14031_(eased * (float) Math.PI);
        float settle = Mth.m_14031_(progress * (float) Math.PI) * 0.2F;
        // side is +1 for LEFT and -1 otherwise, so the change to f_104205_ is mirrored between the
        // two arms.
        float side = hand == TwinnedBodyExtraHand.LEFT ? 1.0F : -1.0F;

        arm.f_104203_ -= swing * 1.2F + settle;
        arm.f_104205_ += side * swing * 0.35F;
    }

    public static void tick() {
        Iterator<UseState> iterator = STATES.values().iterator();
        while (iterator.hasNext()) {
            UseState state = iterator.next();
            state.ticks++;
            // Removal on reaching 8 means applyToExtraArm only ever sees tick values 0 to 7.
            if (state.ticks >= DURATION_TICKS) {
                iterator.remove();
            }
        }
    }

    public static void clear(@Nullable UUID playerId) {
        if (playerId != null) {
            STATES.remove(playerId);
        }
    }

    public static void clearAll() {
        STATES.clear();
    }

    @Nullable
    private static UseState state(@Nullable AbstractClientPlayer player) {
        return player == null ? null : STATES.get(player.m_20148_());
    }

    private static final class UseState {
        private final TwinnedBodyExtraHand hand;
        private int ticks;

        private UseState(TwinnedBodyExtraHand hand) {
            this.hand = hand;
        }
    }
}
