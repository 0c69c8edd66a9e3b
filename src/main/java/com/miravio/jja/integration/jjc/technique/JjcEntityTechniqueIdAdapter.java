/*
 * Implements the entity technique-id port by handing each entity to the resolver and returning the
 * numeric id it produces.
 */
package com.miravio.jja.integration.jjc.technique;

import com.miravio.jja.world.jjc.entity.JjcEntityTechniqueIds;

import net.minecraft.world.entity.Entity;

public final class JjcEntityTechniqueIdAdapter implements JjcEntityTechniqueIds.Port {
    @Override
    public int resolve(Entity entity) {
        return JjcEntityTechniqueResolver.resolveCurseTechniqueId(entity);
    }
}
