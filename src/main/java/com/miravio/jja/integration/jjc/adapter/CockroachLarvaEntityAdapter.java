/*
 * Gives a mob a flee goal, passed to f_21345_ with first argument 0, against any other
 * LivingEntity for which m_6084_() holds. The AvoidEntityGoal uses distance 8, walk speed 1.4 and
 * sprint speed 2.0, and a null mob is ignored.
 */
package com.miravio.jja.integration.jjc.adapter;

import java.util.function.Predicate;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;

public final class CockroachLarvaEntityAdapter {
    private CockroachLarvaEntityAdapter() {
    }

    public static void addFleeLivingEntityGoal(PathfinderMob mob) {
        if (mob == null) {
            return;
        }

        Predicate<LivingEntity> valid = candidate -> candidate != mob && candidate.m_6084_();
        mob.f_21345_.m_25352_(
                0,
                new AvoidEntityGoal<LivingEntity>(
                        mob,
                        LivingEntity.class,
                        valid,
                        8.0F,
                        1.4,
                        2.0,
                        valid));
    }
}
