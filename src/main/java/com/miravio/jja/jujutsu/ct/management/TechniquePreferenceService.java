/*
 * Static facade over BarrierPreferencePort for preference initialization, availability masks and
 * the anti-domain and domain-type option ids, turning a TechniqueBranchSlot into its numeric id
 * before each port call.
 */
package com.miravio.jja.jujutsu.ct.management;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public final class TechniquePreferenceService {
    private TechniquePreferenceService() {
    }

    /**
     * Both overloads make the same port call; Java picks the ServerPlayer one at compile time for
     * a ServerPlayer argument.
     */
    public static boolean ensureInitialized(Player player) {
        return BarrierPreferencePort.ensureInitialized(player);
    }

    public static boolean ensureInitialized(ServerPlayer player) {
        return BarrierPreferencePort.ensureInitialized(player);
    }

    /**
     * Copies the port's three masks into the management package's own availability record.
     */
    public static TechniqueManagementAvailability resolveAvailability(ServerPlayer player) {
        BarrierPreferencePort.Availability availability = BarrierPreferencePort.availability(player);
        return new TechniqueManagementAvailability(
                availability.visibleCategoriesMask(),
                availability.antiDomainAvailableMask(),
                availability.domainTypeAvailableMask()
        );
    }

    /**
     * slot.id() is evaluated before the port call, so a null slot throws NullPointerException here
     * and in the three setters and getters below.
     */
    static int getAntiDomainOptionId(Entity entity, TechniqueBranchSlot slot) {
        return BarrierPreferencePort.antiDomainOptionId(entity, slot.id());
    }

    static boolean setAntiDomainOptionId(Entity entity, TechniqueBranchSlot slot, int optionId) {
        return BarrierPreferencePort.setAntiDomainOptionId(entity, slot.id(), optionId);
    }

    static int getDomainTypeId(Entity entity, TechniqueBranchSlot slot) {
        return BarrierPreferencePort.domainTypeId(entity, slot.id());
    }

    static boolean setDomainTypeId(Entity entity, TechniqueBranchSlot slot, int optionId) {
        return BarrierPreferencePort.setDomainTypeId(entity, slot.id(), optionId);
    }
}
