/*
 * Forwards current-target checks to AttackTargetSelectionRestrictionService: one decides from the
 * original answer whether an entity keeps its current target, the other returns a target, possibly
 * null, for a mob's validation.
 */
package com.miravio.jja.combat.targeting;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.LevelAccessor;

public final class CurrentCombatTargetPolicy {
    private CurrentCombatTargetPolicy() {
    }

    public static boolean allowCurrentTarget(LevelAccessor world, Entity entity, boolean original) {
        return AttackTargetSelectionRestrictionService.allowCurrentTarget(world, entity, original);
    }

    @Nullable
    public static LivingEntity resolveForValidation(LevelAccessor world, Mob mob, LivingEntity target) {
        return AttackTargetSelectionRestrictionService.resolveCurrentTargetForValidation(world, mob, target);
    }
}
