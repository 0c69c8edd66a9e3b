/*
 * Keeps a square of chunks around a domain pocket loaded and ticking through Forge's chunk
 * manager. forcePocket adds a ticket for each chunk within chunkRadius of the pocket center, owned
 * by the block at that center. It returns a TicketSession that releasePocket later uses to remove
 * those same tickets. At common setup a loading callback is registered; when saved tickets are
 * reloaded for the domain dimension, it drops every block-owned ticket.
 */
package com.miravio.jja.feature.jja.domain.de;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.world.ForgeChunkManager;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;

@Mod.EventBusSubscriber(modid = "jja", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class DomainExpansionPocketForcedTickingService {
    private static final ResourceLocation DOMAIN_DIMENSION_ID =
            ResourceLocation.fromNamespaceAndPath("jja", "domain");
    /**
     * Passed as Forge's ticking flag, so forced chunks tick fully rather than only staying loaded.
     */
    private static final boolean FORCE_TICKS = true;

    private DomainExpansionPocketForcedTickingService() {
    }

    @SubscribeEvent
    public static void onCommonSetup(FMLCommonSetupEvent event) {
        event.enqueueWork(() ->
                ForgeChunkManager.setForcedChunkLoadingCallback(
                        "jja",
                        DomainExpansionPocketForcedTickingService::removeStaleRuntimeTickets)
        );
    }

    static TicketSession forcePocket(
            ServerLevel level, Vec3 pocketCenter, int chunkRadius) {
        BlockPos owner = ticketOwner(pocketCenter);
        Set<Long> chunks = collectForcedChunkPositions(pocketCenter, chunkRadius);
        for (long chunk : chunks) {
            forcePocketChunk(level, owner, new ChunkPos(chunk), true);
        }
        return new TicketSession(owner, chunks);
    }

    /**
     * A null session is a no-op.
     */
    static void releasePocket(ServerLevel level, TicketSession ticketSession) {
        if (ticketSession == null) {
            return;
        }
        for (long chunk : ticketSession.chunks()) {
            forcePocketChunk(level, ticketSession.owner(), new ChunkPos(chunk), false);
        }
    }

    /**
     * Returns an immutable set of packed chunk longs covering a (2r+1) by (2r+1) square, with a
     * negative radius treated as 0. Example: block x = -1 lies in chunk -1 because the
     * block-to-section shift rounds down, and radius 1 then spans chunks -2 to 0 on that axis, 9
     * chunks in all.
     */
    static Set<Long> collectForcedChunkPositions(Vec3 pocketCenter, int chunkRadius) {
        BlockPos center = BlockPos.m_274446_(pocketCenter);
        int centerChunkX = SectionPos.m_123171_(center.m_123341_());
        int centerChunkZ = SectionPos.m_123171_(center.m_123343_());
        int radius = Math.max(0, chunkRadius);
        Set<Long> chunks = new HashSet<>();
        for (int chunkX = centerChunkX - radius; chunkX <= centerChunkX + radius; chunkX++) {
            for (int chunkZ = centerChunkZ - radius; chunkZ <= centerChunkZ + radius; chunkZ++) {
                chunks.add(ChunkPos.m_45589_(chunkX, chunkZ));
            }
        }
        return Set.copyOf(chunks);
    }

    static boolean shouldRemoveStaleRuntimeTickets(ResourceLocation dimensionId) {
        return DOMAIN_DIMENSION_ID.equals(dimensionId);
    }

    static boolean forcePocketChunk(ServerLevel level, BlockPos owner, ChunkPos chunkPos, boolean add) {
        return ForgeChunkManager.forceChunk(
                level,
                "jja",
                owner,
                chunkPos.f_45578_,
                chunkPos.f_45579_,
                add,
                FORCE_TICKS
        );
    }

    private static void removeStaleRuntimeTickets(ServerLevel level, ForgeChunkManager.TicketHelper ticketHelper) {
        if (!shouldRemoveStaleRuntimeTickets(level.m_46472_().m_135782_())) {
            return;
        }
        Map<BlockPos, ?> tickets = ticketHelper.getBlockTickets();
        // The keys are copied first so removing tickets does not disturb the map being walked.
        for (BlockPos owner : new HashSet<>(tickets.keySet())) {
            ticketHelper.removeAllTickets(owner);
        }
    }

    /**
     * The owner is the block containing the pocket center, floored the same way as the center used
     * for the chunk grid.
     */
    private static BlockPos ticketOwner(Vec3 pocketCenter) {
        return BlockPos.m_274446_(pocketCenter);
    }

    /**
     * releasePocket needs both the owner and the exact chunk set to remove the tickets that
     * forcePocket added.
     */
    record TicketSession(BlockPos owner, Set<Long> chunks) {
    }
}
