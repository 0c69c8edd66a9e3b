/*
 * Lets the Gojo runtime take over a red projectile after it starts, and tags the projectile's hits
 * with a persistent logical hit cue.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.combat.damage.DamageExecutionContext;
import com.miravio.jja.combat.damage.LogicalHits;
import com.miravio.jja.jujutsu.ct.character.gojo.GojoLimitlessProjectileRuntime;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public final class AIRedProcedureAdapter {
    private static final String RED_PROJECTILE_DAMAGE_CUE = "gojo_red_projectile_damage";

    private AIRedProcedureAdapter() {}

    public static boolean resolveNativeStartedProjectileBody(
            boolean original,
            LevelAccessor world,
            Entity entity) {
        // Because && short-circuits, the runtime is called only when original is true. If it
        // reports handling the projectile, the native body is skipped; for example, original true
        // and handled true yields false.
        return original && !GojoLimitlessProjectileRuntime.handleRedProjectileAfterStart(
                world,
                entity);
    }

    public static DamageExecutionContext.Scope enterRedProjectileLogicalHitCue(Entity entity) {
        return LogicalHits.enterPersistentEntityCue(entity, RED_PROJECTILE_DAMAGE_CUE);
    }
}
