/*
 * Collects the services that the Hanami flower offering adapter uses: plant tag and setblock
 * rules, the cursed-energy particle context, the domain attack scope and a domain containment
 * check. Each method is a stateless pass-through to one service call.
 */
package com.miravio.jja.integration.jjc.adapter;

import com.miravio.jja.combat.damage.AttackExecution;
import com.miravio.jja.jujutsu.barrier.de.DomainContainmentService;
import com.miravio.jja.jujutsu.ce.CursedEnergyParticles;
import com.miravio.jja.jujutsu.ct.jjc.character.hanami.HanamiPlantAbsorptionRules;

import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

final class HanamiFlowerOfferingAdapterSupport {
	private HanamiFlowerOfferingAdapterSupport() {
	}

	static boolean resolvePlantTagMatch(BlockState plantBlock, TagKey<Block> hanamiPlantTag, boolean fallback) {
		return HanamiPlantAbsorptionRules.resolvePlantTagMatch(plantBlock, hanamiPlantTag, fallback);
	}

	static String resolveSetBlockCommand(BlockState plantBlock, String fallback) {
		return HanamiPlantAbsorptionRules.resolveSetBlockCommand(plantBlock, fallback);
	}

	static void enterCEParticleContext(Entity source) {
		CursedEnergyParticles.enter(source);
	}

	/**
	 * Unlike enterCEParticleContext, the exit call takes no source entity.
	 */
	static void exitCEParticleContext() {
		CursedEnergyParticles.exit();
	}

	/**
	 * The procedure adapter enters this scope only when its sure-hit gate passes, and it exits
	 * only from DomainSureHitScope.close for such a scope, so the two calls stay matched.
	 */
	static void enterDomainAttackScope(Entity source) {
		AttackExecution.enterDomain(source);
	}

	static void exitDomainAttackScope(Entity source) {
		AttackExecution.exitDomain(source);
	}

	/**
	 * Answers with DomainContainmentService.containsOwner for the source. It supplies the last
	 * condition of the sure-hit gate.
	 */
	static boolean isWithinActiveDomainSpace(Entity source) {
		return DomainContainmentService.containsOwner(source);
	}
}
