/*
 * Keeps a list of beam bursts inside the cast data and fires them over successive calls. latchAim
 * stores the entity's current yaw and pitch, start turns those angles into a direction and appends
 * a burst lasting 15 × chargeScale calls, and tick spawns one projectile per live burst and drops
 * the expired ones. Because start reads the stored yaw and pitch, they must be written first, by
 * latchAim or by the caller. isActive reports whether any burst is still pending.
 */
package com.miravio.jja.jujutsu.ct.character.ishigori;

import com.miravio.jja.world.persistence.EntityPersistentData;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

final class IshigoriGraniteBeamBurstRuntime {
    /**
     * At charge scale 1 a burst fires on 15 calls (remaining 15 down to 1); at scale 1.5 it starts
     * at 22.5 and fires 23 times (22.5 down to 0.5).
     */
    private static final double BASE_DURATION_TICKS = 15.0;

    private IshigoriGraniteBeamBurstRuntime() {}

    static void latchAim(Entity entity, CompoundTag castData) {
        castData.m_128347_("yaw", (double) entity.m_146908_());
        castData.m_128347_("pitch", (double) entity.m_146909_());
    }

    static void start(CompoundTag castData, double chargeScale) {
        // Missing yaw and pitch read as 0, which gives the direction (0, 0, 1).
        Vec3 direction = resolveDirection(castData.m_128459_("yaw"), castData.m_128459_("pitch"));
        CompoundTag burst = new CompoundTag();
        burst.m_128347_("direction_x", direction.f_82479_);
        burst.m_128347_("direction_y", direction.f_82480_);
        burst.m_128347_("direction_z", direction.f_82481_);
        burst.m_128347_("remaining_ticks", BASE_DURATION_TICKS * chargeScale);
        // Reads the current list, appends the new burst and writes the list back, so several
        // bursts can run side by side.
        ListTag bursts = EntityPersistentData.get(castData, IshigoriEntityData.GRANITE_BLAST_3_ACTIVE_BEAM_BURSTS);
        bursts.add(burst);
        EntityPersistentData.set(castData, IshigoriEntityData.GRANITE_BLAST_3_ACTIVE_BEAM_BURSTS, bursts);
    }

    static void tick(Entity entity, CompoundTag castData) {
        ListTag bursts = EntityPersistentData.get(castData, IshigoriEntityData.GRANITE_BLAST_3_ACTIVE_BEAM_BURSTS);
        if (bursts.isEmpty()) {
            return;
        }

        // A fresh list is built instead of removing entries in place, so the indices stay valid
        // while iterating.
        ListTag remainingBursts = new ListTag();
        for (int index = 0; index < bursts.size(); index++) {
            CompoundTag burst = bursts.m_128728_(index);
            double remainingTicks = burst.m_128459_("remaining_ticks");
            if (remainingTicks > 0.0) {
                IshigoriGraniteProjectilePayload.spawn(entity, resolveBeamDirection(burst));
                burst.m_128347_("remaining_ticks", remainingTicks - 1.0);
            }
            // Checked after the decrement, so a burst that reaches 0 or less this call has still
            // fired once and is then dropped.
            if (burst.m_128459_("remaining_ticks") > 0.0) {
                remainingBursts.add(burst);
            }
        }
        if (remainingBursts.isEmpty()) {
            // The key is cleared rather than stored empty, so isActive returns false and the cast
            // can finish.
            EntityPersistentData.clear(castData, IshigoriEntityData.GRANITE_BLAST_3_ACTIVE_BEAM_BURSTS);
        } else {
            EntityPersistentData.set(castData, IshigoriEntityData.GRANITE_BLAST_3_ACTIVE_BEAM_BURSTS, remainingBursts);
        }
    }

    static boolean isActive(CompoundTag castData) {
        return !EntityPersistentData.get(castData, IshigoriEntityData.GRANITE_BLAST_3_ACTIVE_BEAM_BURSTS).isEmpty();
    }

    private static Vec3 resolveBeamDirection(CompoundTag burst) {
        return new Vec3(
            burst.m_128459_("direction_x"),
            burst.m_128459_("direction_y"),
            burst.m_128459_("direction_z")
        );
    }

    /**
     * Yaw is negated to follow the game's facing convention. Yaw 90 gives (-1, 0, 0), and pitch 90
     * (looking down) gives horizontal 0 and y = -1.
     */
    private static Vec3 resolveDirection(double yawDegrees, double pitchDegrees) {
        double yaw = Math.toRadians(-yawDegrees);
        double pitch = Math.toRadians(pitchDegrees);
        double horizontal = Math.cos(pitch);
        return new Vec3(Math.sin(yaw) * horizontal, -Math.sin(pitch), Math.cos(yaw) * horizontal);
    }
}
