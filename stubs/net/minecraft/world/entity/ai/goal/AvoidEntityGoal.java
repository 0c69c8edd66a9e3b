// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.AvoidEntityGoal: only the members this mod calls.
package net.minecraft.world.entity.ai.goal;

import java.util.function.Predicate;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;

public class AvoidEntityGoal<T extends LivingEntity> extends Goal {
    protected final PathfinderMob f_25015_;
    protected final Class<T> f_25018_;
    protected final float f_25017_;

    public AvoidEntityGoal(PathfinderMob mob, Class<T> avoidClass, Predicate<LivingEntity> avoidPredicate, float maxDistance,
            double walkSpeedModifier, double sprintSpeedModifier, Predicate<LivingEntity> predicateOnAvoidEntity) {
        this.f_25015_ = mob;
        this.f_25018_ = avoidClass;
        this.f_25017_ = maxDistance;
    }

    /**
     * Always false, so it never runs; the game searches for nearby entities to flee.
     */
    @Override
    public boolean m_8036_() {
        return false;
    }
}
