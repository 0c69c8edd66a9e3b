/*
 * Pairs the marker entities of one scaled domain session, one in the domain dimension and one in
 * the session's exterior dimension. attach tags each marker with the session's owner id, sequence
 * and collapse radius, and owns checks those tags, so later steps skip markers of other sessions.
 * While both are active, maintain refreshes an effect on the marker across from the owner;
 * beginRelease copies a BREAK flag from one side to the other, then hasFinishedRelease and discard
 * close the pair.
 */
package com.miravio.jja.jujutsu.barrier.de;

import com.miravio.jja.jujutsu.barrier.persistence.DomainEntityData;
import com.miravio.jja.world.jjc.content.JjcEffect;
import com.miravio.jja.world.jjc.content.JjcEffects;
import com.miravio.jja.world.persistence.EntityPersistentData;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

final class NativeBarrierMarkerPair {
    /**
     * Persistent-data flag: isActive treats a marker carrying it as inactive, isBreaking requires
     * it, and signalBreak sets it.
     */
    private static final String BREAK = "Break";
    /**
     * Duration of each effect maintain applies, so maintain has to run again within this many
     * ticks to keep the effect on.
     */
    private static final int KEEP_ALIVE_TICKS = 20;

    @Nullable private Entity exterior;
    @Nullable private Entity interior;
    /**
     * Latched after a successful beginRelease, so later calls return true without flagging again.
     */
    private boolean releaseSignalled;

    void attach(ServerLevel level, ScaledDomainSession session, Entity marker, double collapseRadius) {
        // A marker in any other dimension is neither tagged nor kept; a second marker in the same
        // dimension replaces the earlier reference.
        boolean interiorMarker = level.m_46472_() == ScaledDomainContext.DOMAIN_DIMENSION;
        boolean exteriorMarker = level.m_46472_() == session.exteriorDimension;
        if (!interiorMarker && !exteriorMarker) {
            return;
        }
        EntityPersistentData.set(marker, DomainEntityData.DE_COLLAPSE_RADIUS, collapseRadius);
        EntityPersistentData.set(marker, DomainEntityData.DE_SESSION_OWNER_UUID, session.ownerId.toString());
        EntityPersistentData.set(marker, DomainEntityData.DE_SESSION_SEQUENCE, session.sequenceId);
        if (interiorMarker) {
            interior = marker;
        } else {
            exterior = marker;
        }
    }

    boolean maintain(ServerLevel exteriorLevel, ServerLevel domainLevel, ResourceKey<Level> ownerDimension, ScaledDomainSession session) {
        // A missing marker, one in the wrong level, one owned by another session, or one carrying
        // BREAK stops maintenance with false.
        if (!isActive(exterior, exteriorLevel, session) || !isActive(interior, domainLevel, session)) {
            return false;
        }

        Entity counterpart;
        // The effect goes to the side opposite the owner: an owner inside the domain refreshes the
        // exterior marker, an owner in the exterior dimension the interior one.
        if (ownerDimension == ScaledDomainContext.DOMAIN_DIMENSION) {
            counterpart = exterior;
        } else if (ownerDimension == session.exteriorDimension) {
            counterpart = interior;
        } else {
            return false;
        }
        if (!(counterpart instanceof LivingEntity living)) {
            return false;
        }
        living.m_7292_(new MobEffectInstance(JjcEffects.get(JjcEffect.NEUTRALIZATION), KEEP_ALIVE_TICKS, 0, false, false));
        return true;
    }

    boolean beginRelease(ResourceKey<Level> nativeReleaseDimension, ScaledDomainSession session) {
        if (releaseSignalled) {
            return true;
        }

        Entity nativeMarker;
        Entity counterpart;
        if (nativeReleaseDimension == ScaledDomainContext.DOMAIN_DIMENSION) {
            nativeMarker = interior;
            counterpart = exterior;
        } else if (nativeReleaseDimension == session.exteriorDimension) {
            nativeMarker = exterior;
            counterpart = interior;
        } else {
            return false;
        }

        // Release starts only once the marker in nativeReleaseDimension already carries BREAK; the
        // flag is then set on the other marker, and on false nothing is latched so a later call
        // can retry.
        if (!isBreaking(nativeMarker, session) || !signalBreak(counterpart, session)) {
            return false;
        }
        releaseSignalled = true;
        return true;
    }

    boolean hasFinishedRelease() {
        return exterior != null && interior != null && exterior.m_213877_() && interior.m_213877_();
    }

    boolean isComplete(ScaledDomainSession session) {
        return exterior != null && interior != null && owns(exterior, session) && owns(interior, session);
    }

    boolean updateExteriorCollapseRadius(ScaledDomainSession session, double radius) {
        // Zero, negative, NaN and infinite radii are rejected, as is an exterior marker that is
        // missing, reports m_213877_, or belongs to another session.
        if (radius <= 0.0D || !Double.isFinite(radius) || exterior == null || exterior.m_213877_() || !owns(exterior, session)) {
            return false;
        }
        EntityPersistentData.set(exterior, DomainEntityData.DE_COLLAPSE_RADIUS, radius);
        return true;
    }

    void discard(ScaledDomainSession session) {
        discard(exterior, session);
        discard(interior, session);
    }

    private static boolean isActive(@Nullable Entity marker, ServerLevel expectedLevel, ScaledDomainSession session) {
        return marker != null && !marker.m_213877_() && marker.m_9236_() == expectedLevel
                && owns(marker, session) && !marker.getPersistentData().m_128471_(BREAK);
    }

    private static boolean isBreaking(@Nullable Entity marker, ScaledDomainSession session) {
        return marker != null && !marker.m_213877_() && owns(marker, session) && marker.getPersistentData().m_128471_(BREAK);
    }

    private static boolean signalBreak(@Nullable Entity marker, ScaledDomainSession session) {
        if (marker == null || marker.m_213877_() || !owns(marker, session)) {
            return false;
        }
        marker.getPersistentData().m_128379_(BREAK, true);
        return true;
    }

    private static void discard(@Nullable Entity marker, ScaledDomainSession session) {
        // Only markers still tagged for this session are discarded.
        if (marker != null && !marker.m_213877_() && owns(marker, session)) {
            marker.m_146870_();
        }
    }

    private static boolean owns(Entity marker, ScaledDomainSession session) {
        // Both the owner UUID string and the sequence must match, so a leftover marker from an
        // earlier session of the same owner fails on sequence.
        return session.ownerId.toString().equals(EntityPersistentData.get(marker, DomainEntityData.DE_SESSION_OWNER_UUID))
                && session.sequenceId == EntityPersistentData.get(marker, DomainEntityData.DE_SESSION_SEQUENCE);
    }
}
