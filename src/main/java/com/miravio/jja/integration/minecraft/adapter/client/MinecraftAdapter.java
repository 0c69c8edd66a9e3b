/*
 * Lets a client use attempt fall through to the Twinned Body extra hand and forwards hotbar
 * changes as a Megumi shadow swap packet. beginUseItem clears a per-thread flag,
 * recordNormalUseConsumed sets it, and tryUseTwinnedBodyExtraLeftHand sends an extra-hand use
 * packet only while the flag is still false.
 */
package com.miravio.jja.integration.minecraft.adapter.client;

import com.miravio.jja.jujutsu.ct.character.megumi.network.JjaMegumiShadowHotbarSwapMessage;
import com.miravio.jja.jujutsu.trait.twinnedbody.JjaTwinnedBodyExtraLeftUseMessage;
import com.miravio.jja.jujutsu.trait.twinnedbody.TwinnedBodyExtraHand;
import com.miravio.jja.jujutsu.trait.twinnedbody.TwinnedBodyExtraLeftUseService;
import com.miravio.jja.network.ClientPacketTransport;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionResult;

/**
 * Routes client item use to the Twinned Body extra left hand and hotbar selection to the Megumi shadow swap.
 */
public final class MinecraftAdapter {
    /**
     * The flag is removed in a finally block after every extra-hand attempt, including an early
     * return or a failed send, so the next read falls back to the false default.
     */
    private static final ThreadLocal<Boolean> NORMAL_USE_CONSUMED = ThreadLocal.withInitial(() -> false);

    private MinecraftAdapter() {}

    public static void beginUseItem() {
        MinecraftAdapter.NORMAL_USE_CONSUMED.set(false);
    }

    /**
     * Returns consumesAction unchanged; result is not read, and a false input never clears an
     * earlier true.
     */
    public static boolean recordNormalUseConsumed(InteractionResult result, boolean consumesAction) {
        if (consumesAction) {
            MinecraftAdapter.NORMAL_USE_CONSUMED.set(true);
        }
        return consumesAction;
    }

    public static void tryUseTwinnedBodyExtraLeftHand(Minecraft minecraft) {
        try {
            if (MinecraftAdapter.NORMAL_USE_CONSUMED.get()) {
                return;
            }

            final LocalPlayer player = minecraft == null ? null : minecraft.f_91074_;

            // No packet goes out without a Minecraft or player, while m_6117_ returns true, or
            // when no extra hand resolves.
            final TwinnedBodyExtraHand hand = player == null || player.m_6117_()
                    ? null
                    : TwinnedBodyExtraLeftUseService.resolveClientUseHand(player);

            if (hand == null) {
                return;
            }

            ClientPacketTransport.send(new JjaTwinnedBodyExtraLeftUseMessage(hand));
        } finally {
            MinecraftAdapter.NORMAL_USE_CONSUMED.remove();
        }
    }

    public static void onHotbarSlotSelected(Minecraft minecraft, int newSlot) {
        final LocalPlayer player = minecraft == null ? null : minecraft.f_91074_;
        // Only slots 0 to 8 are forwarded, and nothing is sent while f_91080_ is non-null.
        if (player == null || minecraft.f_91080_ != null || newSlot < 0 || newSlot >= 9) {
            return;
        }
        ClientPacketTransport.send(new JjaMegumiShadowHotbarSwapMessage(newSlot));
    }
}
