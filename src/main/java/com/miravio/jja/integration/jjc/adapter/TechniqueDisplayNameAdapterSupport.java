/*
 * Package-private bridge that passes an entity, technique id, selected id and key straight to
 * JjaTechniqueDisplayNameResolver and returns its display name.
 */
package com.miravio.jja.integration.jjc.adapter;

import com.miravio.jja.jujutsu.ct.display.JjaTechniqueDisplayNameResolver;

import net.minecraft.world.entity.Entity;

final class TechniqueDisplayNameAdapterSupport {
    private TechniqueDisplayNameAdapterSupport() {
    }

    static String resolve(Entity entity, int techniqueId, int selectId, String key) {
        return JjaTechniqueDisplayNameResolver.resolveDisplayName(entity, techniqueId, selectId, key);
    }
}
