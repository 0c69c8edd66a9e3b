/*
 * Tags a spawned technique projectile for Twinned Body dragon-bone return and then for Ishigori
 * handling.
 */
package com.miravio.jja.integration.jjc.adapter;

import com.miravio.jja.jujutsu.ct.jjc.character.IshigoriJjcHooks;
import com.miravio.jja.jujutsu.trait.twinnedbody.TwinnedBodyDragonBone;

import net.minecraft.world.entity.Entity;

final class RangedAmmoTechniqueAdapterSupport {
    private RangedAmmoTechniqueAdapterSupport() {
    }

    /**
     * Both tags are applied, return tagging first, with nothing checked between them.
     */
    static void markTechniqueProjectile(Entity source, Entity projectile) {
        TwinnedBodyDragonBone.tagSpawnedProjectileForReturn(source, projectile);
        IshigoriJjcHooks.markProjectile(source, projectile);
    }
}
