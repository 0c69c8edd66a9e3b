// Stand-in for Minecraft's net.minecraft.advancements.AdvancementProgress: only the members this mod calls.
package net.minecraft.advancements;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class AdvancementProgress {
    private final Set<String> criteria;
    private final Set<String> completed = new LinkedHashSet<>();

    public AdvancementProgress(Set<String> criteria) {
        this.criteria = criteria;
    }

    /**
     * Every criterion must be completed here, while Minecraft checks requirement groups, where one
     * completed criterion per group is enough.
     */
    public boolean m_8193_() {
        return !criteria.isEmpty() && completed.containsAll(criteria);
    }

    public Iterable<String> m_8219_() {
        List<String> remaining = new ArrayList<>();
        for (String criterion : criteria) {
            if (!completed.contains(criterion)) remaining.add(criterion);
        }
        return remaining;
    }

    public Iterable<String> m_8220_() {
        return new ArrayList<>(completed);
    }

    public boolean m_8196_(String criterion) {
        return criteria.contains(criterion) && completed.add(criterion);
    }

    public boolean m_8209_(String criterion) {
        return completed.remove(criterion);
    }
}
