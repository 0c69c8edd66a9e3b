/*
 * Static entry points that forward a server player's setting cycles and domain imbue cycles to
 * BarrierPreferencePort, passing category and slot as their ids and returning the port's boolean
 * result.
 */
package com.miravio.jja.jujutsu.ct.management;

import net.minecraft.server.level.ServerPlayer;

final class TechniqueSettingCommandService {
    private TechniqueSettingCommandService() {
    }

    static boolean cycle(ServerPlayer player, TechniqueSettingCategory category, TechniqueBranchSlot slot) {
        return BarrierPreferencePort.cycleSetting(player, category.id(), slot.id());
    }

    /**
     * The shorter overloads pass an empty topology key, and this one also cycles forward (reverse
     * false).
     */
    static boolean cycleDomainImbue(ServerPlayer player, String assignmentKey) {
        return cycleDomainImbue(player, "", assignmentKey, false);
    }

    static boolean cycleDomainImbue(ServerPlayer player, String assignmentKey, boolean reverse) {
        return cycleDomainImbue(player, "", assignmentKey, reverse);
    }

    static boolean cycleDomainImbue(ServerPlayer player, String topologyKey, String assignmentKey, boolean reverse) {
        return BarrierPreferencePort.cycleDomainImbue(player, topologyKey, assignmentKey, reverse);
    }
}
