/*
 * Lets an extra twinned-body hand act on the use input, and forwards hotbar picks to the server
 * for the Megumi shadow swap. A use cycle runs beginUseItem, then recordNormalUseConsumed for the
 * normal result, then tryUseTwinnedBodyExtraLeftHand. That last call sends a use message only when
 * the normal pass consumed nothing. The flag is thread-local and cleared at the end of every try.
 */
package com.miravio.jja.hook.minecraft.client;

import com.miravio.jja.feature.jja.technique.family.megumi.network.JjaMegumiShadowHotbarSwapMessage;
import com.miravio.jja.feature.jja.traits.twinnedbody.TwinnedBodyExtraHand;
import com.miravio.jja.feature.jja.traits.twinnedbody.TwinnedBodyExtraLeftUseService;
import com.miravio.jja.feature.jja.traits.twinnedbody.network.JjaTwinnedBodyExtraLeftUseMessage;
import com.miravio.jja.network.JjaNetwork;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionResult;

public final class MinecraftHook {
    /**
     * Tracks whether the normal use-item pass already consumed this tick's input.
     */
    private static final ThreadLocal<Boolean> NORMAL_USE_CONSUMED = ThreadLocal.withInitial(() -> false);

    private MinecraftHook() {
    }

    public static void beginUseItem() {
        NORMAL_USE_CONSUMED.set(false);
    }

    /**
     * Returns consumesAction unchanged so it can stand in for the original check, and result is
     * not read. Once the flag is true it stays set until the cycle ends.
     */
    public static boolean recordNormalUseConsumed(InteractionResult result, boolean consumesAction) {
        if (consumesAction) {
            NORMAL_USE_CONSUMED.set(true);
        }
        return consumesAction;
    }

    public static void tryUseTwinnedBodyExtraLeftHand(Minecraft minecraft) {
        try {
            // If the normal use already took the input, the extra hand does not act on it too.
            if (NORMAL_USE_CONSUMED.get()) {
                return;
            }

            LocalPlayer player = minecraft == null ? null : minecraft.f_91074_;
            // A missing player, a true m_6117_ on the player, or no resolved hand all stop the
            // extra use.
            TwinnedBodyExtraHand hand = player == null || player.m_6117_()
                    ? null
                    : TwinnedBodyExtraLeftUseService.resolveClientUseHand(player);
            if (hand == null) {
                return;
            }

            JjaNetwork.CHANNEL.sendToServer(new JjaTwinnedBodyExtraLeftUseMessage(hand));
        } finally {
            // The flag is cleared on every exit path, so the next cycle starts from the initial
            // false even if beginUseItem is skipped.
            NORMAL_USE_CONSUMED.remove();
        }
    }

    public static void onHotbarSlotSelected(Minecraft minecraft, int hotbarSlot) {
        LocalPlayer player = minecraft == null ? null : minecraft.f_91074_;
        // Only slots 0 to 8 are forwarded, and only while f_91080_ is null. For example, slot 9 or
        // -1 sends nothing.
        if (player == null || minecraft.f_91080_ != null || hotbarSlot < 0 || hotbarSlot >= 9) {
            return;
        }

        JjaNetwork.CHANNEL.sendToServer(new JjaMegumiShadowHotbarSwapMessage(hotbarSlot));
    }
}
