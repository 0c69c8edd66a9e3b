/*
 * Reports two boolean flags from jujutsucraft entities: whether a RedEntity has DATA_flag_start
 * set and whether an EntityItemEntity has DATA_domain_decoration set. Any other entity, or a null
 * stored value, yields false.
 */
package com.miravio.jja.integration.jjc.entity;

import com.miravio.jja.world.jjc.entity.JjcEntityFlags;

import net.mcreator.jujutsucraft.entity.EntityItemEntity;
import net.mcreator.jujutsucraft.entity.RedEntity;
import net.minecraft.world.entity.Entity;

public final class JjcEntityFlagAdapter implements JjcEntityFlags.Port {
	@Override
	public boolean redProjectileStarted(Entity entity) {
		return entity instanceof RedEntity red && Boolean.TRUE.equals(red.m_20088_().m_135370_(RedEntity.DATA_flag_start));
	}

	@Override
	public boolean domainDecoration(Entity entity) {
		return entity instanceof EntityItemEntity item && Boolean.TRUE.equals(item.m_20088_().m_135370_(EntityItemEntity.DATA_domain_decoration));
	}
}
