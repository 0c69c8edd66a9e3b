/*
 * Hooks for the start of JJC domain barrier creation. They choose whether the closed-barrier
 * crouch check applies, latch the imbue session, record the initial radius, notify double-jump
 * progression, and supply the reserved barrierless-domain random roll.
 */
package com.miravio.jja.integration.jjc.adapter;

import com.miravio.jja.jujutsu.barrier.de.BarrierlessDomainMasteryReservationService;
import com.miravio.jja.jujutsu.barrier.de.DomainImbueService;
import com.miravio.jja.jujutsu.barrier.de.DomainImbueSessionRegistry;
import com.miravio.jja.jujutsu.barrier.de.DomainRadius;
import com.miravio.jja.jujutsu.barrier.management.BarrierTechniquePreferenceService;
import com.miravio.jja.jujutsu.progression.mobility.DoubleJumpProgression;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

final class JjcDomainBarrierCreationAdapterSupport {
    private JjcDomainBarrierCreationAdapterSupport() {
    }

    static boolean shouldUseClosedBarrierCrouchCheck(Entity entity, boolean originalForNonPlayers) {
        // For players, the crouch check applies only when their preference is not barrierless
        // domain. Non-players keep JJC's original value.
        return (entity instanceof Player)
                ? !BarrierTechniquePreferenceService.shouldUseBarrierlessDomain(entity)
                : originalForNonPlayers;
    }

    static void latchImbueSession(Entity entity) {
        // The initial imbue assignment is ensured first, so the session latched at barrier start
        // has an assignment to capture.
        DomainImbueService.ensureInitialAssignment(entity);
        DomainImbueSessionRegistry.latchAtBarrierStart(entity);
    }

    static void barrierCreateStart(Entity entity, double radius) {
        // The starting radius is recorded before the barrier-start progression notice.
        DomainRadius.initial(entity, radius);
        DoubleJumpProgression.observeProdigyBarrierStart(entity);
    }

    static double reservedBarrierlessDomainRoll(double originalRoll, Entity source) {
        // The reservation service can replace JJC's random roll for this source.
        return BarrierlessDomainMasteryReservationService.resolveReservedRandomRoll(originalRoll, source);
    }
}
