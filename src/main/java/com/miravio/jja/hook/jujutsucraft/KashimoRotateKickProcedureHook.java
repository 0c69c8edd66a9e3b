/*
 * Hands an attack visual entity and its owner to AttackVisualParticleService, which decides on a
 * particle replacement.
 */
package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.feature.jja.technique.shared.visual.AttackVisualParticleService;

import net.minecraft.world.entity.Entity;

public final class KashimoRotateKickProcedureHook {
    private KashimoRotateKickProcedureHook() {}

    public static boolean replaceAttackVisualEntityWithParticle(Entity owner, Entity visualEntity) {
        return AttackVisualParticleService.replaceEntityWithParticle(owner, visualEntity);
    }
}
