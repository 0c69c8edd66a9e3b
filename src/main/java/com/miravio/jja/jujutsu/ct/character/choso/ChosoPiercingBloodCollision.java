/*
 * Turns Piercing Blood beam geometry into hits. trace walks a line in fixed steps and stops at the
 * first living entity other than the owner or at the first non-empty block. addSamples spreads
 * damage points along a segment. applyContinuousDamage and applyImpact then write the damage
 * settings into the owner's persistent data through prepareDamage before each JjcTechniqueRuntime
 * call, so that write must come first every time.
 */
package com.miravio.jja.jujutsu.ct.character.choso;

import com.miravio.jja.combat.damage.ContinuousTechniqueHits;
import com.miravio.jja.jujutsu.ct.jjc.JjcTechniqueRuntime;
import com.miravio.jja.world.content.GameContentRegistry;
import com.miravio.jja.world.jjc.content.JjcParticle;
import com.miravio.jja.world.jjc.content.JjcParticles;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

final class ChosoPiercingBloodCollision {
	private static final ResourceLocation IMPACT_SOUND = ResourceLocation.fromNamespaceAndPath("minecraft", "block.end_gateway.spawn");

	private ChosoPiercingBloodCollision() {
	}

	static ChosoPiercingBloodBeamModel.TraceResult trace(ServerLevel level, Entity owner, Vec3 start, Vec3 end, double stepDistance) {
		Vec3 delta = end.m_82546_(start);
		double distance = delta.m_82553_();
		// A near-zero segment returns the end with no impact and checks nothing.
		if (distance <= 0.000001) {
			return new ChosoPiercingBloodBeamModel.TraceResult(end, ChosoPiercingBloodBeamModel.ImpactKind.NONE);
		}
		Vec3 direction = delta.m_82541_();
		Vec3 previous = start;
		double traveled = 0.0;
		// Example with distance 2.5 and stepDistance 1: the points at 1, 2 and 2.5 are tested, and
		// the small tolerance ends the loop at 2.5 instead of taking a zero-length step.
		// stepDistance must be positive for traveled to grow.
		while (traveled < distance - 0.000001) {
			// The start point is tested for entities before the first step. An entity hit returns
			// the last point reached, while a block hit below returns the point inside the block.
			if (touchesTarget(level, owner, previous)) {
				return new ChosoPiercingBloodBeamModel.TraceResult(previous, ChosoPiercingBloodBeamModel.ImpactKind.ENTITY);
			}
			double advance = Math.min(stepDistance, distance - traveled);
			Vec3 current = previous.m_82549_(direction.m_82490_(advance));
			if (!level.m_46859_(BlockPos.m_274561_(current.f_82479_, current.f_82480_, current.f_82481_))) {
				return new ChosoPiercingBloodBeamModel.TraceResult(current, ChosoPiercingBloodBeamModel.ImpactKind.BLOCK);
			}
			traveled += advance;
			previous = current;
			if (touchesTarget(level, owner, previous)) {
				return new ChosoPiercingBloodBeamModel.TraceResult(previous, ChosoPiercingBloodBeamModel.ImpactKind.ENTITY);
			}
		}
		return new ChosoPiercingBloodBeamModel.TraceResult(end, ChosoPiercingBloodBeamModel.ImpactKind.NONE);
	}

	static void addSamples(List<ChosoPiercingBloodBeamModel.BeamSample> samples, ChosoPiercingBloodBeamModel.BeamSegment segment) {
		Vec3 delta = segment.end().m_82546_(segment.start());
		double distance = delta.m_82553_();
		if (distance <= 0.000001) {
			samples.add(new ChosoPiercingBloodBeamModel.BeamSample(segment.level(), segment.end(), segment.damage(), segment.water()));
			return;
		}
		Vec3 direction = delta.m_82541_();
		// Example with distance 2.5 and interval 1: offsets 0, 1 and 2 plus the end give four
		// samples. With distance 2.0 the loop stops before offset 2, so the end is added only
		// once.
		for (double offset = 0.0; offset < distance; offset += segment.sampleInterval()) {
			samples.add(new ChosoPiercingBloodBeamModel.BeamSample(segment.level(), segment.start().m_82549_(direction.m_82490_(offset)), segment.damage(), segment.water()));
		}
		samples.add(new ChosoPiercingBloodBeamModel.BeamSample(segment.level(), segment.end(), segment.damage(), segment.water()));
	}

	static void applyContinuousDamage(Entity owner, List<ChosoPiercingBloodBeamModel.BeamSample> samples) {
		// An empty list returns before ContinuousTechniqueHits.run is called at all.
		if (samples.isEmpty()) {
			return;
		}
		CompoundTag data = owner.getPersistentData();
		ContinuousTechniqueHits.run(owner, "jja_piercing_blood_beam_damage", () -> {
			for (ChosoPiercingBloodBeamModel.BeamSample sample : samples) {
				prepareDamage(data, sample.damage(), sample.water());
				JjcTechniqueRuntime.rangeAttack(sample.level(), sample.position().f_82479_, sample.position().f_82480_, sample.position().f_82481_, owner);
			}
		});
	}

	static void applyImpact(ChosoPiercingBloodBeamModel.BeamImpact impact, Entity owner) {
		CompoundTag data = owner.getPersistentData();
		prepareDamage(data, impact.damage(), impact.water());
		// Only block impacts set BlockRange and BlockDamage and break blocks; entity and NONE
		// impacts still get the sound and the particles.
		if (impact.impactKind() == ChosoPiercingBloodBeamModel.ImpactKind.BLOCK) {
			data.m_128347_("BlockRange", 2.0);
			data.m_128347_("BlockDamage", impact.blockDamage());
			JjcTechniqueRuntime.destroyBlocks(impact.level(), impact.end().f_82479_, impact.end().f_82480_, impact.end().f_82481_, owner);
		}
		SoundEvent impactSound = GameContentRegistry.findSound(IMPACT_SOUND);
		impact.level().m_5594_((Player) null, BlockPos.m_274446_(impact.end()), impactSound, SoundSource.NEUTRAL, 1.0F, 1.25F);
		SimpleParticleType impactParticle = impact.water()
				? JjcParticles.get(JjcParticle.PARTICLE_WATER)
				: JjcParticles.get(JjcParticle.PARTICLE_BLOOD_RED);
		impact.level().m_8767_(impactParticle, impact.end().f_82479_, impact.end().f_82480_, impact.end().f_82481_, 5, 0.1, 0.1, 0.1, 1.0);
	}

	private static boolean touchesTarget(LevelAccessor world, Entity owner, Vec3 position) {
		// The box is one block wide and centred on the point. Only living entities that pass the
		// alive check count, and the owner is excluded by identity.
		return world.m_6443_(LivingEntity.class, AABB.m_165882_(position, 1.0, 1.0, 1.0), LivingEntity::m_6084_).stream().anyMatch(target -> target != owner);
	}

	private static void prepareDamage(CompoundTag data, double damage, boolean water) {
		data.m_128347_("Damage", damage);
		data.m_128347_("Range", 2.0);
		data.m_128347_("knockback", 0.0);
		data.m_128347_("projectile_type", 1.0);
		// Water samples leave any effect value already in the tag unchanged.
		if (!water) {
			data.m_128347_("effect", 11.0);
		}
	}
}
