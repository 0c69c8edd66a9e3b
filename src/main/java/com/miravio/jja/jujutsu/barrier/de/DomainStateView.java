/*
 * Wraps one nullable owner entity and derives its domain state fresh on every call, reading
 * persistent-data flags, the domain-expansion effect and the stored center each time, so nothing
 * is cached. isActive is the base condition for hasSureHit, hasSeparateInterior and
 * hasPhysicalShell, and topology picks one of three layouts from the barrierless and interior
 * checks.
 */
package com.miravio.jja.jujutsu.barrier.de;

import com.miravio.jja.jujutsu.barrier.BarrierSettings;
import com.miravio.jja.jujutsu.barrier.jjc.JjcDomainState;
import com.miravio.jja.world.jjc.content.JjcEffect;
import com.miravio.jja.world.jjc.content.JjcEffects;

import javax.annotation.Nullable;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * 領域所有者から見た領域状態を 1 か所で束ねる facade。
 */
final class DomainStateView {
    /**
     * Most queries return 0 or false when this is null, but isBarrierless, effectiveRadius and
     * center pass it on unchanged to other services.
     */
    @Nullable private final Entity owner;

    private DomainStateView(@Nullable Entity owner) {
        this.owner = owner;
    }

    public static DomainStateView of(@Nullable Entity owner) {
        return new DomainStateView(owner);
    }

    @Nullable
    public Entity owner() {
        return this.owner;
    }

    public int selectedDomain() {
        // The stored number under key select is rounded to the nearest int, so a stored 2.6 gives
        // 3.
        return this.owner == null ? 0 : (int) Math.round(this.owner.getPersistentData().m_128459_("select"));
    }

    public int skillDomain() {
        // Same rounding as selectedDomain, applied to the skill_domain entry.
        return this.owner == null ? 0 : (int) Math.round(this.owner.getPersistentData().m_128459_("skill_domain"));
    }

    public boolean isFailed() {
        return this.owner != null && this.owner.getPersistentData().m_128471_("Failed");
    }

    public boolean isCovered() {
        return this.owner != null && this.owner.getPersistentData().m_128471_("Cover");
    }

    public boolean isActive() {
        // The pattern match rejects both null and non-living owners.
        if (!(this.owner instanceof LivingEntity living)) {
            return false;
        }
        MobEffect effect = JjcEffects.get(JjcEffect.DOMAIN_EXPANSION);
        // An owner with the effect but no stored center still counts as inactive, which also makes
        // hasSureHit, hasSeparateInterior and hasPhysicalShell false.
        return living.m_21023_(effect) && this.center() != null;
    }

    public boolean isBarrierless() {
        return DomainExpansionRadiusRuntime.isBarrierlessActive(this.owner);
    }

    public boolean hasSureHit() {
        return this.isActive() && !this.isFailed() && !this.isCovered();
    }

    public boolean hasSeparateInterior() {
        // Requires a closed domain, the scaled-domain setting turned on and an available
        // transport, in that order.
        return this.isActive()
                && !this.isBarrierless()
                && BarrierSettings.scaledDomain()
                && ScaledDomainCoordinator.transport().isAvailable();
    }

    public boolean hasPhysicalShell() {
        return this.isActive() && !this.isBarrierless();
    }

    public double effectiveRadius(double fallbackRadius) {
        double currentRadius = DomainExpansionRadiusRuntime.resolveCurrentRadius(this.owner, fallbackRadius);
        // The runtime radius, or the fallback, is adjusted afterwards according to the barrierless
        // state.
        return DomainOverlapSureHitService.resolveEffectiveInfluenceRadius(this.isBarrierless(), currentRadius);
    }

    public DomainTopology topology() {
        // The barrierless check comes first and needs no active check. A closed owner that is not
        // active fails hasSeparateInterior and so reports CLOSED_SAME_WORLD.
        if (this.isBarrierless()) {
            return DomainTopology.BARRIERLESS_SAME_WORLD;
        }
        return this.hasSeparateInterior()
                ? DomainTopology.CLOSED_IP_INTERIOR
                : DomainTopology.CLOSED_SAME_WORLD;
    }

    public @Nullable Vec3 center() {
        return JjcDomainState.center(this.owner);
    }
}
