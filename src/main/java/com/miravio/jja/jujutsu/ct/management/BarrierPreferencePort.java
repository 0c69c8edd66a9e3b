/*
 * Static facade over barrier and domain preference state, plus the enums and records those calls
 * exchange. Every query or change is forwarded to one Access implementation set by install. The
 * value types normalise their inputs so callers can rely on them: unknown ids or keys map to NONE,
 * DEFAULT or DISABLED, and DomainEntry and ManagementView repair nulls and negative costs. Calls
 * made before install fail with NullPointerException from access().
 */
package com.miravio.jja.jujutsu.ct.management;

import java.util.List;
import java.util.Objects;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

/** Access to barrier and domain preference state through an installed {@link Access}. */
public final class BarrierPreferencePort {
	/**
	 * Ids run from -1 to 1. NONE (-1) is also what fromId returns for any id outside that range,
	 * e.g. fromId(5) returns NONE.
	 */
	public enum DomainType {
		NONE(-1, "key.keyboard.unknown"),
		CLOSED(0, "effect.domain_expansion"),
		BARRIERLESS(1, "advancements.mastery_open_barrier_type_domain.title");

		private final int id;
		private final String translationKey;

		DomainType(int id, String translationKey) {
			this.id = id;
			this.translationKey = translationKey;
		}

		public int id() {
			return this.id;
		}

		public String translationKey() {
			return this.translationKey;
		}

		public Component displayName() {
			return Component.m_237115_(this.translationKey);
		}

		public static DomainType fromId(int id) {
			for (DomainType option : values()) {
				if (option.id == id) {
					return option;
				}
			}
			return NONE;
		}
	}

	public interface Access {
		boolean ensureInitialized(Player player);

		Availability availability(ServerPlayer player);

		int antiDomainOptionId(Entity entity, int slotId);

		boolean setAntiDomainOptionId(Entity entity, int slotId, int optionId);

		int domainTypeId(Entity entity, int slotId);

		boolean setDomainTypeId(Entity entity, int slotId, int optionId);

		ManagementView managementView(ServerPlayer player);

		boolean cycleSetting(ServerPlayer player, int categoryId, int slotId);

		boolean cycleDomainImbue(ServerPlayer player, String topologyKey, String assignmentKey, boolean reverse);

		boolean isDomainImbueLocked(ServerPlayer player);
	}

	/**
	 * Not volatile, and null until install. Every static method reads it through access(), which
	 * fails on null.
	 */
	private static Access access;

	private BarrierPreferencePort() {
	}

	/**
	 * Null is rejected with NullPointerException. A later install replaces the earlier Access.
	 */
	public static void install(Access installedAccess) {
		access = Objects.requireNonNull(installedAccess, "installedAccess");
	}

	public static boolean ensureInitialized(Player player) {
		return access().ensureInitialized(player);
	}

	public static Availability availability(ServerPlayer player) {
		return access().availability(player);
	}

	public static int antiDomainOptionId(Entity entity, int slotId) {
		return access().antiDomainOptionId(entity, slotId);
	}

	public static boolean setAntiDomainOptionId(Entity entity, int slotId, int optionId) {
		return access().setAntiDomainOptionId(entity, slotId, optionId);
	}

	public static int domainTypeId(Entity entity, int slotId) {
		return access().domainTypeId(entity, slotId);
	}

	public static boolean setDomainTypeId(Entity entity, int slotId, int optionId) {
		return access().setDomainTypeId(entity, slotId, optionId);
	}

	public static ManagementView managementView(ServerPlayer player) {
		return access().managementView(player);
	}

	public static boolean cycleSetting(ServerPlayer player, int categoryId, int slotId) {
		return access().cycleSetting(player, categoryId, slotId);
	}

	public static boolean cycleDomainImbue(ServerPlayer player, String topologyKey, String assignmentKey,
			boolean reverse) {
		return access().cycleDomainImbue(player, topologyKey, assignmentKey, reverse);
	}

	public static boolean isDomainImbueLocked(ServerPlayer player) {
		return access().isDomainImbueLocked(player);
	}

	private static Access access() {
		return Objects.requireNonNull(access, "Barrier preference access has not been installed");
	}

	/**
	 * Three int masks as returned by Access.availability; their bit layout is not interpreted
	 * here.
	 */
	public record Availability(int visibleCategoriesMask, int antiDomainAvailableMask, int domainTypeAvailableMask) {
	}

	public enum Topology {
		DEFAULT("default"),
		CLOSED("closed"),
		BARRIERLESS("barrierless");

		private final String key;

		Topology(String key) {
			this.key = key;
		}

		public String key() {
			return this.key;
		}

		/**
		 * True for CLOSED and BARRIERLESS, false only for DEFAULT.
		 */
		public boolean isSpecific() {
			return this != DEFAULT;
		}

		/**
		 * Exact, case-sensitive match on key. Null or unknown keys, e.g. "Closed", fall back to
		 * DEFAULT rather than failing.
		 */
		public static Topology fromKey(String key) {
			for (Topology topology : values()) {
				if (topology.key.equals(key)) {
					return topology;
				}
			}
			return DEFAULT;
		}

		/**
		 * CLOSED and BARRIERLESS map to the topology of the same name. NONE, and a null option,
		 * map to DEFAULT.
		 */
		public static Topology fromDomainType(DomainType option) {
			if (option == DomainType.CLOSED) {
				return CLOSED;
			}
			return option == DomainType.BARRIERLESS ? BARRIERLESS : DEFAULT;
		}
	}

	public enum ImbueMode {
		DISABLED(0),
		SURE_HIT(1),
		SURE_KILL(2);

		private final int id;

		ImbueMode(int id) {
			this.id = id;
		}

		public int id() {
			return this.id;
		}

		/**
		 * Unknown ids, e.g. 3 or -1, map to DISABLED.
		 */
		public static ImbueMode fromId(int id) {
			for (ImbueMode mode : values()) {
				if (mode.id == id) {
					return mode;
				}
			}
			return DISABLED;
		}
	}

	public record DomainEntry(String topologyKey, String assignmentKey, int curseTechniqueId, int selectTechniqueId,
			int skillId, String canonicalName, Component displayName, long rawCost, long displayCost,
			long activeCapacityCost, int configuredModeId, int activeModeId, int maxModeId) {
		/**
		 * Normalises values before the fields are set. topologyKey is reduced to one of the three
		 * known keys ("open" becomes "default"), null strings become empty, and a null displayName
		 * is replaced by a non-null component. Negative costs are clamped to zero, so a rawCost of
		 * -5 is stored as 0.
		 */
		public DomainEntry {
			topologyKey = Topology.fromKey(topologyKey).key();
			assignmentKey = assignmentKey == null ? "" : assignmentKey;
			canonicalName = canonicalName == null ? "" : canonicalName;
			displayName = displayName == null ? Component.m_237119_() : displayName;
			rawCost = Math.max(0L, rawCost);
			displayCost = Math.max(0L, displayCost);
			activeCapacityCost = Math.max(0L, activeCapacityCost);
		}

		/**
		 * Mode ids are stored raw, so the accessors below turn out-of-range ids into DISABLED.
		 */
		public ImbueMode configuredMode() {
			return ImbueMode.fromId(this.configuredModeId);
		}

		public ImbueMode activeMode() {
			return ImbueMode.fromId(this.activeModeId);
		}

		public ImbueMode maxMode() {
			return ImbueMode.fromId(this.maxModeId);
		}

		public Topology topology() {
			return Topology.fromKey(this.topologyKey);
		}
	}

	public record ManagementView(int baseAntiDomainOption, int branchAntiDomainOption, int baseDomainTypeOption,
			int branchDomainTypeOption, long domainCapacity, long domainUsed, int maximumImbueModeId,
			boolean domainImbueLocked, boolean domainImbueCostIgnored, List<DomainEntry> domainEntries) {
		public ManagementView {
			// Takes an unmodifiable copy, so later changes to the caller's list are not seen. A
			// null list or a null element throws NullPointerException.
			domainEntries = List.copyOf(domainEntries);
		}
	}
}
