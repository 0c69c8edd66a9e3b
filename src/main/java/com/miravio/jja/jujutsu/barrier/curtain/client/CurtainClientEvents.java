/*
 * Client event handlers that keep curtain shell rendering in step with the local player. At the
 * end of each client tick the shell vision mode is worked out again, and chunk rendering is
 * rebuilt if the mode or the shell render state changed. Logging out, or having no f_91073_ or
 * f_91074_, clears all cached curtain state.
 */
package com.miravio.jja.jujutsu.barrier.curtain.client;

import com.miravio.jja.jujutsu.barrier.curtain.CurtainShellVisionMode;

import net.minecraft.client.Minecraft;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class CurtainClientEvents {
    private CurtainClientEvents() {
    }

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        CurtainClientState.clearAll();
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase runs, so the work happens once per tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null || minecraft.f_91074_ == null) {
            CurtainClientState.clearAll();
            return;
        }
        CurtainShellVisionMode nextMode = CurtainClientState.resolveShellVisionMode(minecraft.f_91074_);
        boolean modeChanged = CurtainClientState.updateShellVisionMode(nextMode);
        // Evaluated before the check rather than inside it, so it is consumed on every tick even
        // when the mode also changed.
        boolean renderStateChanged = CurtainClientState.consumeShellRenderDirty();
        if (modeChanged || renderStateChanged) {
            // 壳体显示方式变化后重建区块渲染。
            minecraft.f_91060_.m_109818_();
        }
    }
}
