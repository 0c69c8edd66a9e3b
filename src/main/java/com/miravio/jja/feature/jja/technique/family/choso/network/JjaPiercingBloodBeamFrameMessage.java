/*
 * Carries one frame of a piercing blood beam to the client, made of header fields and a list of
 * knots with birth time, position, direction and a water flag. encode writes the fields in a fixed
 * order, and the buffer constructor reads them back in that same order. handle passes the decoded
 * message to ChosoPiercingBloodBeamClientState.apply through JjaPacketHandlers.handleClient. Both
 * constructors store the knots as an unmodifiable copy, so later changes to the caller's list do
 * not reach the message.
 */
package com.miravio.jja.feature.jja.technique.family.choso.network;

import com.miravio.jja.feature.jja.technique.family.choso.client.ChosoPiercingBloodBeamClientState;
import com.miravio.jja.network.JjaPacketHandlers;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public final class JjaPiercingBloodBeamFrameMessage {

	private final UUID ownerId;
	private final boolean clear;
	private final boolean reset;
	private final long serverGameTime;
	private final long minVisibleKnotId;
	private final int lifetimeTicks;
	private final List<Knot> knots;

	public JjaPiercingBloodBeamFrameMessage(UUID ownerId, boolean clear, boolean reset, long serverGameTime,
			long minVisibleKnotId, int lifetimeTicks, List<Knot> knots) {
		this.ownerId = Objects.requireNonNull(ownerId, "ownerId");
		this.clear = clear;
		this.reset = reset;
		this.serverGameTime = serverGameTime;
		this.minVisibleKnotId = minVisibleKnotId;
		// Values below 1 are raised to 1, so 0 or -5 becomes 1; the buffer constructor keeps the
		// decoded value without this clamp.
		this.lifetimeTicks = Math.max(1, lifetimeTicks);
		// List.copyOf throws on a null element as well as on a null list.
		this.knots = List.copyOf(Objects.requireNonNull(knots, "knots"));
	}

	public JjaPiercingBloodBeamFrameMessage(FriendlyByteBuf buffer) {
		this.ownerId = buffer.m_130259_();
		this.clear = buffer.readBoolean();
		this.reset = buffer.readBoolean();
		this.serverGameTime = buffer.readLong();
		this.minVisibleKnotId = buffer.readLong();
		this.lifetimeTicks = buffer.m_130242_();
		// The count comes before the knots, so the list can be presized; each knot is then read as
		// one long, eight doubles and a boolean, matching encode.
		int count = buffer.m_130242_();
		ArrayList<Knot> decodedKnots = new ArrayList<>(count);
		for (int index = 0; index < count; index++) {
			decodedKnots.add(new Knot(
					buffer.readLong(),
					buffer.readDouble(),
					buffer.readDouble(),
					buffer.readDouble(),
					buffer.readDouble(),
					buffer.readDouble(),
					buffer.readDouble(),
					buffer.readDouble(),
					buffer.readDouble(),
					buffer.readBoolean()));
		}
		this.knots = List.copyOf(decodedKnots);
	}

	/**
	 * This field order is the wire format: any change must be made to the buffer constructor in
	 * the same order, or every field after it is misread.
	 */
	public static void encode(JjaPiercingBloodBeamFrameMessage message, FriendlyByteBuf buffer) {
		buffer.m_130077_(message.ownerId);
		buffer.writeBoolean(message.clear);
		buffer.writeBoolean(message.reset);
		buffer.writeLong(message.serverGameTime);
		buffer.writeLong(message.minVisibleKnotId);
		buffer.m_130130_(message.lifetimeTicks);
		buffer.m_130130_(message.knots.size());
		for (Knot knot : message.knots) {
			buffer.writeLong(knot.id());
			buffer.writeDouble(knot.birthGameTime());
			buffer.writeDouble(knot.birthX());
			buffer.writeDouble(knot.birthY());
			buffer.writeDouble(knot.birthZ());
			buffer.writeDouble(knot.directionX());
			buffer.writeDouble(knot.directionY());
			buffer.writeDouble(knot.directionZ());
			buffer.writeDouble(knot.cnt6());
			buffer.writeBoolean(knot.water());
		}
	}

	public static void handle(JjaPiercingBloodBeamFrameMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
		JjaPacketHandlers.handleClient(contextSupplier, () -> ChosoPiercingBloodBeamClientState.apply(message));
	}

	public UUID ownerId() {
		return ownerId;
	}

	public boolean clear() {
		return clear;
	}

	public boolean reset() {
		return reset;
	}

	public long serverGameTime() {
		return serverGameTime;
	}

	public long minVisibleKnotId() {
		return minVisibleKnotId;
	}

	public int lifetimeTicks() {
		return lifetimeTicks;
	}

	public List<Knot> knots() {
		return knots;
	}

	/**
	 * birthGameTime is written as a double, so fractional tick times survive encoding.
	 */
	public record Knot(long id, double birthGameTime, double birthX, double birthY, double birthZ,
			double directionX, double directionY, double directionZ, double cnt6, boolean water) {
	}
}
