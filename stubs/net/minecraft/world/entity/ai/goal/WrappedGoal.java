// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.WrappedGoal: only the members this mod calls.
package net.minecraft.world.entity.ai.goal;

public class WrappedGoal {
    private final int priority;
    private final Goal goal;

    public WrappedGoal(int priority, Goal goal) {
        this.priority = priority;
        this.goal = goal;
    }

    public int m_26012_() {
        return this.priority;
    }

    public Goal m_26015_() {
        return this.goal;
    }
}
