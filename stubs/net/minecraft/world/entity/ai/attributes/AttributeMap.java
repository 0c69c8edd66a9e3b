// Stand-in for Minecraft's net.minecraft.world.entity.ai.attributes.AttributeMap: only the members this mod calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;

public class AttributeMap {
    private final Map<Attribute, AttributeInstance> instances = new LinkedHashMap<>();

    /**
     * Any attribute gets an instance here; the game gives null for unsupplied ones.
     */
    public AttributeInstance m_22146_(Attribute attribute) {
        if (attribute == null) {
            return null;
        }
        return this.instances.computeIfAbsent(attribute, AttributeInstance::new);
    }

    public boolean m_22171_(Attribute attribute) {
        return attribute != null;
    }

    public double m_22181_(Attribute attribute) {
        AttributeInstance instance = this.m_22146_(attribute);
        return instance == null ? 0.0D : instance.m_22135_();
    }
}
