/*
 * Runs WhenBackStepProcedure for an entity while marking that entity on a per-thread stack. Hook
 * methods called during that run check the mark and then force the PRESS_S key, mask the
 * CURSED_TECHNIQUE check and suppress movement. Outside a run, each hook returns the caller's
 * value or false.
 */
package com.miravio.jja.integration.jjc.adapter;

import java.util.ArrayDeque;
import java.util.Deque;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.procedures.WhenBackStepProcedure;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.Vec3;

public final class WhenBackStepProcedureAdapter {
    /**
     * Stack rather than single slot, so nested runs on one thread each see their own entity on
     * top.
     */
    private static final ThreadLocal<Deque<Entity>> MIGUEL_DODGE_BACKSTEP_CONTEXT = ThreadLocal.withInitial(ArrayDeque::new);

    private WhenBackStepProcedureAdapter() {
    }

    public static void runMiguelDodgeBackstep(LevelAccessor world, Entity entity) {
        Deque<Entity> backstepContext = MIGUEL_DODGE_BACKSTEP_CONTEXT.get();
        backstepContext.push(entity);
        try {
            WhenBackStepProcedure.execute(world, entity);
        } finally {
            backstepContext.pop();
            if (backstepContext.isEmpty()) {
                MIGUEL_DODGE_BACKSTEP_CONTEXT.remove();
            }
        }
    }

    public static boolean resolveBackstepPressed(Entity entity, String operatedKey, boolean original) {
        // && binds before ||. The result is true when original is true, or when this entity's run
        // is active and the key is PRESS_S.
        return isMiguelDodgeBackstepActive(entity) && "PRESS_S".equals(operatedKey) || original;
    }

    public static boolean resolveCursedTechniqueCheck(LivingEntity entity, MobEffect effect, boolean original) {
        // During an active run, a check for CURSED_TECHNIQUE gives false whatever original was.
        // Any other effect or entity gives original.
        return !(isMiguelDodgeBackstepActive(entity) && effect == JujutsucraftModMobEffects.CURSED_TECHNIQUE.get()) && original;
    }

    public static boolean shouldSuppressMovement(Entity entity) {
        return isMiguelDodgeBackstepActive(entity);
    }

    public static Vec3 removeJumpBoostFromBackstep(Entity entity, Vec3 original) {
        return JjcBackstepAdapterSupport.removeJumpBoost(entity, original);
    }

    private static boolean isMiguelDodgeBackstepActive(Entity entity) {
        Deque<Entity> backstepContext = MIGUEL_DODGE_BACKSTEP_CONTEXT.get();
        // Identity test against the top only, so an entity lower in the stack, or an equal but
        // different object, counts as inactive.
        return entity != null && !backstepContext.isEmpty() && backstepContext.peek() == entity;
    }
}
