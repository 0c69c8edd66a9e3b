/*
 * Runs the back-step procedure on behalf of a dodge. While it runs, the procedure sees the S key
 * as pressed, sees no cursed-technique effect, and has its movement suppressed. A per-thread stack
 * records the driven entity, and the resolve helpers change results only for the entity on top,
 * passing the original through for all others.
 */
package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.feature.player.mobility.fly.FlySpaceControlService;

import java.util.ArrayDeque;
import java.util.Deque;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.procedures.WhenBackStepProcedure;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.Vec3;

public final class WhenBackStepProcedureHook {

    /**
     * Used as a stack so that a nested run for another entity keeps the outer one underneath. The
     * thread-local is removed once the stack empties.
     */
    private static final ThreadLocal<Deque<Entity>> MIGUEL_DODGE_BACKSTEP_CONTEXT = ThreadLocal
            .withInitial(ArrayDeque::new);

    private WhenBackStepProcedureHook() {
    }

    public static void runMiguelDodgeBackstep(LevelAccessor world, Entity entity) {
        Deque<Entity> context = MIGUEL_DODGE_BACKSTEP_CONTEXT.get();
        context.push(entity);
        try {
            WhenBackStepProcedure.execute(world, entity);
        } finally {
            // Popping in finally keeps the stack balanced even when the procedure throws.
            context.pop();
            if (context.isEmpty()) {
                MIGUEL_DODGE_BACKSTEP_CONTEXT.remove();
            }
        }
    }

    public static boolean resolveBackstepPressed(Entity entity, String key, boolean original) {
        return isMiguelDodgeBackstepActive(entity) && "PRESS_S".equals(key) ? true : original;
    }

    public static boolean resolveCursedTechniqueCheck(LivingEntity entity, MobEffect effect, boolean original) {
        return isMiguelDodgeBackstepActive(entity)
                && effect == JujutsucraftModMobEffects.CURSED_TECHNIQUE.get() ? false : original;
    }

    public static boolean shouldSuppressMovement(Entity entity) {
        return isMiguelDodgeBackstepActive(entity);
    }

    public static Vec3 removeJumpBoostFromBackstep(Entity entity, Vec3 velocity) {
        // Only players have the jump boost removed; other entities keep their velocity.
        return entity instanceof Player player ? FlySpaceControlService.removeJumpBoostFromBackstep(player, velocity)
                : velocity;
    }

    private static boolean isMiguelDodgeBackstepActive(Entity entity) {
        Deque<Entity> context = MIGUEL_DODGE_BACKSTEP_CONTEXT.get();
        return entity != null && !context.isEmpty() && context.peek() == entity;
    }
}
