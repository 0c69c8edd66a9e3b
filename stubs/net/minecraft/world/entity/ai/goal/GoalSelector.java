// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.GoalSelector: only the members this mod calls.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.List;

public class GoalSelector {
    private final List<Entry> goals = new ArrayList<>();

    public void m_25352_(int priority, Goal goal) {
        this.goals.add(new Entry(priority, goal));
    }

    private record Entry(int priority, Goal goal) {
    }
}
