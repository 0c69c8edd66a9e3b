package com.miravio.jja.jujutsu.barrier.curtain.client;

import com.miravio.jja.jujutsu.barrier.curtain.CurtainShellVisibilityOverride;
import com.miravio.jja.jujutsu.barrier.curtain.CurtainShellVisionMode;
import com.miravio.jja.jujutsu.barrier.curtain.CurtainVisualState;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * The curtains the server last sent, and how their shells look to the local player: black (and
 * hiding what is on the other side) unless the player may pass, or an override says otherwise.
 */
public final class CurtainClientState {
    private static List<CurtainVisualState> states = List.of();
    private static CurtainShellVisibilityOverride shellVisibilityOverride = CurtainShellVisibilityOverride.AUTO;
    private static CurtainShellVisionMode shellVisionMode = CurtainShellVisionMode.BLACK;
    private static boolean shellRenderDirty;

    private CurtainClientState() {
    }

    public static void applySnapshot(List<CurtainVisualState> snapshot, CurtainShellVisibilityOverride override) {
        states = List.copyOf(snapshot);
        shellVisibilityOverride = override == null ? CurtainShellVisibilityOverride.AUTO : override;
        shellRenderDirty = true;
    }

    public static void clearAll() {
        if (!states.isEmpty()) {
            shellRenderDirty = true;
        }
        states = List.of();
        shellVisibilityOverride = CurtainShellVisibilityOverride.AUTO;
        shellVisionMode = CurtainShellVisionMode.BLACK;
    }

    /**
     * Transparent when the player may pass some curtain of its own dimension, black otherwise,
     * then bent by the player's override.
     */
    public static CurtainShellVisionMode resolveShellVisionMode(@Nullable Player player) {
        boolean pass = false;
        for (CurtainVisualState state : states) {
            if (isInPlayerDimension(player, state) && state.localViewerPassThrough()) {
                pass = true;
                break;
            }
        }
        return shellVisibilityOverride.apply(pass ? CurtainShellVisionMode.TRANSPARENT : CurtainShellVisionMode.BLACK);
    }

    /**
     * Returns whether the mode changed.
     */
    public static boolean updateShellVisionMode(CurtainShellVisionMode mode) {
        if (mode == shellVisionMode) {
            return false;
        }
        shellVisionMode = mode;
        return true;
    }

    public static boolean consumeShellRenderDirty() {
        boolean dirty = shellRenderDirty;
        shellRenderDirty = false;
        return dirty;
    }

    public static boolean shouldRenderShellBlocks() {
        return shellVisionMode == CurtainShellVisionMode.BLACK;
    }

    /**
     * Only the local player is answered; the shell block must lie on a curtain it may pass.
     */
    public static boolean canLocalPlayerPassThroughShell(Entity entity, BlockPos pos) {
        Player player = Minecraft.m_91087_().f_91074_;
        if (player == null || entity != player) {
            return false;
        }
        Vec3 block = Vec3.m_82512_(pos);
        for (CurtainVisualState state : states) {
            if (!isInPlayerDimension(player, state) || !state.localViewerPassThrough()) {
                continue;
            }
            double distance = Math.sqrt(block.m_82557_(state.center()));
            if (Math.abs(distance - state.radius()) <= 1.0D) {
                return true;
            }
        }
        return false;
    }

    /**
     * While shells are black, entities on the other side of a curtain from the local player are
     * not drawn.
     */
    public static boolean shouldSuppressEntityRender(@Nullable Entity entity) {
        Player player = Minecraft.m_91087_().f_91074_;
        if (entity == null || player == null || entity == player || shellVisionMode != CurtainShellVisionMode.BLACK) {
            return false;
        }
        for (CurtainVisualState state : states) {
            if (!isInPlayerDimension(player, state)) {
                continue;
            }
            double radiusSqr = (double) state.radius() * state.radius();
            boolean playerInside = player.m_20182_().m_82557_(state.center()) < radiusSqr;
            boolean entityInside = entity.m_20182_().m_82557_(state.center()) < radiusSqr;
            if (playerInside != entityInside) {
                return true;
            }
        }
        return false;
    }

    private static boolean isInPlayerDimension(@Nullable Player player, CurtainVisualState state) {
        return player != null && player.m_9236_().m_46472_().m_135782_().equals(state.dimensionId());
    }
}
