/*
 * Times a short swing of an extra arm for each player. play records which hand started it, tick
 * advances every entry by one tick and drops it at DURATION_TICKS, and applyToExtraArm adds the
 * resulting offset to the matching arm's rotation fields while rendering. Each UUID holds at most
 * one state, so a new play replaces the running swing and restarts it.
 */
package com.miravio.jja.jujutsu.trait.twinnedbody.client;

import com.miravio.jja.jujutsu.trait.twinnedbody.TwinnedBodyExtraHand;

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
    /**
     * Length of one swing; a state is removed once its tick count reaches this.
     */
    private static final int DURATION_TICKS = 8;
    private static final Map<UUID, UseState> STATES = new HashMap<>();

    private TwinnedBodyExtraHandUseAnimationState() {
    }

    /**
     * A null id or hand is ignored; otherwise any running state for the entity is replaced with
     * one starting at tick 0.
     */
    public static void play(@Nullable UUID entityId, TwinnedBodyExtraHand hand) {
        if (entityId != null && hand != null) {
            STATES.put(entityId, new UseState(hand));
        }
    }

    @Nullable
    public static TwinnedBodyExtraHand activeHand(@Nullable AbstractClientPlayer player) {
        UseState state = state(player);
        return state == null ? null : state.hand;
    }

    /**
     * Does nothing unless the player has a state for this same hand. Example: ticks 2 and
     * partialTicks 0 give progress 0.25 and eased 1 - 0.75^4 ≈ 0.684. f_104203_ then drops by
     * swing * 1.2 + settle, and f_104205_ moves by 0.35 * swing, positive for LEFT and negative
     * for RIGHT.
     */
    public static void applyToExtraArm(@Nullable AbstractClientPlayer player, TwinnedBodyExtraHand hand, ModelPart arm, float partialTicks) {
        UseState state = state(player);
        if (state == null || state.hand != hand || arm == null) {
            return;
        }
        float progress = Mth.m_14036_((state.ticks + partialTicks) / DURATION_TICKS, 0.0F, 1.0F);
        float eased = 1.0F - progress;
        eased = 1.0F - eased * eased * eased * eased;
        float swing = Mth.m_14031_(eased * (float) Math.PI);
        float settle = Mth.m_14031_(progress * (float) Math.PI) * 0.2F;
        float side = hand == TwinnedBodyExtraHand.LEFT ? 1.0F : -1.0F;
        arm.f_104203_ -= swing * 1.2F + settle;
        arm.f_104205_ += side * swing * 0.35F;
    }

    /**
     * Removal goes through the iterator so entries can be dropped during the loop; a swing is gone
     * after 8 calls.
     */
    public static void tick() {
        Iterator<UseState> iterator = STATES.values().iterator();
        while (iterator.hasNext()) {
            UseState state = iterator.next();
            state.ticks++;
            if (state.ticks >= DURATION_TICKS) {
                iterator.remove();
            }
        }
    }

    public static void clear(@Nullable UUID entityId) {
        if (entityId != null) {
            STATES.remove(entityId);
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
