// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.procedures.PlayAnimationEntity2Procedure: only the members this mod calls.
package net.mcreator.jujutsucraft.procedures;

import net.mcreator.jujutsucraft.entity.EntityAttackSlashEntity;
import net.mcreator.jujutsucraft.entity.EntityAttackStrikeEntity;
import net.minecraft.world.entity.Entity;

public class PlayAnimationEntity2Procedure {
    public static void execute(Entity entity, String animation) {
        if (entity instanceof EntityAttackSlashEntity slash) {
            slash.m_20088_().m_135381_(EntityAttackSlashEntity.DATA_animation, animation);
        } else if (entity instanceof EntityAttackStrikeEntity strike) {
            strike.m_20088_().m_135381_(EntityAttackStrikeEntity.DATA_animation, animation);
        }
    }
}
