// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.procedures.GetDistanceIteratorProcedure: only the members this mod calls.
package net.mcreator.jujutsucraft.procedures;

import net.minecraft.world.entity.Entity;

public class GetDistanceIteratorProcedure {
    public static double execute(Entity entity, Entity entityiterator) {
        if (entity == null || entityiterator == null) {
            return 0;
        }
        double dx = entityiterator.m_20185_() - entity.m_20185_();
        double dy = entityiterator.m_20186_() - entity.m_20186_();
        double dz = entityiterator.m_20189_() - entity.m_20189_();
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }
}
