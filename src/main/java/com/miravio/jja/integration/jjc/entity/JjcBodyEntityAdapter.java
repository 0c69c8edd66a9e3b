/*
 * Answers questions about three jujutsucraft entity classes by pattern-matching the entity's type
 * and then reading one DATA_ key through m_20088_().m_135370_. An entity of any other type yields
 * false or 0. triggerSchoolDaysHurt is the one action: it forwards the entity to the mod's hurt
 * procedure.
 */
package com.miravio.jja.integration.jjc.entity;

import com.miravio.jja.jujutsu.body.JjcBodyEntityPort;

import net.mcreator.jujutsucraft.entity.GojoSatoruSchoolDaysEntity;
import net.mcreator.jujutsucraft.entity.SukunaFushiguroEntity;
import net.mcreator.jujutsucraft.entity.ZeninNaoyaCursedSpiritEntity;
import net.mcreator.jujutsucraft.procedures.GojoSatoruSchoolDaysEntityIsHurtProcedure;
import net.minecraft.world.entity.Entity;

public final class JjcBodyEntityAdapter implements JjcBodyEntityPort {
	@Override
	public boolean isSchoolDaysDying(Entity entity) {
		// Boolean.TRUE.equals makes a null stored value count as false, as in the other boolean
		// checks here.
		return entity instanceof GojoSatoruSchoolDaysEntity schoolDays
			&& Boolean.TRUE.equals(schoolDays.m_20088_().m_135370_(GojoSatoruSchoolDaysEntity.DATA_dying));
	}

	@Override
	public boolean isSchoolDaysAwaking(Entity entity) {
		return entity instanceof GojoSatoruSchoolDaysEntity schoolDays
			&& Boolean.TRUE.equals(schoolDays.m_20088_().m_135370_(GojoSatoruSchoolDaysEntity.DATA_awaking));
	}

	@Override
	public void triggerSchoolDaysHurt(Entity entity) {
		// Unlike the queries, this does no type check; it passes any entity, and values read from
		// it through m_9236_ and m_20185_/m_20186_/m_20189_, to the procedure.
		GojoSatoruSchoolDaysEntityIsHurtProcedure.execute(entity.m_9236_(), entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), entity);
	}

	@Override
	public int naoyaCursedSpiritForm(Entity entity) {
		return entity instanceof ZeninNaoyaCursedSpiritEntity naoya
			? naoya.m_20088_().m_135370_(ZeninNaoyaCursedSpiritEntity.DATA_form)
			: 0;
	}

	@Override
	public boolean isSukunaFushiguroPerfectMode(Entity entity) {
		return entity instanceof SukunaFushiguroEntity sukuna
			&& Boolean.TRUE.equals(sukuna.m_20088_().m_135370_(SukunaFushiguroEntity.DATA_perfect_mode));
	}
}
