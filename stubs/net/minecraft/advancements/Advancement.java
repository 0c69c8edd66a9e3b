// Stand-in for Minecraft's net.minecraft.advancements.Advancement: only the members this mod calls.
package net.minecraft.advancements;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;
import net.minecraft.resources.ResourceLocation;

public class Advancement {
    private final ResourceLocation id;
    private final Set<String> criteria;

    public Advancement(ResourceLocation id, Collection<String> criteria) {
        this.id = id;
        this.criteria = Set.copyOf(new LinkedHashSet<>(criteria));
    }

    public ResourceLocation m_138327_() {
        return id;
    }

    /**
     * Only the criterion names are kept here, as a set; vanilla Advancement holds a map from name
     * to Criterion.
     */
    public Set<String> criteriaNames() {
        return criteria;
    }

    @Override
    public String toString() {
        return "Advancement{" + id + "}";
    }
}
