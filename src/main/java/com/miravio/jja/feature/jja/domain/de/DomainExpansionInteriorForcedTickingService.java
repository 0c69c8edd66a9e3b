/*
 * Keeps a square of chunks around a domain interior loaded and ticking by placing Forge chunk
 * tickets. forceInterior computes the chunk positions, adds one ticking ticket per chunk under a
 * single block-position owner, and returns a TicketSession. releaseInterior later removes exactly
 * those tickets, so it must get the same level and session. At common setup a loading callback is
 * registered that, when a level loads, drops every block-owned ticket saved for the jja:domain
 * dimension and keeps saved tickets in other dimensions.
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
public final class DomainExpansionInteriorForcedTickingService {

	private static final ResourceLocation DOMAIN_DIMENSION_ID = ResourceLocation.fromNamespaceAndPath("jja", "domain");
	private static final boolean FORCE_TICKS = true;

	private DomainExpansionInteriorForcedTickingService() {
	}

	@SubscribeEvent
	public static void onCommonSetup(FMLCommonSetupEvent event) {
		// The callback is registered through enqueueWork, so it runs as deferred setup work rather
		// than directly inside the event handler.
		event.enqueueWork(() -> ForgeChunkManager.setForcedChunkLoadingCallback("jja", DomainExpansionInteriorForcedTickingService::removeStaleRuntimeTickets));
	}

	static TicketSession forceInterior(ServerLevel level, Vec3 interiorCenter, int chunkRadius) {
		// All tickets of one session share this owner, which is the block containing the interior
		// center.
		BlockPos owner = ticketOwner(interiorCenter);
		Set<Long> chunks = collectForcedChunkPositions(interiorCenter, chunkRadius);
		for (long chunk : chunks) {
			forceInteriorChunk(level, owner, new ChunkPos(chunk), true);
		}
		// The session records the owner and the exact chunk set so that release can mirror the
		// force calls one for one.
		return new TicketSession(owner, chunks);
	}

	static void releaseInterior(ServerLevel level, TicketSession ticketSession) {
		// A null session means nothing was forced, so releasing is a no-op.
		if (ticketSession == null) {
			return;
		}
		for (long chunk : ticketSession.chunks()) {
			forceInteriorChunk(level, ticketSession.owner(), new ChunkPos(chunk), false);
		}
	}

	static Set<Long> collectForcedChunkPositions(Vec3 interiorCenter, int chunkRadius) {
		BlockPos center = BlockPos.m_274446_(interiorCenter);
		int centerChunkX = SectionPos.m_123171_(center.m_123341_());
		int centerChunkZ = SectionPos.m_123171_(center.m_123343_());
		// A negative radius is clamped to 0, which yields only the center chunk; radius 2 yields a
		// 5 by 5 square of 25 chunk keys.
		int radius = Math.max(0, chunkRadius);
		Set<Long> chunks = new HashSet<>();
		for (int chunkX = centerChunkX - radius; chunkX <= centerChunkX + radius; chunkX++) {
			for (int chunkZ = centerChunkZ - radius; chunkZ <= centerChunkZ + radius; chunkZ++) {
				chunks.add(ChunkPos.m_45589_(chunkX, chunkZ));
			}
		}
		// An immutable copy is returned, so the set held by a TicketSession cannot be changed
		// after creation.
		return Set.copyOf(chunks);
	}

	static boolean shouldRemoveStaleRuntimeTickets(ResourceLocation dimensionId) {
		return DOMAIN_DIMENSION_ID.equals(dimensionId);
	}

	static boolean forceInteriorChunk(ServerLevel level, BlockPos owner, ChunkPos chunkPos, boolean add) {
		return ForgeChunkManager.forceChunk(level, "jja", owner, chunkPos.f_45578_, chunkPos.f_45579_, add, FORCE_TICKS);
	}

	// Tickets persisted for the domain dimension belong to sessions that no longer exist after a reload.
	private static void removeStaleRuntimeTickets(ServerLevel level, ForgeChunkManager.TicketHelper ticketHelper) {
		if (!shouldRemoveStaleRuntimeTickets(level.m_46472_().m_135782_())) {
			return;
		}
		Map<BlockPos, ?> tickets = ticketHelper.getBlockTickets();
		// The owners are copied first because removeAllTickets changes the ticket map while the
		// loop is still walking it.
		for (BlockPos owner : new HashSet<>(tickets.keySet())) {
			ticketHelper.removeAllTickets(owner);
		}
	}

	private static BlockPos ticketOwner(Vec3 interiorCenter) {
		return BlockPos.m_274446_(interiorCenter);
	}

	record TicketSession(BlockPos owner, Set<Long> chunks) {
	}
}
