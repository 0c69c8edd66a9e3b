/*
 * Wraps one possibly null entity and reads its domain state live on each call from persistent
 * data, the Domain Expansion effect and the runtime center, caching nothing. A null owner reads as
 * 0, false or no center. The sure-hit, shell, interior and topology checks are all built from
 * isActive, isOpen and the failed and cover flags.
 */
package com.miravio.jja.feature.jja.domain.de;

import com.miravio.jja.compat.immersiveportals.JjaImmersivePortalsCompat;
import com.miravio.jja.compat.jujutsucraft.JjaJujutsucraftRuntimeApi;

import javax.annotation.Nullable;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public final class DomainStateView {
	@Nullable
	private final Entity owner;

	private DomainStateView(@Nullable Entity owner) {
		this.owner = owner;
	}

	public static DomainStateView of(@Nullable Entity owner) {
		return new DomainStateView(owner);
	}

	@Nullable
	public Entity owner() {
		return owner;
	}

	public int selectedDomain() {
		// Rounds the stored value, so 2.6 reads as 3.
		return owner == null ? 0 : (int) Math.round(owner.getPersistentData().m_128459_("select"));
	}

	public int skillDomain() {
		return owner == null ? 0 : (int) Math.round(owner.getPersistentData().m_128459_("skill_domain"));
	}

	public boolean isFailed() {
		return owner != null && owner.getPersistentData().m_128471_("Failed");
	}

	public boolean isCovered() {
		return owner != null && owner.getPersistentData().m_128471_("Cover");
	}

	public boolean isActive() {
		if (owner instanceof LivingEntity livingEntity) {
			MobEffect domainExpansion = JujutsucraftModMobEffects.DOMAIN_EXPANSION.get();
			// Active requires both the effect and a resolvable center, and owners that are not
			// living are never active.
			return livingEntity.m_21023_(domainExpansion) && center() != null;
		}
		return false;
	}

	public boolean isOpen() {
		return DomainExpansionRadiusRuntime.isOpenBarrierActive(owner);
	}

	public boolean hasSureHit() {
		return isActive() && !isFailed() && !isCovered();
	}

	public boolean hasSeparateInterior() {
		return isActive() && !isOpen() && JjaImmersivePortalsCompat.isAvailable();
	}

	public boolean hasPhysicalShell() {
		return isActive() && !isOpen();
	}

	public double effectiveRadius(double fallbackRadius) {
		double currentRadius = DomainExpansionRadiusRuntime.resolveCurrentRadius(owner, fallbackRadius);
		// Uses the same rule as the overlap checks: at least 1, times nine when open.
		return DomainOverlapSureHitService.resolveEffectiveInfluenceRadius(isOpen(), currentRadius);
	}

	public DomainTopology topology() {
		// Open is checked first. Otherwise only an active domain with portal support gets a
		// separate interior, so inactive owners fall to CLOSED_SAME_WORLD.
		if (isOpen()) {
			return DomainTopology.OPEN_SAME_WORLD;
		}
		return hasSeparateInterior() ? DomainTopology.CLOSED_IP_INTERIOR : DomainTopology.CLOSED_SAME_WORLD;
	}

	@Nullable
	public Vec3 center() {
		return JjaJujutsucraftRuntimeApi.jjaGetDomainCenter(owner);
	}
}
