/*
 * Supplies body-health text and client sync for one target. Entities with per-part display state
 * get a compact list of parts; any other entity gets a single line built from m_21223_ and
 * m_21233_.
 */
package com.miravio.jja.jujutsu.body;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

final class BodyHealthDisplayService {
    private BodyHealthDisplayService() {
    }

    public static void syncTo(ServerPlayer viewer, LivingEntity target) {
        // Syncing is fully delegated, so this class adds no throttling or filtering of its own.
        BodyHealthSyncService.sendTrackingState(viewer, target);
    }

    public static String formatHealth(LivingEntity target) {
        PlayerBodyHealthState state = BodyHealthAccess.getDisplayState(target);
        if (state == null) {
            // Fallback used when BodyHealthAccess has no display state; both values are rounded,
            // so 19.6 and 20.0 print as "Health: 20/20".
            return "Health: " + Math.round(target.m_21223_()) + "/" + Math.round(target.m_21233_());
        }
        return formatParts(state);
    }

    private static String formatParts(PlayerBodyHealthState state) {
        // Parts are added in a fixed head-to-legs order, each as label, rounded health, slash and
        // rounded max, e.g. "H20/20 T38/40 RL15/20". If no part is active the result is an empty
        // string.
        StringBuilder builder = new StringBuilder();
        appendPart(builder, state, BodyPart.HEAD, "H");
        appendPart(builder, state, BodyPart.TORSO, "T");
        appendPart(builder, state, BodyPart.RIGHT_ARM, "RA");
        appendPart(builder, state, BodyPart.LEFT_ARM, "LA");
        appendPart(builder, state, BodyPart.RIGHT_EXTRA_ARM, "RXA");
        appendPart(builder, state, BodyPart.LEFT_EXTRA_ARM, "LXA");
        appendPart(builder, state, BodyPart.RIGHT_LEG, "RL");
        appendPart(builder, state, BodyPart.LEFT_LEG, "LL");
        return builder.toString();
    }

    private static void appendPart(StringBuilder builder, PlayerBodyHealthState state, BodyPart part, String label) {
        // Inactive parts are left out entirely, so entities without extra arms never show the RXA
        // or LXA entries.
        if (!state.isPartActive(part)) return;
        // A single space separates entries; nothing goes before the first entry or after a
        // trailing newline.
        if (!builder.isEmpty() && builder.charAt(builder.length() - 1) != '\n') builder.append(' ');
        builder.append(label).append(Math.round(state.getHealth(part))).append('/').append(Math.round(state.getMaxHealth(part)));
    }
}
