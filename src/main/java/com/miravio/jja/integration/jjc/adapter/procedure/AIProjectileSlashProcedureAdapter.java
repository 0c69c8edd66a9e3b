/*
 * Routes the AI projectile slash procedure through combat code. Persistent doubles it reads are
 * resolved by slash block damage, and a logical hit scope for the projectile is opened and closed
 * around its hits. Contact with a dismantle target is recorded together with the native hit
 * result. Enter and exit take the same projectile and must be paired.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.combat.blockdestruction.SlashBlockDamage;
import com.miravio.jja.combat.damage.LogicalHits;
import com.miravio.jja.jujutsu.ct.jjc.character.sukuna.SukunaEntityAiTechniquePolicy;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public final class AIProjectileSlashProcedureAdapter {
    private AIProjectileSlashProcedureAdapter() {}

    public static double resolvePersistentDouble(Entity entity, String key, double value) {
        return SlashBlockDamage.resolveProjectileSlashPersistentDouble(entity, key, value);
    }

    public static void enterProjectileSlashHitScope(Entity entity) {
        LogicalHits.enterProjectileSlash(entity);
    }

    public static void exitProjectileSlashHitScope(Entity entity) {
        LogicalHits.exitProjectileSlash(entity);
    }

    /**
     * vanillaResult is forwarded as the native outcome of the contact; this adapter does not alter
     * it and returns nothing.
     */
    public static void recordDismantleTargetContact(
            LevelAccessor world,
            Entity projectile,
            Entity target,
            boolean vanillaResult) {
        SukunaEntityAiTechniquePolicy.recordDismantleTargetContact(
                world,
                projectile,
                target,
                vanillaResult);
    }
}
