/*
 * Writes debug log lines about domain imbue decisions, one per primitive execution or captured
 * snapshot. Both entry points go through one private formatter. It prints a fixed key=value layout
 * and appends the player's active session id from DomainImbueSessionRegistry. Nothing is logged
 * unless the barrier debug setting is on and a player is given.
 */
package com.miravio.jja.jujutsu.barrier.de;

import com.miravio.jja.jujutsu.barrier.BarrierSettings;
import com.mojang.logging.LogUtils;

import java.util.Locale;

import net.minecraft.server.level.ServerPlayer;

import org.slf4j.Logger;

final class DomainImbueDiagnostics {
	private static final Logger LOGGER = LogUtils.getLogger();

	private DomainImbueDiagnostics() {
	}

	/**
	 * A null candidate logs nothing. A null primitive is tagged primitive-unknown, and other
	 * primitive names are lowercased with the root locale so the tag stays the same whatever the
	 * server locale.
	 */
	static void logPrimitive(ServerPlayer player, DomainImbueCandidate candidate, DomainTechniqueExecutionPolicy.Primitive primitive, DomainImbueMode mode) {
		if (candidate == null) {
			return;
		}
		log("primitive-" + (primitive == null ? "unknown" : primitive.name().toLowerCase(Locale.ROOT)), player, candidate.skillId(), candidate.effect(), candidate.rawCost(), candidate.shikigamiName(), candidate.shikigamiHp(), mode);
	}

	/**
	 * Unlike logPrimitive, this expects a non-null candidate, and it always reports the mode as
	 * SURE_KILL.
	 */
	static void logSnapshot(String source, ServerPlayer player, DomainImbueCandidate candidate, double effect, double rawCost, String shikigamiName, double shikigamiHp) {
		log("snapshot-" + source, player, candidate.skillId(), effect, rawCost, shikigamiName, shikigamiHp, DomainImbueMode.SURE_KILL);
	}

	private static void log(String action, ServerPlayer player, int skillId, double effect, double rawCost, String shikigamiName, double shikigamiHp, DomainImbueMode mode) {
		if (!BarrierSettings.debugEnabled() || player == null || player.m_9236_().m_5776_()) {
			return;
		}
		// Null shikigami names and null modes print as empty strings, so every key still appears
		// in the line.
		LOGGER.info("[JJA][DomainImbue] action={} player={} skill={} effect={} cost={} shikigami={} hp={} mode={} session={}", action, player.m_20149_(), skillId, effect, rawCost, shikigamiName == null ? "" : shikigamiName, shikigamiHp, mode == null ? "" : mode.name(), DomainImbueSessionRegistry.activeId(player));
	}
}
