// Stand-in for Minecraft's net.minecraft.client.model.geom.EntityModelSet: only the members this mod calls.
// Every baked layer is an empty root part; the models add the parts they need.
package net.minecraft.client.model.geom;

import java.util.List;
import java.util.Map;

public class EntityModelSet {
    public ModelPart m_171103_(ModelLayerLocation layer) {
        return new ModelPart(List.of(), Map.of());
    }
}
