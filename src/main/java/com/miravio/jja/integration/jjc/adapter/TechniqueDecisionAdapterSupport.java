/*
 * Chains per-character rules for technique decisions: each resolver takes the previous result, so
 * a later rule sees an earlier rule's output and may replace it. Name, base cost, passive and
 * physical each have their own fixed chain. Preview cost, displayed cost, probe capture and the
 * final decide call each delegate to a single service. decisionOverrides combines several rule
 * checks with the passive and physical chains, and megumiVariant yields a fixed name and cost for
 * one ct and selection pair. Results return to the procedure adapter as the two records.
 */
package com.miravio.jja.integration.jjc.adapter;

import com.miravio.jja.integration.jjc.adapter.procedure.MegumiShikigamiCommandAdapter;
import com.miravio.jja.jujutsu.ct.activation.TechniqueDisplayCostAdjustmentService;
import com.miravio.jja.jujutsu.ct.activation.cost.TechniquePreviewCostService;
import com.miravio.jja.jujutsu.ct.character.choso.ChosoConvergenceCasting;
import com.miravio.jja.jujutsu.ct.character.geto.GetoTechniqueSelectionService;
import com.miravio.jja.jujutsu.ct.character.gojo.GojoHollowPurpleSeedLifecycle;
import com.miravio.jja.jujutsu.ct.character.miguel.MiguelPrayerSongService;
import com.miravio.jja.jujutsu.ct.character.rozetsu.RozetsuSummonControl;
import com.miravio.jja.jujutsu.ct.jjc.character.NanamiJjcHooks;
import com.miravio.jja.jujutsu.ct.jjc.character.hanami.HanamiTechniqueSelectionService;
import com.miravio.jja.jujutsu.ct.jjc.character.jinichi.JinichiFistRules;
import com.miravio.jja.jujutsu.ct.jjc.character.mahito.MahitoInstantSpiritBodyService;
import com.miravio.jja.jujutsu.ct.jjc.character.megumi.MegumiSummonBranchResolver;
import com.miravio.jja.jujutsu.ct.jjc.character.okkotsu.OkkotsuReturnRikaService;
import com.miravio.jja.jujutsu.ct.jjc.selection.JjcTechniqueDefinitionProbeContext;
import com.miravio.jja.jujutsu.ct.management.BranchAssignableTechnique;
import com.miravio.jja.jujutsu.ct.management.TechniqueBranchAssignmentService;
import com.miravio.jja.jujutsu.ct.selection.TechniqueUsageClassificationRules;
import com.miravio.jja.jujutsu.ct.summon.SummonEnhancementSelectionService;
import com.miravio.jja.jujutsu.progression.PlayerAdvancementService;
import com.miravio.jja.player.jjc.JjcPlayerState;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

final class TechniqueDecisionAdapterSupport {
	/**
	 * Both advancements plus a bonded shikigami are needed for the ordinary Max Elephant path in
	 * megumiVariant, unless the player flag checked there holds on its own.
	 */
	private static final ResourceLocation SKILL_MAX_ELEPHANT_ID =
			ResourceLocation.fromNamespaceAndPath("jujutsucraft", "skill_max_elephant");
	private static final ResourceLocation SKILL_MAX_ELEPHANT_PIERCING_BLOOD_ID =
			ResourceLocation.fromNamespaceAndPath("jujutsucraft", "skill_max_elephant_piercing_blood");

	private TechniqueDecisionAdapterSupport() {
	}

	public static boolean isProbeActive() {
		return JjcTechniqueDefinitionProbeContext.isProbeActive();
	}

	public static void captureProbeDecision(boolean passive, boolean physicalAttack, double cost, double playerCt, double playerSelect, String techniqueName) {
		JjcTechniqueDefinitionProbeContext.captureProbeDecision(passive, physicalAttack, cost, playerCt, playerSelect, techniqueName);
	}

	/**
	 * Geto runs first and Mahito second, so Megumi's command naming gets the final say.
	 */
	public static String canonicalName(Entity entity, int ct, int selection, String techniqueName) {
		String result = GetoTechniqueSelectionService.resolveCanonicalName(entity, ct, selection, techniqueName);
		result = MahitoInstantSpiritBodyService.resolveCanonicalName(entity, ct, selection, result);
		return MegumiShikigamiCommandAdapter.resolveName(entity, ct, selection, result);
	}

	/**
	 * The chain has eight rules and Megumi's command cost is applied last. The first three rules
	 * get no entity, so their result depends only on ct, selection and the incoming cost.
	 */
	public static double baseCost(Entity entity, int ct, int selection, double cost) {
		double result = JinichiFistRules.resolveBaseCost(ct, selection, cost);
		result = HanamiTechniqueSelectionService.resolveBaseCost(ct, selection, result);
		result = MiguelPrayerSongService.resolveBaseCost(ct, selection, result);
		result = RozetsuSummonControl.resolveDisplayedBaseCost(entity, ct, selection, result);
		result = NanamiJjcHooks.resolveBaseCost(entity, ct, selection, result);
		result = GojoHollowPurpleSeedLifecycle.resolveBaseCost(entity, ct, selection, result);
		result = MahitoInstantSpiritBodyService.resolveBaseCost(entity, ct, selection, result);
		return MegumiShikigamiCommandAdapter.resolveCost(entity, ct, selection, result);
	}

	/**
	 * The general classification rules and Megumi run last, so they can replace any
	 * character-specific result. Mahito's step also receives whether the entity has the instant
	 * spirit body effect.
	 */
	public static boolean passive(Entity entity, int ct, int selection, boolean passive) {
		boolean result = JinichiFistRules.resolvePassive(ct, selection, passive);
		result = HanamiTechniqueSelectionService.resolvePassive(ct, selection, result);
		result = MiguelPrayerSongService.resolvePassive(ct, selection, result);
		result = NanamiJjcHooks.resolvePassive(ct, selection, result);
		result = OkkotsuReturnRikaService.resolvePassive(ct, selection, result);
		result = GojoHollowPurpleSeedLifecycle.resolvePassive(entity, ct, selection, result);
		result = ChosoConvergenceCasting.resolvePassive(ct, selection, result);
		result = MahitoInstantSpiritBodyService.resolvePassiveTechnique(ct, selection, result,
				MahitoInstantSpiritBodyService.hasInstantSpiritBodyEffect(entity));
		result = TechniqueUsageClassificationRules.resolvePassive(entity, ct, selection, result);
		return MegumiShikigamiCommandAdapter.resolvePassive(entity, ct, selection, result);
	}

	/**
	 * Only Okkotsu, Mahito and the general classification rules can change the physical flag.
	 */
	public static boolean physical(Entity entity, int ct, int selection, boolean physicalAttack) {
		boolean result = OkkotsuReturnRikaService.resolvePhysical(ct, selection, physicalAttack);
		result = MahitoInstantSpiritBodyService.resolvePhysicalAttack(ct, selection, result,
				MahitoInstantSpiritBodyService.hasInstantSpiritBodyEffect(entity));
		return TechniqueUsageClassificationRules.resolvePhysical(entity, ct, selection, result);
	}

	public static double previewCost(double baseCost, boolean passive, boolean isOrdinaryTechnique, int casterGrade,
			boolean hasSukunaFeature, boolean hasKamoFeature, int kamoFeatureLevel, double progress,
			int morphingAdvancementStage, boolean freeSelection, boolean canUseCursedToolFree) {
		return TechniquePreviewCostService.resolveTechniqueCost(baseCost, passive, isOrdinaryTechnique, casterGrade,
				hasSukunaFeature, hasKamoFeature, kamoFeatureLevel, progress, morphingAdvancementStage,
				freeSelection, canUseCursedToolFree);
	}

	public static double displayedCost(ServerPlayer serverPlayer, JjcPlayerState playerState, double calculatedCost) {
		return TechniqueDisplayCostAdjustmentService.resolveSelectionDisplayedCost(serverPlayer, playerState, calculatedCost);
	}

	/**
	 * applies is true when any character check claims the pair, or when either chain changes its
	 * input flag. The Miguel check reuses resolvePassive with false as input, so it counts only
	 * when that rule turns passive on. Example: a pair that no check claims, with both chains
	 * returning their inputs, gives applies false, and the adapter writes nothing.
	 */
	public static DecisionOverrides decisionOverrides(ServerPlayer serverPlayer, int ct, int selection, boolean passive,
			boolean physicalAttack) {
		boolean jinichi = JinichiFistRules.shouldUsePassiveFistDecision(ct, selection);
		boolean nanami = NanamiJjcHooks.overridesDecision(serverPlayer, ct, selection);
		boolean hanami = HanamiTechniqueSelectionService.shouldOverrideTechniqueDecision(ct, selection);
		boolean miguel = MiguelPrayerSongService.resolvePassive(ct, selection, false);
		boolean mahito = MahitoInstantSpiritBodyService.shouldUseCancelTechnique(serverPlayer, ct, selection);
		boolean okkotsu = OkkotsuReturnRikaService.isReturnRikaSelection(ct, selection);
		boolean choso = ChosoConvergenceCasting.shouldUsePassiveDecision(ct, selection);
		boolean getoDomain = GetoTechniqueSelectionService.shouldOverrideDomainName(serverPlayer, ct, selection);
		boolean hollowPurple = GojoHollowPurpleSeedLifecycle.shouldOverrideTechniqueDecision(serverPlayer, ct, selection);
		boolean resolvedPassive = passive(serverPlayer, ct, selection, passive);
		boolean resolvedPhysicalAttack = physical(serverPlayer, ct, selection, physicalAttack);
		boolean applies = jinichi || nanami || hanami || miguel || mahito || okkotsu || choso || getoDomain
				|| hollowPurple
				|| resolvedPassive != passive
				|| resolvedPhysicalAttack != physicalAttack;
		return new DecisionOverrides(applies, resolvedPassive, resolvedPhysicalAttack);
	}

	/**
	 * Only ct 6 with selection 11 yields a variant; every other pair returns null. The bond counts
	 * when the resolver reports a tamed state or the value is above zero. Because && binds tighter
	 * than ||, ordinaryMaxElephant is the player flag OR (bond AND both advancements). Piercing
	 * blood also needs the effective branch input; for example, branch input on but one
	 * advancement missing and the flag off gives the 750 result.
	 */
	public static MegumiVariant megumiVariant(ServerPlayer serverPlayer, int ct, int selection) {
		if (ct == 6 && selection == 11) {
			double bondValue = serverPlayer.getPersistentData().m_128459_("TenShadowsTechnique7");
			boolean hasBondedShikigami = MegumiSummonBranchResolver.isTamedState(bondValue) || bondValue > 0;
			boolean ordinaryMaxElephant = (serverPlayer.m_150110_().f_35937_)
					|| hasBondedShikigami && PlayerAdvancementService.has(serverPlayer,
					SKILL_MAX_ELEPHANT_ID)
					&& PlayerAdvancementService.has(serverPlayer,
					SKILL_MAX_ELEPHANT_PIERCING_BLOOD_ID);
			boolean piercingBlood = TechniqueBranchAssignmentService.resolveEffectiveBranchInput(serverPlayer,
					BranchAssignableTechnique.MEGUMI_MAX_ELEPHANT_VARIANT) && ordinaryMaxElephant;
			return piercingBlood
					? new MegumiVariant("jujutsu.technique.choso3", 200.0D)
					: new MegumiVariant("entity.jujutsucraft.max_elephant", 750.0D);
		}
		return null;
	}

	public static void onTechniqueDecide(Entity entity, double resolvedCost, double ct, double selection, String techniqueName) {
		SummonEnhancementSelectionService.onTechniqueDecide(entity, resolvedCost, ct, selection, techniqueName);
	}

	public static boolean isExplicitlyFreeTechnique(boolean mainHandCasting, boolean offHandCasting) {
		return TechniquePreviewCostService.isExplicitlyFreeTechnique(mainHandCasting, offHandCasting);
	}

	/**
	 * applies decides whether the adapter writes anything; passive and physical are the chain
	 * outputs to store.
	 */
	public record DecisionOverrides(boolean applies, boolean passive, boolean physical) {
	}

	/**
	 * name and baseCost replace the stored selection name and original cost.
	 */
	public record MegumiVariant(String name, double baseCost) {
	}
}
