// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal: only the members this mod calls.
package net.minecraft.world.entity.ai.goal.target;

import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;

public class HurtByTargetGoal extends Goal {
    private final PathfinderMob mob;

    /**
     * The class list is ignored; the game skips attackers of those classes.
     */
    public HurtByTargetGoal(PathfinderMob mob, Class<?>... toIgnoreDamage) {
        this.mob = mob;
    }

    @Override
    public boolean m_8036_() {
        return this.mob.m_21188_() != null;
    }

    @Override
    public void m_8056_() {
        this.mob.m_6710_(this.mob.m_21188_());
    }
}
