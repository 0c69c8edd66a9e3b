/*
 * Network message for one beam frame, with its owner, clear/reset flags, server time, minimum
 * visible knot id, lifetime and knots. encode writes the fields in a fixed order and the buffer
 * constructor reads them back in that same order, so the two must change together. The canonical
 * constructor rejects a null owner or knot list, raises the lifetime to at least 1 and keeps an
 * unmodifiable copy of the knots.
 */
package com.miravio.jja.jujutsu.ct.character.choso.network;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;

public record JjaPiercingBloodBeamFrameMessage(
	UUID ownerId,
	boolean clear,
	boolean reset,
	long serverGameTime,
	long minVisibleKnotId,
	int lifetimeTicks,
	List<Knot> knots
) {
	public JjaPiercingBloodBeamFrameMessage {
		ownerId = Objects.requireNonNull(ownerId, "ownerId");
		// E.g. a lifetime of 0 or -5 is stored as 1.
		lifetimeTicks = Math.max(1, lifetimeTicks);
		knots = List.copyOf(Objects.requireNonNull(knots, "knots"));
	}

	public JjaPiercingBloodBeamFrameMessage(FriendlyByteBuf buffer) {
		// Arguments are read in encode's order; the knot count and knots are read inside
		// decodeKnots.
		this(buffer.m_130259_(),
			buffer.readBoolean(),
			buffer.readBoolean(),
			buffer.readLong(),
			buffer.readLong(),
			buffer.m_130242_(),
			decodeKnots(buffer));
	}

	public static void encode(JjaPiercingBloodBeamFrameMessage message, FriendlyByteBuf buffer) {
		buffer.m_130077_(message.ownerId);
		buffer.writeBoolean(message.clear);
		buffer.writeBoolean(message.reset);
		buffer.writeLong(message.serverGameTime);
		buffer.writeLong(message.minVisibleKnotId);
		buffer.m_130130_(message.lifetimeTicks);
		// The count goes ahead of the knots so decodeKnots knows how many to read.
		buffer.m_130130_(message.knots.size());
		for (Knot knot : message.knots) {
			buffer.writeLong(knot.id());
			// birthGameTime is sent as a double, unlike serverGameTime, which is a long.
			buffer.writeDouble(knot.birthGameTime());
			buffer.writeDouble(knot.birthX());
			buffer.writeDouble(knot.birthY());
			buffer.writeDouble(knot.birthZ());
			buffer.writeDouble(knot.directionX());
			buffer.writeDouble(knot.directionY());
			buffer.writeDouble(knot.directionZ());
			buffer.writeBoolean(knot.water());
		}
	}

	private static List<Knot> decodeKnots(FriendlyByteBuf buffer) {
		// A negative count makes the ArrayList constructor throw, which fails decoding of the
		// whole message.
		int count = buffer.m_130242_();
		ArrayList<Knot> decodedKnots = new ArrayList<>(count);
		for (int index = 0; index < count; index++) {
			decodedKnots.add(new Knot(buffer.readLong(),
				buffer.readDouble(), buffer.readDouble(), buffer.readDouble(), buffer.readDouble(),
				buffer.readDouble(), buffer.readDouble(), buffer.readDouble(),
				buffer.readBoolean()));
		}
		return List.copyOf(decodedKnots);
	}

	/**
	 * Directions travel unnormalized; the client normalizes them and skips near-zero ones.
	 */
	public record Knot(long id, double birthGameTime, double birthX, double birthY, double birthZ, double directionX, double directionY, double directionZ, boolean water) {}
}
