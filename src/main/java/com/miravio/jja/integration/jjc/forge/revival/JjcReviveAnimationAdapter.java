/*
 * Sends JJC animation messages that name the target player by its m_19879_ value. sendTracking
 * goes to clients tracking the target, and sendViewer goes to one chosen player.
 */
package com.miravio.jja.integration.jjc.forge.revival;

import com.miravio.jja.jujutsu.revival.JjcReviveAnimationPort;

import net.mcreator.jujutsucraft.JujutsucraftMod;
import net.mcreator.jujutsucraft.procedures.SetupAnimationsProcedure;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.PacketDistributor;

/** Sends JJC's generated animation packet only at the Forge/JJC integration boundary. */
public final class JjcReviveAnimationAdapter implements JjcReviveAnimationPort {

    @Override
    public void sendTracking(ServerPlayer target, String animation, boolean stayFrame) {
        JujutsucraftMod.PACKET_HANDLER.send(
                PacketDistributor.TRACKING_ENTITY.with(() -> target),
                new SetupAnimationsProcedure.JujutsucraftModAnimationMessage(animation, target.m_19879_(), stayFrame));
    }

    /**
     * The viewer receives the packet, while the animation is applied to the target's id, not the
     * viewer's.
     */
    @Override
    public void sendViewer(ServerPlayer viewer, ServerPlayer target, String animation, boolean stayFrame) {
        JujutsucraftMod.PACKET_HANDLER.send(
                PacketDistributor.PLAYER.with(() -> viewer),
                new SetupAnimationsProcedure.JujutsucraftModAnimationMessage(animation, target.m_19879_(), stayFrame));
    }
}
