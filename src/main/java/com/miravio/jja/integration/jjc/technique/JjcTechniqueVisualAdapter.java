/*
 * Supplies the technique visuals runtime from jujutsucraft. Animation calls go to procedures,
 * while texture, animation name and slash mode are read from the concrete entity classes when the
 * entity is one of them. Entities of other types get fixed defaults rather than an error.
 */
package com.miravio.jja.integration.jjc.technique;

import com.miravio.jja.integration.jjc.adapter.AIPurpleProcedureAdapter;
import com.miravio.jja.jujutsu.ct.jjc.JjcTechniqueVisuals;

import net.mcreator.jujutsucraft.entity.EntityAttackSlashEntity;
import net.mcreator.jujutsucraft.entity.EntityAttackStrikeEntity;
import net.mcreator.jujutsucraft.entity.ProjectileSlashEntity;
import net.mcreator.jujutsucraft.procedures.PlayAnimationEntity2Procedure;
import net.mcreator.jujutsucraft.procedures.PlayAnimationProcedure;
import net.mcreator.jujutsucraft.procedures.SizeByNBTProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public final class JjcTechniqueVisualAdapter implements JjcTechniqueVisuals.Runtime {
    @Override
    public void startAnimation(LevelAccessor level, Entity entity) {
        PlayAnimationProcedure.execute(level, entity);
    }

    @Override
    public void setAnimation(Entity entity, String animation) {
        PlayAnimationEntity2Procedure.execute(entity, animation);
    }

    /**
     * Strike entities are checked before slash entities; any other entity, including null, gives
     * "clear".
     */
    @Override
    public String texture(Entity entity) {
        if (entity instanceof EntityAttackStrikeEntity strike) {
            return strike.getTexture();
        }
        return entity instanceof EntityAttackSlashEntity slash ? slash.getTexture() : "clear";
    }

    /**
     * Uses the same type dispatch as texture, with "empty" as the fallback animation name.
     */
    @Override
    public String animation(Entity entity) {
        if (entity instanceof EntityAttackStrikeEntity strike) {
            return strike.getSyncedAnimation();
        }
        return entity instanceof EntityAttackSlashEntity slash ? slash.getSyncedAnimation() : "empty";
    }

    @Override
    public double size(Entity entity) {
        return SizeByNBTProcedure.execute(entity);
    }

    /**
     * For projectile slashes, reads the DATA_mode value from the entity's synced data; every other
     * entity reports mode 0.
     */
    @Override
    public int projectileSlashMode(Entity entity) {
        return entity instanceof ProjectileSlashEntity slash
            ? slash.m_20088_().m_135370_(ProjectileSlashEntity.DATA_mode)
            : 0;
    }

    /**
     * Purple size clamping is delegated to AIPurpleProcedureAdapter, which works on the base value
     * of the size attribute.
     */
    @Override
    public void clampPurpleSize(Entity entity) {
        AIPurpleProcedureAdapter.clampPurpleSizeAttributeBaseValue(entity);
    }
}
