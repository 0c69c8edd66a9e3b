/*
 * Chooses the secondary particle name for granite bullet and energy-ball projectiles. Every entry
 * point resolves the owning source, asks the output runtime whether the projectile is an RCT
 * granite shot and hands the decision to resolve. resolve changes only the particle_id2 key: RCT
 * shots get a fixed white curse-power particle, other shots get the owner's current CE particle
 * name, and the incoming value is kept when no usable name exists.
 */
package com.miravio.jja.jujutsu.ct.character.ishigori;

import com.miravio.jja.jujutsu.ce.CEColorService;
import com.miravio.jja.world.jjc.entity.JjcEntityRelations;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;

public final class IshigoriGraniteRCTParticles {
    private IshigoriGraniteRCTParticles() {
    }

    public static String resolveBullet(
        Entity source,
        Entity projectile,
        String key,
        String original
    ) {
        boolean rctProjectile = IshigoriGraniteRCTOutputRuntime.isRctGraniteProjectile(projectile);
        return resolve(key, original, rctProjectile, CEColorService.resolveCurrentCEParticleName(source));
    }

    /**
     * This overload derives the source from the projectile's owner chain instead of taking it from
     * the caller.
     */
    public static String resolveBullet(Entity projectile, String key, String original) {
        return resolveBullet(resolveOwner(projectile), projectile, key, original);
    }

    public static String resolveEnergyBall(
        Entity projectile,
        String key,
        String original
    ) {
        Entity source = resolveOwner(projectile);
        boolean rctProjectile = IshigoriGraniteRCTOutputRuntime.isRctGraniteProjectile(projectile);
        return resolve(key, original, rctProjectile, CEColorService.resolveCurrentCEParticleName(source));
    }

    static String resolve(
        String key,
        String original,
        boolean rctProjectile,
        @Nullable String playerParticle
    ) {
        if (!"particle_id2".equals(key)) {
            return original;
        } else if (rctProjectile) {
            return "jujutsucraft:particle_curse_power_white";
        } else {
            // A null or blank player particle keeps the incoming value rather than substituting an
            // empty id.
            return playerParticle == null || playerParticle.isBlank() ? original : playerParticle;
        }
    }

    @Nullable
    private static Entity resolveOwner(@Nullable Entity projectile) {
        if (projectile == null) {
            return null;
        } else {
            // The root living owner is looked up in the projectile's own level. A projectile that
            // resolves to itself is reported as having no owner, so it is never treated as its own
            // source.
            Entity owner = JjcEntityRelations.rootLivingOwner(projectile.m_9236_(), projectile);
            return owner == projectile ? null : owner;
        }
    }
}
