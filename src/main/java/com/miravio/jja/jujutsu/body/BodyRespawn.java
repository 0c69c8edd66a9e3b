/*
 * Runs JjcBodyRuntime.respawn for the entity as a callback inside
 * BodyHealthMutationService.preserveDamageModel.
 */
package com.miravio.jja.jujutsu.body;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public final class BodyRespawn {

    private BodyRespawn() {
    }

    public static void preservingDamageModel(LevelAccessor world, double x, double y, double z, Entity entity) {
        BodyHealthMutationService.preserveDamageModel(entity,
                () -> JjcBodyRuntime.respawn(world, x, y, z, entity));
    }
}
