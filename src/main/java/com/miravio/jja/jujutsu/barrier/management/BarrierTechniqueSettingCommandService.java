/*
 * Cycles a slot's anti-domain technique or domain type to the next option, in enum order, that the
 * player's availability mask allows, and writes it through BarrierTechniquePreferenceService;
 * domain imbue cycling is handed straight to DomainImbueService. indexOf gives the current
 * option's position, and nextAvailable walks forward from there with wraparound.
 */
package com.miravio.jja.jujutsu.barrier.management;

import com.miravio.jja.jujutsu.barrier.antidomain.AntiDomainTechniqueOption;
import com.miravio.jja.jujutsu.barrier.de.DomainImbueService;
import com.miravio.jja.jujutsu.barrier.de.DomainTypeOption;
import com.miravio.jja.jujutsu.ct.management.TechniqueBranchSlot;
import com.miravio.jja.jujutsu.ct.management.TechniqueSettingCategory;

import net.minecraft.server.level.ServerPlayer;

/**
 * Steps a slot's barrier setting to the next available option, wrapping around.
 */
final class BarrierTechniqueSettingCommandService {
    private BarrierTechniqueSettingCommandService() {
    }

    /**
     * Returns whether the stored option changed.
     */
    static boolean cycle(ServerPlayer player, TechniqueSettingCategory category, TechniqueBranchSlot slot) {
        if (player == null || category == null || slot == null) {
            return false;
        }
        if (category == TechniqueSettingCategory.ANTI_DOMAIN) {
            // Initializing first means an unset slot starts its walk from the simple domain.
            BarrierTechniquePreferenceService.ensureInitialized(player);
            int mask = BarrierTechniquePreferenceService.antiDomainAvailableMask(player);
            AntiDomainTechniqueOption[] options = AntiDomainTechniqueOption.values();
            int current = BarrierTechniquePreferenceService.getAntiDomainOptionId(player, slot);
            int next = nextAvailable(options.length, indexOf(options, AntiDomainTechniqueOption.fromId(current)),
                    index -> (mask & options[index].mask()) != 0);
            // When the only available option is the current one, the walk comes back to it and
            // nothing is written.
            return next >= 0 && options[next].id() != current
                    && BarrierTechniquePreferenceService.setAntiDomainOptionId(player, slot, options[next].id());
        }
        // Every category other than ANTI_DOMAIN is handled as domain type.
        int mask = BarrierTechniquePreferenceService.domainTypeAvailableMask(player);
        DomainTypeOption[] options = DomainTypeOption.values();
        int current = BarrierTechniquePreferenceService.getDomainTypeId(player, slot);
        // NONE (the native choice) is always one of the steps.
        int next = nextAvailable(options.length, indexOf(options, DomainTypeOption.fromId(current)),
                index -> options[index] == DomainTypeOption.NONE || (mask & options[index].mask()) != 0);
        // With enum order NONE, CLOSED, BARRIERLESS and no award, NONE steps to CLOSED and CLOSED
        // skips barrierless back to NONE; after the award the cycle is NONE, CLOSED, BARRIERLESS.
        return next >= 0 && options[next].id() != current
                && BarrierTechniquePreferenceService.setDomainTypeId(player, slot, options[next].id());
    }

    static boolean cycleDomainImbue(ServerPlayer player, String topologyKey, String assignmentKey, boolean reverse) {
        return DomainImbueService.cycle(player, topologyKey, assignmentKey, reverse);
    }

    private static <T> int indexOf(T[] values, T value) {
        for (int i = 0; i < values.length; i++) {
            if (values[i] == value) {
                return i;
            }
        }
        // A value not found in the array starts the walk from index 0.
        return 0;
    }

    private static int nextAvailable(int size, int from, java.util.function.IntPredicate available) {
        // Step runs up to size, so the start index is tested last and a lone available option is
        // found again; a size of 0 gives -1.
        for (int step = 1; step <= size; step++) {
            int index = (from + step) % size;
            if (available.test(index)) {
                return index;
            }
        }
        return -1;
    }
}
