/*
 * Screens a Kugisaki custom-skill activation before the caller runs it. A nail-refill action is
 * tried first. If the refill service did not take the call, the skill is blocked when the entity
 * lacks a usable right or left arm.
 */
package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.compat.jujutsucraft.JjaJujutsucraftRuntimeApi;
import com.miravio.jja.feature.jja.technique.family.kugisaki.KugisakiNailRefillService;
import com.miravio.jja.feature.player.health.body.BodyPart;
import com.miravio.jja.feature.player.health.body.JjaBodyHealthApi;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;

public final class CursedTechniqueKugisakiProcedureHook {
    private CursedTechniqueKugisakiProcedureHook() {
    }

    /**
     * Returning true means this hook took over and the skill should not continue. Returning false
     * only happens when the refill was not handled and both arms are usable.
     */
    public static boolean handleCustomSkill(LevelAccessor world, double x, double y, double z, Entity entity) {
        if (KugisakiNailRefillService.tryHandle(world, x, y, z, entity)) {
            return true;
        }
        if (!hasBothStandardArms(entity)) {
            if (entity != null) {
                // Zeroing the current skill value drops the pending technique. A null entity has
                // nothing to reset but is still reported as handled.
                JjaJujutsucraftRuntimeApi.setCurrentSkillValue(entity, 0.0);
            }
            return true;
        }
        return false;
    }

    private static boolean hasBothStandardArms(Entity entity) {
        // Non-living entities reach the body-health checks as null, so their outcome depends on
        // how isPartUsable treats a null entity.
        LivingEntity livingEntity = entity instanceof LivingEntity resolved ? resolved : null;
        return JjaBodyHealthApi.isPartUsable(livingEntity, BodyPart.RIGHT_ARM)
                && JjaBodyHealthApi.isPartUsable(livingEntity, BodyPart.LEFT_ARM);
    }
}
