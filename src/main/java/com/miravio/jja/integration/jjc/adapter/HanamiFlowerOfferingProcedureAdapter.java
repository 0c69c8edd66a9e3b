/*
 * Lets the Hanami flower offering procedure run its domain sure-hit work inside an attack scope,
 * but only when the caster's domain state passes a five-part gate. enterDomainSureHitScope
 * evaluates the gate once, enters the scope if it passes, and returns a DomainSureHitScope that
 * remembers the answer. Closing that scope exits only if it entered. The remaining methods pass
 * plant rules and the particle context through to HanamiFlowerOfferingAdapterSupport.
 */
package com.miravio.jja.integration.jjc.adapter;

import com.miravio.jja.jujutsu.barrier.jjc.JjcDomainState;

import java.util.Objects;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public final class HanamiFlowerOfferingProcedureAdapter {
	private HanamiFlowerOfferingProcedureAdapter() {
	}

	public static void enterCEParticleContext(Entity source) {
		HanamiFlowerOfferingAdapterSupport.enterCEParticleContext(source);
	}

	public static void exitCEParticleContext() {
		HanamiFlowerOfferingAdapterSupport.exitCEParticleContext();
	}

	public static boolean resolvePlantTagMatch(
			BlockState plantBlock,
			TagKey<Block> hanamiPlantTag,
			boolean fallback) {
		return HanamiFlowerOfferingAdapterSupport.resolvePlantTagMatch(plantBlock, hanamiPlantTag, fallback);
	}

	public static String resolveSetBlockCommand(BlockState plantBlock, String fallback) {
		return HanamiFlowerOfferingAdapterSupport.resolveSetBlockCommand(plantBlock, fallback);
	}

	/**
	 * Meant for try-with-resources so the scope is closed even if the procedure throws. The gate
	 * is read once here, so enter and exit stay paired even if the source's state changes before
	 * close.
	 */
	public static DomainSureHitScope enterDomainSureHitScope(Entity source) {
		boolean active = shouldScopeFlowerOfferingDomainSureHit(source);
		if (active) {
			HanamiFlowerOfferingAdapterSupport.enterDomainAttackScope(source);
		}
		return new DomainSureHitScope(source, active);
	}

	/**
	 * The closed flag makes close idempotent: a second call does nothing, so one enter is never
	 * followed by two exits.
	 */
	public static final class DomainSureHitScope implements AutoCloseable {
		private final Entity source;
		private final boolean active;
		private boolean closed;

		private DomainSureHitScope(Entity source, boolean active) {
			this.source = source;
			this.active = active;
		}

		@Override
		public void close() {
			if (!closed) {
				closed = true;
				if (active) {
					HanamiFlowerOfferingAdapterSupport.exitDomainAttackScope(source);
				}
			}
		}
	}

	/**
	 * Non-living sources always fail the gate. For a living source, m_21023_ on DOMAIN_EXPANSION
	 * and m_128471_ on the "Failed" and "Cover" persistent entries are read along with the center
	 * and containment checks, then passed to the boolean overload. requireNonNull throws if the
	 * effect supplier yields null.
	 */
	public static boolean shouldScopeFlowerOfferingDomainSureHit(Entity source) {
		if (!(source instanceof LivingEntity livingSource)) {
			return false;
		}
		CompoundTag persistentData = source.getPersistentData();
		return shouldScopeFlowerOfferingDomainSureHit(
				livingSource.m_21023_(Objects.requireNonNull(JujutsucraftModMobEffects.DOMAIN_EXPANSION.get())),
				persistentData.m_128471_("Failed"),
				persistentData.m_128471_("Cover"),
				JjcDomainState.hasCenter(source),
				HanamiFlowerOfferingAdapterSupport.isWithinActiveDomainSpace(source));
	}

	/**
	 * All five conditions must hold. For example, a caster with the effect, no Failed or Cover
	 * flag and a center, but standing outside its own domain space, gets false and no scope.
	 */
	public static boolean shouldScopeFlowerOfferingDomainSureHit(
			boolean hasDomainExpansionEffect,
			boolean domainFailed,
			boolean coverSelected,
			boolean hasFreshDomainCenter,
			boolean insideOwnDomainSpace) {
		return hasDomainExpansionEffect
				&& !domainFailed
				&& !coverSelected
				&& hasFreshDomainCenter
				&& insideOwnDomainSpace;
	}
}
